/*
 * Mutable bean linking a task id to its TaskStatus; both fields are null until set.
 */
package ralleza.convert.model;

/**
 * 任务元数据：任务id和它的执行状态
 */
public class TaskInfo {
	private String taskId;
	private TaskStatus status;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public TaskStatus getStatus() {
		return status;
	}

	public void setStatus(TaskStatus status) {
		this.status = status;
	}
}
