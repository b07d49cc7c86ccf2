/*
 * Finds plugin descriptor files under one or more directories and loads each one into the given
 * class map through PluginLoader. Scans are synchronized on the class, so two scans never run at
 * once.
 */
package ralleza.office;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PluginScanner {

	private static Log log = LogFactory.getLog(PluginScanner.class);
	
	public static synchronized void scan(String dir, Map<String, Class<?>> map) {
		// Roots are separated by semicolons and empty pieces are skipped, e.g. "./plugins;/opt/p"
		// scans two roots, and one starting with "." resolves against user.dir.
		String[] dirs = dir.split(";");
		
		for (String s : dirs) {
			if (s == null || s.length() == 0)
				continue;
			
			File file = new File(s);
			if (s.startsWith(".")) {
				file = new File(System.getProperty("user.dir"), s);
			}
			
			List<File> list = new ArrayList<File>();
			findPlugin(list, file, 1);
			
			for (File xml : list) {
				if (log.isInfoEnabled())
					log.info("Find plugin xml: " + xml.getAbsolutePath());

				PluginLoader pl = new PluginLoader(xml);
				try {
					if (log.isInfoEnabled())
						log.info("--Loading...");
					boolean b = pl.load(map);
					if (log.isInfoEnabled())
						log.info("--Load " + (b ? "successful" : "failed"));
				} catch (Exception e) {
					// A failing descriptor is logged and the scan goes on with the next one.
					log.error(e.getMessage(), e);
				}
			}
		}
		
		if (log.isInfoEnabled())
			log.info("Finish scan");
	}
	
	/**
	 * Collects files named plugin-*.xml from the starting directory and its direct subdirectories,
	 * since a directory at level 3 is not listed; a starting path that is itself such a file is
	 * taken as it is.
	 */
	private static void findPlugin(List<File> list, File file, int level) {
		if (file == null)
			return;
		
		if (file.isFile()) {
			String name = file.getName();
			if (name.startsWith("plugin-") && name.endsWith(".xml")) {
				list.add(file);
			}
		} else {
			if (level > 2)
				return;
			
			File[] fs = file.listFiles();
			if (fs != null) {
				for (File f : fs) {
					findPlugin(list, f, level + 1);
				}
			}
		}
	}
}
