/*
 * Maps converter type names to ConvertorPool classes and hands out their pool instances. The class
 * map is static and is filled once, when the lazy holder first builds the singleton. It is filled
 * from plugin descriptors under the directory named by system property PLUGIN_DIR, or Plugin.Dir
 * if that is unset, and otherwise from a fixed list of class names. getConvertorPool normalizes
 * the type, gets the pool through the class's static getInstance, and records it so dispose can
 * later reach every pool handed out.
 */
package ralleza.office;

import ralleza.convert.ConvertorPool;
import ralleza.util.ClassTool;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class ConvertorPoolFactory {

	protected static final Log log = LogFactory.getLog(ConvertorPoolFactory.class);
	
	private static final String PLUGIN_DIR_OLD = "PLUGIN_DIR";
	
	private static final String PLUGIN_DIR_NEW = "Plugin.Dir";

	/**
	 * Name to ConvertorPool class; PluginScanner writes into this same map and getConvertorPool
	 * reads it.
	 */
	private static Map<String, Class<?>> ccs = new HashMap<String, Class<?>>();

	/**
	 * Pools handed out by getConvertorPool, keyed by normalized type, so dispose can call dispose
	 * on each.
	 */
	private static Map<String, ConvertorPool> cps = new HashMap<String, ConvertorPool>();

	private static class Holder {
		static ConvertorPoolFactory instance = new ConvertorPoolFactory();
	}

	private ConvertorPoolFactory() {
		// If scanPlugin ran before the first getInstance, ccs is already filled, so neither the
		// property scan nor the fixed list runs.
		if (!ccs.isEmpty())
			return;
		String dir = System.getProperty(PLUGIN_DIR_OLD);
		if (dir == null)
			dir = System.getProperty(PLUGIN_DIR_NEW);
		if (dir != null) {
			ConvertorPoolFactory.scanPlugin(dir);
		} else {
			log.info("未在系统变量中得到Plugin目录，通过程序指定");
			register("pdf-tron", "ralleza.office.convert.ptron.PTronConvertorPool");
			register("sw-web", "ralleza.office.convert.web.WebConvertorPool");
			register("fx-pdf", "ralleza.office.convert.foxit.POFDConvertorPool");
			register("yz-dcs", "ralleza.office.convert.yzdcs.YZConvertorPool");
			register("pdf-sign", "ralleza.office.convert.sign.PDFSignConvertorPool");
		}
	}
	
	public static void scanPlugin(String dir) {
		if (dir == null)
			return;
		if (log.isInfoEnabled())
			log.info("Now scan plugin from: " + dir);
		PluginScanner.scan(dir, ccs);
	}

	public static ConvertorPoolFactory getInstance() {
		return Holder.instance;
	}

	public void dispose() {
		for (String key : cps.keySet()) {
			ConvertorPool cp = cps.get(key);
			if(cp != null)
				cp.dispose();
		}
	}

	private static boolean register(String name, String clazz) {
		if (clazz == null)
			return false;
		return register(name, ClassTool.getClass(clazz));
	}

	private static boolean register(String name, Class<?> c) {
		if (c == null)
			return false;
		// Only ConvertorPool subtypes are kept; anything else returns false and the name stays
		// unregistered.
		if (ConvertorPool.class.isAssignableFrom(c)) {
			ccs.put(name, c);
			return true;
		}
		return false;
	}

	public ConvertorPool getConvertorPool(String type) {
		if (type != null) {
			// Names are stored with hyphens, so "pdf_tron" and "pdf-tron" reach the same entry.
			type = type.replace("_", "-");
			Class<?> c = ccs.get(type);
			try {
				if (c == null) {
					log.error("无法找到类型 = " + type + " 的ConvertorPool实现类");
					return null;
				}

				// Each call invokes the class's static no-argument getInstance again and records
				// the result, replacing any earlier pool stored under that type.
				Object obj = ClassTool.invokeStaticMethod(c, "getInstance",
						null, null);
				if (!(obj instanceof ConvertorPool)) {
					log.warn("注册的类" + c + "不是ConvertorPool实例！！");
					return null;
				}

				cps.put(type, (ConvertorPool) obj);
				return (ConvertorPool) obj;
			} catch (Exception e) {
				log.warn("还原类" + c + "过程中出现错误！！", e);
				return null;
			}

		}
		log.warn("请求的转换服务'" + type + "'未注册，请联系开发人员！！");
		return null;
	}

}
