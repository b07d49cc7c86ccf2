/*
 * When the class loads, builds a convertor pool from each ConvertorPlugin service found in plugin
 * jars, then routes conversions to these pools. Pools are kept by plugin name and are also indexed
 * under keys made from the lowercased file type and the action. Each key holds a TreeSet ordered
 * by ConvertorPool.compareTo, which puts the highest level first. A conversion by type and action
 * tries the pools of its key in that order until one succeeds, while a conversion by name uses
 * just that pool. Each conversion borrows a convertor and releases it afterward.
 */
package ralleza.convert.pool;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * convert pool 的静态容器，用于获取和释放任务资源（池和转换器）
 * 
 * 它被静态的加载和析构
 * 
 *
 */
public class ConvertorPoolHolder {
	private static Log log = LogFactory.getLog(ConvertorPoolHolder.class);
	
	private static final String PLUGIN_DIR_OLD = "PLUGIN_DIR";
	private static final String PLUGIN_DIR_NEW = "Plugin.Dir";
	/**
	 * Matches jar names that begin with plugin- in any letter case, such as Plugin-pdf.JAR.
	 */
	private static final String PLUGIN_JAR_NAME = "(?i)plugin\\-.+\\.jar";
	
	// (name:ConvertorPool instance)
	private static Map<String, ConvertorPool<? extends Convertor>> pools = new HashMap<String, ConvertorPool<? extends Convertor>>();
	// (ext_action:List<ConvertorPool>)
	private static Map<String, TreeSet<ConvertorPool<? extends Convertor>>> cache = new HashMap<String, TreeSet<ConvertorPool<? extends Convertor>>>();

	static{
		load();
	}
	
	private static void load() {
		List<URL> jars = new ArrayList<URL>();
		
		// PLUGIN_DIR wins over Plugin.Dir. The value may list directories separated by semicolons,
		// and a path starting with a dot is resolved against user.dir.
		String dir = System.getProperty(PLUGIN_DIR_OLD);
		if(dir == null)
			dir = System.getProperty(PLUGIN_DIR_NEW);
		
		if(log.isDebugEnabled())log.debug("Find plugin dir : " + dir);
		if (dir != null) {
			String[] dirs = dir.split(";");
			for (String path : dirs) {
				if(path == null || path.length() == 0)
					continue;
				
				File file = new File(path);
				if(path.startsWith("."))
					file = new File(System.getProperty("user.dir"), path);
				
				find(jars, file, 1);
			}
		}
		
		URL[] urls = jars.toArray(new URL[jars.size()]);
		
		if(log.isDebugEnabled())log.debug("Find plugin jars : " + Arrays.toString(urls));
		PluginClassLoader ucl = new PluginClassLoader(urls, ConvertorPoolHolder.class.getClassLoader());
		
		ServiceLoader<ConvertorPlugin> psl = ServiceLoader.load(ConvertorPlugin.class, ucl);
		Iterator<ConvertorPlugin> it = psl.iterator();
		while(it.hasNext()){
			ConvertorPlugin cp = it.next();
			String name = cp.name();
			
			if(log.isDebugEnabled())log.debug(" Find plugin : " + name);
			if(cp.load()){
				int size = cp.size();
				int level = cp.level();
				ConvertorPool<? extends Convertor> pool = new ConvertorPool(name, size, level, cp.getFactory());
				pools.put(name, pool);
				
				Set<String> types = cp.types();
				if(types != null){
					for (String type : types) {
						type = key(type, cp.action());
						if(type == null)
							continue;
						
						TreeSet<ConvertorPool<? extends Convertor>> set = cache.get(type);
						if(set == null){
							set = new TreeSet<ConvertorPool<? extends Convertor>>();
							cache.put(type, set);
						}
						// Pools of equal level and name compare equal, so a key's TreeSet keeps
						// only the first one added.
						set.add(pool);
					}
				}
				
				if(log.isDebugEnabled())log.debug("Load plugin complete");
			}else{
				log.warn("Load plugin failed!");
			}
		}
		
	}
	
	/**
	 * Lists a directory given at level 1 and its subdirectories, but not deeper ones, so jars are
	 * found in the directory and one level below it. A path that is itself a matching jar is taken
	 * directly.
	 */
	private static void find(List<URL> list, File file, int level){
		if(file == null)
			return;
		
		if(file.isFile()){
			String name = file.getName();
			if(name.matches(PLUGIN_JAR_NAME)){
				try {
					list.add(file.toURI().toURL());
				} catch (MalformedURLException e) {
					log.error(e.getMessage(), e);
				}
			}
		}else{
			if(level > 2)
				return;
			
			File[] fs = file.listFiles();
			if(fs != null){
				for (File f : fs) {
					find(list, f, level + 1);
				}
			}
		}
	}

	public static ConvertorPool<Convertor> getPool(String name){
		return (ConvertorPool<Convertor>) pools.get(name);
	}
	
	public static ConvertorPool<Convertor> findPool(String type, ConvertAction action){
		return findPool(type, action, 0);
	}
	
	/**
	 * Gives the pool at position index in the key's TreeSet, so index 0 is the highest level; an
	 * unknown key or an index past the end gives null.
	 */
	private static ConvertorPool<Convertor> findPool(String type, ConvertAction action, int index){
		type = key(type, action);
		if(type == null)
			return null;
		
		TreeSet<ConvertorPool<? extends Convertor>> set = cache.get(type);
		if(set != null){
			int i = 0;
			for (ConvertorPool<? extends Convertor> cp : set) {
				if(i++ == index)
					return (ConvertorPool<Convertor>) cp;
			}
		}
		return null;
	}
	
	private static boolean hasNext(String type, ConvertAction action, int index){
		return findPool(type, action, index + 1) != null;
	}
	
	/**
	 * A leading dot drops everything up to the last dot, then the type is lowercased. So .PDF with
	 * toPDF gives pdf__toPDF, .tar.gz gives gz__toPDF, and a null type gives null.
	 */
	private static String key(String type, ConvertAction action){
		if(type == null)
			return null;
		if(type.startsWith("."))
			type = type.substring(type.lastIndexOf(".") + 1);
		type = type.toLowerCase();
		return type + "__" + action;
	}
	
	/**
	 * Clears the key index and disposes every pool. The pools map keeps its entries, so getPool
	 * still returns the disposed pools.
	 */
	public static void dispose(){
		cache.clear();
		for (ConvertorPool<?> c : pools.values()) {
			c.dispose();
		}
	}

	
	public static boolean convert(String type, ConvertAction action, Object src, Object dst, Map<String, ?> args) throws PoolNotFoundException, NoConvertorException, Exception{
		if(log.isDebugEnabled())log.debug("Convert from " + type + " " + action);
		return convert(type, action, src, dst, args, 0);
	}
	
	/**
	 * On failure or exception the next pool is tried, and only the last pool's exception is
	 * rethrown. With pools A and B, where A throws and B returns false, the result is false and
	 * A's exception is dropped.
	 */
	private static boolean convert(String type, ConvertAction action, Object src, Object dst, Map<String, ?> args, int index) throws PoolNotFoundException, NoConvertorException, Exception{
		ConvertorPool<Convertor> pool = findPool(type, action, index);
		if(pool == null){
			if(index == 0)
				throw new PoolNotFoundException(type, action);
			else
				return false;
		}
		
		if(log.isDebugEnabled())log.debug("Use pool " + pool.name());
		Exception ex = null;
		try {
			if(doConvert(pool, src, dst, args))
				return true;
		} catch (Exception e) {
			ex = e;
		}
		
		// 转换失败
		if(log.isDebugEnabled())log.debug("Convert failed!");
		if(hasNext(type, action, index))
			return convert(type, action, src, dst, args, index + 1);
		else{
			if(ex != null)
				throw ex;
			else
				return false;
		}
	}
	
	public static boolean convert(String name, Object src, Object dst,  Map<String, ?> args) throws PoolNotFoundException, NoConvertorException, Exception{
		if(log.isDebugEnabled())log.debug("Convert use " + name);
		ConvertorPool<Convertor> pool = getPool(name);
		if(pool == null)
			throw new PoolNotFoundException(name);
		
		return doConvert(pool, src, dst, args);
	}
	
	private static boolean doConvert(ConvertorPool<Convertor> pool, Object src, Object dst, Map<String, ?> args) throws NoConvertorException, Exception{
		// Waits up to 15 minutes for a convertor, and finally hands it back even when convert
		// throws.
		Convertor c = pool.get(15, TimeUnit.MINUTES);
		if(c == null)
			throw new NoConvertorException(pool.name());
		
		try {
			return c.convert(src, dst, args);
		} finally {
			pool.release(c);
		}
	}
}
