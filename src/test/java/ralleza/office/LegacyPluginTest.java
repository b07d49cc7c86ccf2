/*
 * Tests the older pool API. Three descriptors are written to plugins/legacy and Plugin.Dir is
 * pointed at plugins: one is cut off; one has BaseDir, a jar, a property built from ${BaseDir} and
 * ${Name}, and TestLegacyPool as main class; and one has no BaseDir. The first test expects the
 * factory to skip the broken descriptor, set both properties and map the names to TestLegacyPool's
 * shared instance. The others check lending, the limit of four and dispose.
 */
package ralleza.office;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralleza.convert.ConvertorPool;
import ralleza.convert.IConvertObject;

public class LegacyPluginTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static File plugin;

	@BeforeClass
	public static void writeDescriptors() throws Exception {
		plugin = tmp.newFolder("plugins", "legacy");
		// The element is never closed, so this descriptor can't be parsed.
		write(new File(plugin, "plugin-a-broken.xml"), "<Plugin Name=\"broken\">");
		// BaseDir "." is expected to resolve to the descriptor's folder, making the property
		// plugins/legacy/legacy_test.
		write(new File(plugin, "plugin-legacy.xml"), "<Plugin Name=\"legacy_test\" BaseDir=\".\">"
				+ "<JAR>lib/none.jar</JAR><Property Name=\"legacy.test.home\">${BaseDir}/${Name}</Property>"
				+ "<Main><Class>ralleza.office.TestLegacyPool</Class></Main></Plugin>");
		// With no BaseDir, ${BaseDir} is expected to become the descriptor's folder itself.
		write(new File(plugin, "plugin-nobase.xml"), "<Plugin Name=\"nobase\"><Property Name=\"nobase.home\">${BaseDir}</Property>"
				+ "<Main><Class>ralleza.office.TestLegacyPool</Class></Main></Plugin>");
		System.setProperty("Plugin.Dir", tmp.getRoot() + "/plugins");
	}

	private static void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	@Test
	public void descriptorsGiveLegacyPoolsByName() throws Exception {
		ConvertorPoolFactory factory = ConvertorPoolFactory.getInstance();
		// The properties are already set once getInstance has returned.
		assertEquals(plugin.getPath() + "/legacy_test", System.getProperty("legacy.test.home"));
		assertNull(factory.getConvertorPool("broken"));
		// No descriptor names pdf-tron here.
		assertNull(factory.getConvertorPool("pdf-tron"));
		assertEquals(plugin.getPath(), System.getProperty("nobase.home"));
		assertSame(TestLegacyPool.getInstance(), factory.getConvertorPool("nobase"));

		ConvertorPool pool = factory.getConvertorPool("legacy_test");
		assertSame(TestLegacyPool.getInstance(), pool);
		TestLegacyPool.Upper co = (TestLegacyPool.Upper) pool.getConvertor();
		File dest = new File(plugin, "out.txt");
		// The destination receives the source path upper-cased, not file contents.
		assertTrue(co.convert("a/b.doc", dest.getPath()));
		assertEquals("A/B.DOC", new java.util.Scanner(dest).nextLine());
		pool.returnConvertor(co);

		factory.dispose();
		// Dispose destroys the convertor that was returned above.
		assertTrue(co.destroyed);
	}

	@Test
	public void legacyPoolLendsUpToFour() {
		TestLegacyPool pool = new TestLegacyPool();
		List<IConvertObject> lent = new ArrayList<IConvertObject>();
		// Four is the most this pool lends; after that, an immediate get and a 200 ms wait both
		// give null.
		for (int i = 0; i < 4; i++)
			lent.add(pool.getConvertor());
		assertNull(pool.getConvertor());
		assertNull(pool.getConvertor(200));
		assertFalse(pool.isAllIdle());

		for (IConvertObject co : lent)
			pool.returnConvertor(co);
		assertTrue(pool.isAllIdle());
		// With all four idle, the first one lent is lent again.
		assertSame(lent.get(0), pool.getConvertor(200));

		pool.dispose();
		for (IConvertObject co : lent)
			assertTrue(((TestLegacyPool.Upper) co).destroyed);
	}

	@Test
	public void deletingALentConvertorKeepsIdleOnesReused() {
		TestLegacyPool pool = new TestLegacyPool();
		IConvertObject a = pool.getConvertor();
		pool.getConvertor();
		pool.returnConvertor(a);
		// Dispose runs while one convertor is idle and one is still lent.
		pool.dispose();

		IConvertObject c = pool.getConvertor();
		pool.returnConvertor(c);
		// The pool still lends after dispose and hands a returned convertor out again.
		assertSame(c, pool.getConvertor());
	}
}
