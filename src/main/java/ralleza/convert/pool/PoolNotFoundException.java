/*
 * Signals that no pool matches a plugin name, or a source type and action pair; each constructor
 * builds the message for one kind of lookup.
 */
package ralleza.convert.pool;

/**
 * 没有找到池的异常
 *
 */
public class PoolNotFoundException extends Exception {
	private static final long serialVersionUID = 8564281297701448793L;

	public PoolNotFoundException(String name) {
		super("Not found convertor " + name);
	}
	
	public PoolNotFoundException(String suffix, ConvertAction target){
		super("Not found convertor from " + suffix + " with " + target);
	}
}
