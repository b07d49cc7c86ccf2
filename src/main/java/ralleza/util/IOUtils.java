/*
 * Stream helpers: closing that swallows IOException, and a buffered copy.
 */
package ralleza.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	/**
	 * 关闭流并忽略异常，可以为null
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	public static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies 8 KiB at a time until end of stream, and neither flushes nor closes either
		// stream.
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
		}
	}
}
