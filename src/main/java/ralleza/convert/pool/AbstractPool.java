/*
 * Implements release by asking isValid, then either putting the object back through returnToPool
 * or passing it to handleInvalid.
 */
package ralleza.convert.pool;

/**
 * 池的基类：归还时有效的对象回到池中，无效的交给 handleInvalid
 *
 * @param <T>
 */
public abstract class AbstractPool<T> implements IPool<T> {

	@Override
	public void release(T t) {
		if (isValid(t)) {
			returnToPool(t);
		} else {
			handleInvalid(t);
		}
	}

	protected abstract boolean isValid(T t);

	protected abstract void returnToPool(T t);

	protected abstract void handleInvalid(T t);
}
