package ralleza.convert.pool;

import java.util.concurrent.TimeUnit;

/**
 * 对象池：借出、归还和销毁池中的对象
 *
 * @param <T>
 */
public interface IPool<T> {
	/**
	 * @return 空闲或新建的对象，没有可借的则返回null
	 */
	T get();

	/**
	 * @return 在给定时间内借到的对象，超时返回null
	 */
	T get(long time, TimeUnit unit);

	/**
	 * 归还借出的对象
	 */
	void release(T t);

	/**
	 * 销毁池中的对象
	 */
	void dispose();

	/**
	 * 池对象的校验器
	 */
	interface Validator<T> {
		/**
		 * @return 对象是否还能再借出
		 */
		boolean isValid(T t);

		/**
		 * 销毁对象
		 */
		void destroy(T t);
	}
}
