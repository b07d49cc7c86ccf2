package ralleza.convert.pool;

import java.util.Map;

/**
 * 转换器接口
 * 这个类是基于线程同步安全的。 这里的线程同步,不仅仅是一个线程处理。 这个类只能在一个线程里面执行
 *
 */
public interface Convertor {
	
	/**
	 * 初始化转换器
	 */
	void init();

    /**
     * Convert documents
     *
     * @param src source documents
     * @param dest convert-result documents
     * 
     * @return success
     */
	boolean convert(Object src, Object dest) throws Exception;

    /**
     * 转换文档，可根据不同转化器传递附加的参数
     *
     * @param src 源文件或者源sql语句
     * @param dest 转换以后输出生成文件或者结果保存的标识
     * @param args 转换参数
     * 
     * @return 是否转化成功,如果成功返回true,否则返回false
     */
	boolean convert(Object src, Object dest, Map<String, ?> args)  throws Exception;
	
    /**
     * 停止并销毁此转换器
     *
     */
	void destroy();
}
