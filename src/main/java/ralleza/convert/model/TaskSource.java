package ralleza.convert.model;

import java.io.File;
import java.io.InputStream;

/**
 * 多种方式提供任务的源数据（以流方式或者文件方式） 每种类型的源数据按传入的对象识别类型
 */
public interface TaskSource {

	/**
	 * @return 如果信息是文件方式提供的，则返回ture
	 */
	public boolean isFile();

	/**
	 * @return 如果信息是File方式提供的，返回它的实例；否则返回null
	 */
	public File file();

	/**
	 * @return 如果信息是流方式提供的，返回它的实例；否则返回null
	 */
	public InputStream stream();

	/**
	 * @return 用后是否销毁？
	 */
	public boolean releaseAfterUse();
}
