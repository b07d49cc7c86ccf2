/*
 * URLClassLoader whose protected addURL is opened up through addURLs, so jars can be appended
 * after construction, in array order.
 */
package ralleza.convert.pool;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * 插件的类加载器，插件可以向它追加jar
 */
public class PluginClassLoader extends URLClassLoader {

	public PluginClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	public void addURLs(URL[] urls) {
		for (URL url : urls) {
			addURL(url);
		}
	}
}
