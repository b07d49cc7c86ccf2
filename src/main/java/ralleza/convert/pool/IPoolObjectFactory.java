/*
 * Makes a new pooled object; DefaultPool calls it when its idle queue is empty.
 */
package ralleza.convert.pool;

/**
 * 池对象的工厂接口。
 * 
 *
 */
public interface IPoolObjectFactory<T> {
	public T create();
}
