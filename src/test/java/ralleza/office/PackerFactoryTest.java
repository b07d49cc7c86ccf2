/*
 * Tests PackerFactory through the zips it returns, which unzip reads back in entry order. A common
 * pack holds Main.xml and then numbered copies of the files, or only Main.xml with file URLs when
 * contents are left out. An HTML pack lists its URLs. A merge keeps only the ofd files under their
 * list index, and a template pack stores each template beside its data.
 */
package ralleza.office;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralleza.office.packer.TestPacker;
import ralleza.util.IOUtils;

public class PackerFactoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PackerFactory packer = PackerFactory.getInstance();

	private File file(String name, String text) throws Exception {
		// Each file is a new file in this test's temporary folder, holding the text as UTF-8.
		File f = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** The zip's entries, name to text, in their order. */
	private static Map<String, String> unzip(InputStream is) throws Exception {
		Map<String, String> entries = new LinkedHashMap<String, String>();
		ZipInputStream zis = new ZipInputStream(is);
		for (ZipEntry e; (e = zis.getNextEntry()) != null;) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			IOUtils.copy(zis, out);
			entries.put(e.getName(), out.toString("UTF-8"));
		}
		// Closing the returned stream is what removes its pft_ temporary zip, as
		// packsFilesWithMainXml counts.
		is.close();
		return entries;
	}

	private static int tempZips() {
		// Counts the files in the system temporary folder whose names start with pft_.
		return new File(System.getProperty("java.io.tmpdir")).list(new java.io.FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith("pft_");
			}
		}).length;
	}

	@Test
	public void packsFilesWithMainXml() throws Exception {
		File a = file("a.txt", "alpha"), b = file("b.xml", "<b/>");
		int before = tempZips();
		InputStream zip = packer.packCommon2PDF(a, b);
		// The packed zip stays on disk as one extra pft_ file until its stream is read and closed.
		assertEquals(before + 1, tempZips());
		Map<String, String> entries = unzip(zip);
		assertEquals(before, tempZips());

		// Main.xml comes first, then each file named by its list index and extension: a.txt
		// becomes 0.txt and b.xml becomes 1.xml.
		assertEquals(Arrays.asList("Main.xml", "0.txt", "1.xml"), Arrays.asList(entries.keySet().toArray()));
		String main = entries.get("Main.xml");
		assertTrue(main.contains("<FileRoot Type=\"wenjian.tongyong\" Target=\"pdf\""));
		// The runs of spaces are part of the expected text, so Main.xml's layout is matched
		// exactly.
		assertTrue(main.contains("<File Format=\"txt\">               <FileLoc>/0.txt</FileLoc>"));
		assertTrue(main.contains("<FileLoc>/1.xml</FileLoc>"));
		assertEquals("alpha", entries.get("0.txt"));
		assertEquals("<b/>", entries.get("1.xml"));

		entries = unzip(packer.packCommon(Arrays.asList(a), false, "OFD-ish"));
		assertEquals(Collections.singleton("Main.xml"), entries.keySet());
		assertTrue(entries.get("Main.xml").contains("Target=\"ofd\""));
		assertTrue(entries.get("Main.xml").contains("<FileLoc>file:///" + a.getAbsolutePath() + "</FileLoc>"));

		// A null list and an empty list both give null.
		assertNull(packer.packCommon(null, true, "pdf"));
		assertNull(packer.packCommon(Collections.<File> emptyList(), true, "pdf"));
	}

	@Test
	public void packsPagesMergesAndTemplates() throws Exception {
		String query = "http://localhost/b?x=1&y=2";
		String html = unzip(packer.packHTML(Arrays.asList(new URL("http://localhost/a.html"), new URL(query)))).get("Main.xml");
		org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(html.getBytes("UTF-8")));
		// Parsing the XML checks that the & in the query survives escaping and reads back
		// unchanged.
		assertEquals(query, doc.getElementsByTagName("FileLoc").item(1).getTextContent());
		assertTrue(html.contains("Type=\"wangye.guotu\""));
		assertTrue(html.contains("<Component ID=\"1\">           <File Format=\"html\">               <FileLoc>http://localhost/a.html</FileLoc>"));

		Map<String, String> merged = unzip(packer.packMerge(Arrays.asList(file("x.ofd", "x"), file("y.txt", "y"), file("z.OFD", "z")), true));
		// y.txt, at index 1, is left out, and z.OFD is stored as 2.ofd: entries keep their list
		// index and take the lower-case extension.
		assertEquals(Arrays.asList("Main.xml", "0.ofd", "2.ofd"), Arrays.asList(merged.keySet().toArray()));
		assertEquals("z", merged.get("2.ofd"));
		// No component is written for the skipped index.
		assertFalse(merged.get("Main.xml").contains("ID=\"1\""));

		// A single template, so the entry order is fixed: the template as 0.docx, then its data as
		// 1.xml.
		Map<File, InputStream> templates = Collections.singletonMap(file("t.docx", "tpl"), (InputStream) new ByteArrayInputStream("<d/>".getBytes("UTF-8")));
		Map<String, String> packed = unzip(packer.packTemplate(templates, "pdf"));
		assertEquals(Arrays.asList("Main.xml", "0.docx", "1.xml"), Arrays.asList(packed.keySet().toArray()));
		assertEquals("tpl", packed.get("0.docx"));
		assertEquals("<d/>", packed.get("1.xml"));
		// The Template element gives the template's type and path, followed by the data's FileLoc.
		assertTrue(packed.get("Main.xml").contains("<Template Type=\"docx\">/0.docx</Template>               <FileLoc>/1.xml</FileLoc>"));
	}

	@Test
	public void packersByNameFromProperties() {
		// haiguan.cbds gives a TestPacker, and missing and wrong both give null.
		assertTrue(packer.getPacker("haiguan.cbds") instanceof TestPacker);
		assertNull(packer.getPacker("missing"));
		assertNull(packer.getPacker("wrong"));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			// main with no arguments is expected to print only TestPacker.
			PackerFactory.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("TestPacker", printed.toString().trim());
	}
}
