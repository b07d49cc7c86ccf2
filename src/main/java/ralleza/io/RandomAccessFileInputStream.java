/*
 * Reads a file as an InputStream by forwarding both read methods to a RandomAccessFile opened
 * read-only in the constructor. The constructor throws if the file can't be opened.
 */
package ralleza.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 通过 RandomAccessFile 读取文件的输入流
 */
public class RandomAccessFileInputStream extends InputStream {
	private File file;
	private boolean delete;
	private RandomAccessFile raf;

	/**
	 * @param delete release() 时是否删除文件
	 */
	public RandomAccessFileInputStream(File file, boolean delete) throws IOException {
		this.file = file;
		this.delete = delete;
		this.raf = new RandomAccessFile(file, "r");
	}

	@Override
	public int read() throws IOException {
		return raf.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return raf.read(b, off, len);
	}

	/**
	 * 关闭文件，需要时删除它
	 */
	public void release() throws IOException {
		// The handle is freed here and not by close. When the delete flag was set, the file is
		// removed after it is closed.
		raf.close();
		if (delete)
			file.delete();
	}
}
