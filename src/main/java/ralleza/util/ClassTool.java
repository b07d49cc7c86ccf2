/*
 * Reflection helpers: one loads a class by name, and the other calls a public static method found
 * by its name and parameter types.
 */
package ralleza.util;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClassTool {
	private static Log log = LogFactory.getLog(ClassTool.class);

	/**
	 * @return 类，无法加载时返回null
	 */
	public static Class<?> getClass(String className) {
		try {
			// Throwable is caught, so linkage errors end in null as well as
			// ClassNotFoundException.
			return Class.forName(className);
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 调用类的静态方法
	 *
	 * @return 方法的返回值
	 */
	public static Object invokeStaticMethod(Class<?> c, String name, Class<?>[] types, Object[] args) throws Exception {
		Method m = c.getMethod(name, types);
		// A null receiver is what a static call takes. Lookup errors propagate, and an exception
		// thrown by the method arrives wrapped in InvocationTargetException.
		return m.invoke(null, args);
	}
}
