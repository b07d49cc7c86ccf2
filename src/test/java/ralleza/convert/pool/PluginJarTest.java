/*
 * Before the tests, Extra and JarPlugin are compiled into a temporary folder. JarPlugin is a
 * TestPlugin named jar for type jar; its load calls doLoad with extra.jar and then checks that
 * Extra can be loaded. The plug-in jar holds JarPlugin and a service file naming it, and the lib
 * jar holds Extra alone. The tests then convert the jar type and check doLoad on a plug-in from
 * the test class path.
 */
package ralleza.convert.pool;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralleza.util.IOUtils;
import ralleza.util.JarUtils;

/**
 * Builds plugin-jar.jar, whose plug-in names lib/extra.jar, in the folder that Plugin.Dir names.
 */
public class PluginJarTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void buildPluginJar() throws Exception {
		File src = tmp.newFolder("src", "jp");
		write(new File(src, "Extra.java"), "package jp; public class Extra {}");
		write(new File(src, "JarPlugin.java"), "package jp; public class JarPlugin extends ralleza.convert.pool.TestPlugin {"
				+ " public JarPlugin() { super(\"jar\", 1, \"jar\"); }"
				+ " public boolean load() { try { return doLoad(new String[] { \"extra.jar\" })"
				+ " && getClass().getClassLoader().loadClass(\"jp.Extra\") != null; } catch (Exception e) { return false; } } }");
		File classes = tmp.newFolder("classes");
		// The compiler's class path is the places where BasePlugin and TestPlugin were loaded
		// from, so that JarPlugin can extend TestPlugin.
		String cp = JarUtils.findJarDir(BasePlugin.class) + File.pathSeparator + JarUtils.findJarDir(TestPlugin.class);
		// A result of 0 means the compile succeeded. getSystemJavaCompiler gives null on a runtime
		// without a compiler.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), "-cp", cp,
				new File(src, "Extra.java").getPath(), new File(src, "JarPlugin.java").getPath()));

		File plugins = tmp.newFolder("plugins");
		// The service file is written under classes so that the jar helper can read it from there
		// like the class files.
		write(new File(classes, "META-INF/services/ralleza.convert.pool.ConvertorPlugin"), "jp.JarPlugin");
		jar(new File(plugins, "plugin-jar.jar"), classes, "jp/JarPlugin.class", "META-INF/services/ralleza.convert.pool.ConvertorPlugin");
		// Extra goes only into the lib jar, so the loadClass check in JarPlugin's load passes only
		// when doLoad has made that jar visible.
		jar(new File(plugins, "lib/extra.jar"), classes, "jp/Extra.class");
		// Set once both jars exist.
		System.setProperty("Plugin.Dir", plugins.getPath());
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	private static void jar(File jar, File dir, String... names) throws Exception {
		jar.getParentFile().mkdirs();
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		for (String name : names) {
			// Each entry is named by its path relative to dir and filled from the file at that
			// path.
			out.putNextEntry(new JarEntry(name));
			InputStream in = new FileInputStream(new File(dir, name));
			IOUtils.copy(in, out);
			in.close();
		}
		out.close();
	}

	@Test
	public void pluginJarLoadsTheJarsItNames() throws Exception {
		List<String> tried = new ArrayList<String>();
		// A leading dot still matches, and only the jar pool runs.
		assertTrue(ConvertorPoolHolder.convert(".jar", ConvertAction.toPDF, null, tried, null));
		assertEquals(Arrays.asList("jar"), tried);
	}

	@Test
	public void doLoadNeedsAPluginClassLoader() throws Exception {
		// High comes from the test class path. The test expects doLoad to succeed with no names,
		// an empty array or a name that can't be found, and to fail for a name that exists, here
		// the service file, since High's loader is not a plugin loader.
		TestPlugin p = new TestPlugin.High();
		assertTrue(p.doLoad(null));
		assertTrue(p.doLoad(new String[0]));
		assertTrue(p.doLoad(new String[] { "missing.jar" }));
		assertFalse(p.doLoad(new String[] { "META-INF/services/ralleza.convert.pool.ConvertorPlugin" }));
	}
}
