package ralleza.convert.pool;

import java.util.Set;

/**
 * 转换器插件，它由两个部分构成：一个服务文件和转换器工厂
 *
 */
public interface ConvertorPlugin {
	
	/**
	 * 转换器名字
	 * 
	 * @return name
	 */
	String name();
	
	/**
	 * 转换器池的大小
	 * 
	 * @return size
	 */
	int size();
	
	/**
	 * 转换器池的排序等级，越大则优先级越高
	 * 
	 * @return level
	 */
	int level();
	
	/**
	 * 这个转换器可以处理的文件类型（扩展名，比如
	 * pdf,txt...）
	 * 
	 * @return types
	 */
	Set<String> types();
	
	/**
	 * 这个转换器可以产生的目标文件
	 * 
	 * @return action
	 */
	ConvertAction action();
	
	/**
	 * 加载自身，（加载该组件需要的资源
	 * 
	 * @return success
	 */
	boolean load();

	/**
	 * 返回转换器对应的工厂。 （应该是一个新的工厂
	 * 
	 * @return
	 */
	ConvertorFactory<? extends Convertor> getFactory();
}
