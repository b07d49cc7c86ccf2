package ralleza.convert.pool;

import java.util.concurrent.TimeUnit;

/**
 * 转换器组件的池，组件的插件提供了它的池大小信息， 池就按插件中的信息产生。 转换器插件会被按插件指定的扩展文件来找到起
 * 
 * 它可以代表和管理一个组件拥有的多实例，供多线程使用。
 * 它可以被多个节点的转换器管理，多个节点的转换器之间通过任纲方式来进行资源调整
 *
 */
public class ConvertorPool<T extends Convertor> implements IPool<T>, Comparable<ConvertorPool<T>>{
	private IPool<T> pool;
	private String name;
	private int level;

	public ConvertorPool(String name, int size, int level, ConvertorFactory<T> cf) {
		// The factory also serves as the validator.
		pool = new DefaultPool<T>(size, cf, cf);
		this.name = name;
		this.level = level;
	}

	@Override
	public T get() {
		return pool.get();
	}

	@Override
	public T get(long time, TimeUnit unit) {
		return pool.get(time, unit);
	}

	@Override
	public void release(T t) {
		pool.release(t);
	}

	@Override
	public void dispose() {
		pool.dispose();
	}
	
	public String name(){
		return name;
	}
 
	@Override
	public int compareTo(ConvertorPool<T> o) {
		if(o == null)
			return 1;
		// Reversed comparison: a higher level sorts first, so ConvertorPoolHolder tries the
		// highest-level pool first. Pools of one level are ordered by name, so the TreeSet keeps
		// them all.
		return o.level != level ? o.level - level : name.compareTo(o.name);
	}
}
