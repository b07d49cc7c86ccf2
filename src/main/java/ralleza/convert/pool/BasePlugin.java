/*
 * Lets plugins add extra jars to their class path: doLoad finds each named jar near the plugin's
 * jar directory and adds the jars it finds to the PluginClassLoader that loaded the plugin.
 */
package ralleza.convert.pool;

import ralleza.util.JarUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public abstract class BasePlugin implements ConvertorPlugin {
	
	/**
	 * 使用给定 jar包的名字列表 加载jar，输入空则返回true
	 * 
	 * @return 是否成功
	 */
	protected boolean doLoad(String[] names) throws MalformedURLException {
		if(names == null || names.length == 0)
			return true;
		
		ArrayList<URL> jars = new ArrayList<URL>();
		File base = JarUtils.findJarDir(getClass());
		for (String name : names) {
			URL url = findJar(base, name);
			if(url != null)
				jars.add(url);
		}
		
		if(!jars.isEmpty()){
			ClassLoader cl = getClass().getClassLoader();
			// Jars can be added only when the plugin came from a PluginClassLoader; with any other
			// loader nothing is added and false is returned.
			if(cl instanceof PluginClassLoader){
				((PluginClassLoader)cl).addURLs(jars.toArray(new URL[jars.size()]));			
			}else{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 查找jar文件 
	 * 
	 * @param base
	 * @param name
	 * @return
	 * @throws MalformedURLException
	 */
	protected URL findJar(File base, String name) throws MalformedURLException{
		// A directory whose name ends in bin is replaced by its parent. The jar is looked for
		// there, then in lib under it, and a missing jar gives null.
		if(base.getName().endsWith("bin")){
			base = base.getParentFile();
		}
		
		File jar = new File(base, name);
	    if(!jar.exists())
	    	jar = new File(base, "lib/" + name);
	    
	    if(jar.exists()){
	    	String url = "file:///" + jar.getAbsolutePath().replace('\\', '/');
	    	return new URL(url);
	    }
	    
	    return null;
	}
}
