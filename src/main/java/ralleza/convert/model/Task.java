/*
 * Mutable bean linking a task id to its TaskSource; both fields are null until set.
 */
package ralleza.convert.model;

/**
 * 任务：任务id和它的源数据
 */
public class Task {
	private String taskId;
	private TaskSource source;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public TaskSource getSource() {
		return source;
	}

	public void setSource(TaskSource source) {
		this.source = source;
	}
}
