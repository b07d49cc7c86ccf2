/*
 * Mutable bean holding a page number and a page size, both 0 until set.
 */
package ralleza.convert.model;

/**
 * 分页信息：第几页和每页数量
 */
public class PageInfo {
	private int page;
	private int size;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
