/*
 * Finds where a class was loaded from: the parent folder of its jar, or the class folder itself.
 */
package ralleza.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class JarUtils {

	/**
	 * @return 类所在jar包的目录，类不在jar包中时返回类的根目录
	 */
	public static File findJarDir(Class<?> c) {
		URL url = c.getProtectionDomain().getCodeSource().getLocation();
		File file;
		try {
			file = new File(url.toURI());
		} catch (URISyntaxException e) {
			// Falls back to the raw URL path when the location is not a valid URI.
			file = new File(url.getPath());
		}
		// A jar location is a file, and a class folder is not.
		return file.isFile() ? file.getParentFile() : file;
	}
}
