package ralleza.convert;

import java.io.File;
import java.util.Map;

/**
 * 转换器接口
 * 这个类是基于线程同步安全的。 这里的线程同步,不仅仅是一个线程处理。 这个类只能在一个线程里面执行
 * @deprecated use {@link ralleza.convert.pool.Convertor}
 *
 */
@Deprecated
public interface IConvertObject {
	
	 /**
     *获取IConvertObject的ID
     *
     *@return ID
     */
    public int getID();

    /**
     * 判断当前对象是否可用
     *
     * @return 如果可用,返回true;否则,返回false
     */
    public boolean isAvailable();

    /**
     * 设置此对象的可用状态
     *
     * @param available 可用状态
     */
    public void setAvailable(boolean available);

    /**
     * 初始化转换器
     *
     * @return 是否初始化成功
     */
    public boolean init();

    /**
     * Convert documents
     *
     * @param docFullName source documents
     * @param swfFullName convert-result documents
     * @return success
     */
    public boolean convert(String docFullName, String swfFullName);
    
    /**
     * File-based form of convert(String, String); returns whether the conversion succeeded.
     */
    public boolean convert(File source, File dest);

    /**
     * 转换文档，可根据不同转化器传递附加的参数
     *
     * @param docFullName 源文件全路径文件名
     * @param swfFullName 转换以后输出生成文件的全路径文件名
     * @param ConvertParam 转换参数
     * @return 是否转化成功,如果成功返回true,否则返回false
     */
    public boolean convert(String docFullName, String swfFullName,
            Map<String, ?> ConvertParam);
    
    /**
     * File-based form of the parameterised convert; the map carries arguments specific to each
     * convertor.
     */
    public boolean convert(File source, File dest, Map<String, ?> ConvertParam);

    /**
     * 停止并销毁此转换器
     *
     * @return 成功返回true,失败返回false
     */
    public boolean destroy();
}
