/*
 * Signals that no convertor could be borrowed from the named pool in time.
 */
package ralleza.convert.pool;

/**
 * 没有转换器的异常
 *
 */
public class NoConvertorException extends Exception {
	private static final long serialVersionUID = 7151769941790079989L;
	
	public NoConvertorException(String name){
		super("Not borrow convertor : " + name);
	}
}
