/*
 * Opens file streams; before an output stream is opened, any missing parent folders are created.
 */
package ralleza.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static InputStream openInputStream(File file) throws IOException {
		return new FileInputStream(file);
	}

	/**
	 * 打开文件的输出流，不存在的父目录会被创建
	 */
	public static OutputStream openOutputStream(File file) throws IOException {
		File parent = file.getParentFile();
		// A file with no parent part skips this. An existing folder is left alone, and only a
		// failed mkdirs raises the IOException naming the folder.
		if (parent != null && !parent.exists() && !parent.mkdirs())
			throw new IOException("Cannot create directory " + parent);
		return new FileOutputStream(file);
	}
}
