/*
 * Mutable bean pairing a total page count with one page of TaskInfo entries; the list is kept as
 * passed.
 */
package ralleza.convert.model;

import java.util.List;

/**
 * 分页查询结果：总共页数和该页的任务
 */
public class PageResult {
	private int totalPages;
	private List<TaskInfo> tasks;

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public List<TaskInfo> getTasks() {
		return tasks;
	}

	public void setTasks(List<TaskInfo> tasks) {
		this.tasks = tasks;
	}
}
