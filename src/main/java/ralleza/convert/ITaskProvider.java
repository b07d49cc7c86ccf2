package ralleza.convert;

import ralleza.convert.model.PageInfo;
import ralleza.convert.model.PageResult;
import ralleza.convert.model.Task;
import ralleza.convert.model.TaskInfo;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Per task: read, then whenWorking (a task may be taken only once), then whenSuccess or
 * whenFailed; failed tasks come back through query.
 */
public interface ITaskProvider {
	
	/**
	 * Interface fields are implicitly public static final; this value is a type argument for
	 * spread(int, String).
	 */
	public int SPREAD_TYPE_TEMPLATE = 1;

	  /**
     * 用于分页获取尚未执行的任务
     * 
     * @param size   每页数量
     * @param page	 第几页
     * @return		 {@link TaskInfo}任务元数据列表
     */
    public List<TaskInfo> query(int size, int page);
    
	/**
	 * 通过 id 从Task 仓库获取一个任务，之后可以进行doConvert保存转换结果
	 * 
	 * @param taskId
	 * @return {@link Task}
	 */
	public Task read(String taskId);

	/**
	 * 通知检取走了这个任务（必须保证一个任务仅被获取一次）
	 * 
	 * @param taskId
	 * @return 
	 */
	public boolean whenWorking(String taskId);

	/**
	 * 通知任务成功完成，可以移除该任务或者移入历史表或者设置该任务标志为结束(如果被过滤掉则为已完成)
	 * 
	 * @param taskId
	 * @return 是否成功
	 */
	public boolean whenSuccess(String taskId);

	/**
	 * 通知任务失败，失败后能通过{@link #query(int, int)}获取它
	 * 
	 * @param taskId
	 * @param cause	  e.g：Throwable instance or exist code of a process 
	 * @param msg 	  e.g：exception message
	 * @return 是否成功
	 */
	public boolean whenFailed(String taskId, Serializable cause, String msg);

	/**
	 * 为数据映射到int类型(保存数据库)
	 * 
	 * @param key
	 * @return code
	 */
	public int cypherMapping(Object key);

	/**
	 * 为 taskId 分发任务模板，它可能是一个xml等文件
	 * 
	 * @param taskId
	 * @return (if type is file) {@link InputStream}
	 */
	public InputStream spread(int type, String taskId);

	/**
	 * 分页查询任务
	 * 
	 * @param 需要的分页信息
	 * @return {@link PageResult} 其中必须包含总共页数
	 */
	public PageResult pagination(PageInfo pageInfo);

	/**
	 * 恢复异常的任务,如果没有这个功能应该动态生成一个持久服务在后台运行，它的功能就是处那些异常退出的任务
	 * 
	 * @return 恢复的任务列表(taskId)
	 */
	public List<String> resume();

	/**
	 * 为一个任务执行裁判任务
	 * 
	 * @param taskId
	 * @param result
	 * @return 是否裁判成功
	 */
	public boolean referee(String taskId, InputStream result);
}
