/*
 * Reads one plugin descriptor XML and registers the class it names into a caller's map, keyed by
 * the descriptor's Name. load resolves the base directory and puts the listed JARs into a new
 * URLClassLoader whose parent is this class's loader. It then copies Property elements into system
 * properties, and only after that loads and initializes the main class through that loader.
 * Element lookups are case-insensitive and search the whole tree, while the attribute and text
 * helpers trim values and turn blank ones into null.
 */
package ralleza.office;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PluginLoader {

	private static Log log = LogFactory.getLog(PluginLoader.class);
	
	private File xml;
	
	public PluginLoader(File xml) {
		this.xml = xml;
	}
	
	public boolean load(Map<String, Class<?>> cmap) throws Exception {
		// The descriptor stream is closed in the finally block whether parsing and loading succeed
		// or throw.
		InputStream is = new FileInputStream(xml);
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document doc = docBuilder.parse(is);
			
			Element root = doc.getDocumentElement();
			String name = elementAttr(root, "Name");
			if (log.isInfoEnabled())
				log.info("--It's name: " + name);
			String base = elementAttr(root, "BaseDir");
			if (base == null)
				base = ".";
			
			File dir = xml.getParentFile();
			// A BaseDir starting with "." is resolved under the descriptor's directory, e.g.
			// "./lib" next to /opt/p/plugin-a.xml gives /opt/p/lib, and a missing or blank one
			// gives /opt/p. Any other value is used as given.
			if (base.startsWith(".")) {
				dir = new File(dir, base.substring(1));
			} else {
				dir = new File(base);
			}

			// Main is the first matching element anywhere in the tree, and Class the first
			// matching element inside Main.
			Element main = getElement(root, "Main");
			Element mc = getElement(main, "Class");
			String ct = elementText(mc);

			if (log.isInfoEnabled())
				log.info("--It's class: " + ct);
			
			List<File> jars = listJARs(root, dir);
			URLClassLoader loader = loadJARs(jars);
			
			Map<String, String> map = listProperties(root);
			
			for (Map.Entry<String,String> en : map.entrySet()) {
				String k = en.getKey();
				String v = en.getValue();
				
				// Placeholders are expanded in each value, e.g. "${BaseDir}/conf" with base /opt/p
				// gives /opt/p/conf.
				v = v.replace("${Name}", name).replace("${BaseDir}", dir.getAbsolutePath());
				
				if (log.isInfoEnabled())
					log.info("--Set property: " + k + " = " + v);
				// Properties are set before Class.forName initializes the class, so its static
				// initializers can already read them; they are JVM-wide, and a later plugin with
				// the same key overwrites them.
				System.setProperty(k, v);
			}
			
			Class<?> c = Class.forName(ct, true, loader);
			// Underscores become hyphens, matching the lookup in
			// ConvertorPoolFactory.getConvertorPool.
			cmap.put(name.replace("_", "-"), c);
			return true;
		} finally {
			if (is != null)
				is.close();
		}
	}
	
	/**
	 * Depth-first, case-insensitive search that descends into a child before trying its next
	 * sibling and returns the first match; the root itself is never compared.
	 */
	private static Element getElement(Element root, String nodeName) {
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element ele = (Element) node;
				if (nodeName.equalsIgnoreCase(ele.getNodeName())) {
					return ele;
				} else {
					Element e = getElement(ele, nodeName);
					if(e != null) return e;
				}
			}
		}
		
		return null;
	}

	/**
	 * A repeated Name keeps the last value, since HashMap.put overwrites, and a Property without a
	 * Name is stored under a null key.
	 */
	private Map<String, String> listProperties(Element root) {
		List<Element> list = new ArrayList<Element>();
		findElements(list, root, "Property");

		if (list.isEmpty())
			return Collections.emptyMap();

		HashMap<String, String> map = new HashMap<String, String>();
		for (Element ele : list) {
			String name = elementAttr(ele, "Name");
			String v = elementText(ele);
			
			map.put(name, v);
		}
		
		return map;
	}
	
	private List<File> listJARs(Element root, File dir) {
		List<Element> list = new ArrayList<Element>();
		findElements(list, root, "JAR");
		
		List<File> jars = new ArrayList<File>();
		for (Element ele : list) {
			String path = elementText(ele);
			// Each JAR path is taken relative to the resolved base directory.
			File file = new File(dir, path);
			jars.add(file);
		}
		
		return jars;
	}
	
	private URLClassLoader loadJARs(List<File> jars) throws Exception {
		URL[] urls = new URL[jars.size()];
		for (int i = 0; i < jars.size(); i++) {
			File jar = jars.get(i);
			if (log.isDebugEnabled())
				log.debug("--It's dependent: " + jar.getAbsolutePath());
			
			String url = "file:///"+jar.getAbsolutePath().replace('\\', '/');
			try {
				urls[i] = new URL(url);
			} catch (MalformedURLException e) {
				log.error(e.getMessage(), e);
			}
		}
		
		// The parent is the loader of PluginLoader, so plugin classes share the host's types such
		// as ConvertorPool.
		return URLClassLoader.newInstance(urls, getClass().getClassLoader());
	}
	
	private String elementAttr(Element ele, String name) {
		if(ele == null) return null;
		
		// DOM returns an empty string for a missing attribute, so a missing and a blank attribute
		// both come back as null.
		String v = ele.getAttribute(name);
		if (v != null) {
			v = v.trim();
			if (v.length() == 0)
				v = null;
		}

		return v;
	}
	
	private String elementText(Element ele) {
		if(ele == null) return null;

		String v = ele.getTextContent();
		if (v != null) {
			v = v.trim();
			if (v.length() == 0)
				v = null;
		}

		return v;
	}
	
	/**
	 * Matches are collected in document order; a matching element is not searched further, so
	 * same-named elements nested inside it are skipped.
	 */
	private void findElements(List<Element> list, Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element ele = (Element) node;
				if (name.equalsIgnoreCase(ele.getNodeName())) {
					list.add(ele);
				} else {
					findElements(list, ele, name);
				}
			}
		}
	}
}
