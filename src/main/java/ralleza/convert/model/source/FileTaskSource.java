/*
 * Supplies a task's source as a file, so stream() is always null.
 */
package ralleza.convert.model.source;

import ralleza.convert.model.TaskSource;

import java.io.File;
import java.io.InputStream;

/**
 * 一个文件任务信息
 */
public class FileTaskSource implements TaskSource {
	private File file;
	private boolean delete;

	public FileTaskSource(File file, boolean delete) {
		this.file = file;
		this.delete = delete;
	}

	@Override
	public boolean isFile() {
		return true;
	}

	@Override
	public File file() {
		return file;
	}

	@Override
	public InputStream stream() {
		return null;
	}

	@Override
	public boolean releaseAfterUse() {
		// Returns the delete flag given to the constructor, which tells the user of this source
		// whether the file goes after use.
		return delete;
	}

	@Override
	public String toString() {
		return "FileTaskSource [file=" + file + ", delete=" + delete + "]";
	}
}
