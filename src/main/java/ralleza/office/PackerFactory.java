/*
 * Builds package archives: a ZIP whose Main.xml entry lists components that are either embedded
 * beside it or referenced by absolute file URL. It also serves named AbstractPacker instances
 * loaded from configuration. The eager singleton runs loadConfig once at class initialization,
 * reading packer.properties beside AbstractPacker and instantiating each listed class. The pack
 * methods assemble Main.xml text with escape and pass it to one of the two saveZIP overloads. The
 * one-argument form keeps the archive in memory, while the map form writes a temp file and returns
 * a DelWhenClose stream over it.
 */
package ralleza.office;

import ralleza.io.RandomAccessFileInputStream;
import ralleza.office.packer.AbstractPacker;
import ralleza.util.ClassTool;
import ralleza.util.FileUtils;
import ralleza.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PackerFactory {

	private static Log log = LogFactory.getLog(PackerFactory.class);

	/**
	 * Filled only from the constructor; afterwards getPacker only reads it.
	 */
	private Map<String, AbstractPacker> packers = new HashMap<String, AbstractPacker>();

	private static PackerFactory instance = new PackerFactory();

	private PackerFactory() {
		loadConfig();
	}

	public static PackerFactory getInstance() {
		return instance;
	}

	private void registerPacker(String name, AbstractPacker ap) {
		if (name != null && ap != null) {
			packers.put(name, ap);
		}
	}

	/**
	 * Each property is name=fully qualified class name; a class that fails to load or instantiate
	 * is logged and skipped, so the factory still starts with the rest.
	 */
	private void loadConfig() {
		InputStream is = AbstractPacker.class
				.getResourceAsStream("packer.properties");

		Properties prop = new Properties();
		try {
			prop.load(is);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(is);
		}

		for (String key : prop.stringPropertyNames()) {
			String val = prop.getProperty(key);

			if (key != null && val != null) {
				Class<?> c = ClassTool.getClass(val);
				
				if(c == null){
					log.error("无法加载类:"+val);
					continue;
				}
				
				try {
					// Uses the no-argument constructor; a class that is not an AbstractPacker
					// fails the cast and is logged through the catch.
					registerPacker(key, (AbstractPacker) c.newInstance());
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}
	}

	public AbstractPacker getPacker(String name) {
		return packers.get(name);
	}

	public InputStream packCommon2PDF(File... files) throws IOException {
		// Always embeds the files and targets PDF.
		return packCommon(Arrays.asList(files), true, "pdf");
	}

	public InputStream packCommon(List<File> files, boolean embed, String targetFormat)
			throws IOException {
		if (files == null || files.isEmpty())
			return null;

		// Any target other than "pdf", in any case and null included, becomes "ofd"; "PDF" becomes
		// "pdf".
		if (targetFormat != null && "pdf".equalsIgnoreCase(targetFormat)) {
			targetFormat = "pdf";
		} else {
			targetFormat = "ofd";
		}
		
		StringBuilder xml = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<FileRoot Type=\"wenjian.tongyong\" Target=\"")
				.append(targetFormat).append("\"")
				.append(" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" xs:SchemaLocation=\"packagefile.xsd\">")
				.append("   <DocBody>");
		// LinkedHashMap keeps insertion order, so zip entries follow the order of the components
		// in Main.xml.
		Map<String, Object> map = new LinkedHashMap<String, Object>();

		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			String name = file.getName();
			// Text after the last dot, e.g. "a.docx" gives "docx"; a name with no dot yields the
			// whole name because lastIndexOf returns -1.
			String suffix = name.substring(name.lastIndexOf(".") + 1);
			String url = "";
			
			// With embed, files go into the zip under their index, e.g. the third file "a.docx"
			// becomes "2.docx" at "/2.docx", so files with the same name never collide. Without
			// embed, only Main.xml is zipped and it points at absolute file URLs.
			if (embed) {
				String n = i + "." + suffix;
				url = "/" + n;
				map.put(n, file);
			} else {
				url = "file:///"+file.getAbsolutePath().replace('\\', '/');
			}

			xml.append("        <Component ID=\"").append(i)
					.append("\">").append("           <File Format=\"")
					.append(escape(suffix)).append("\">")
					.append("               <FileLoc>").append(escape(url))
					.append("</FileLoc>").append("           </File>")
					.append("       </Component>");
		}

		xml.append("    </DocBody>").append("</FileRoot>");
		if (embed) {
			return saveZIP(xml, map);
		} else {
			return saveZIP(xml);
		}
	}

	public InputStream packHTML(List<URL> urls) throws IOException {
		if (urls == null || urls.isEmpty())
			return null;

		// IDs start at 1 here, unlike packCommon's 0, and every component is declared with format
		// html.
		StringBuilder xml = new StringBuilder().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<FileRoot Type=\"wangye.guotu\"")
				.append(" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" xs:SchemaLocation=\"packagefile.xsd\">")
				.append("    <DocBody>");

		int i = 1;
		for (URL url : urls) {
			xml.append("        <Component ID=\"").append(i++)
					.append("\">").append("           <File Format=\"html\">")
					.append("               <FileLoc>").append(escape(url.toString()))
					.append("</FileLoc>").append("           </File>")
					.append("        </Component>");
		}

		xml.append("    </DocBody>").append("</FileRoot>");
		return saveZIP(xml);
	}

	public InputStream packMerge(List<File> files,boolean embed) throws IOException {
		if (files == null || files.isEmpty())
			return null;
		
		StringBuilder xml = new StringBuilder().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<FileRoot Type=\"qikan.guotu\"")
				.append(" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" xs:SchemaLocation=\"packagefile.xsd\">")
				.append("   <DocBody>");

		Map<String, Object> map = new LinkedHashMap<String, Object>();

		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			String name = file.getName();
			String suffix = name.substring(name.lastIndexOf(".") + 1);

			// Non-OFD files are skipped but still use up an index, so for x.ofd, y.doc, z.ofd the
			// entries are 0.ofd and 2.ofd.
			if(!suffix.equalsIgnoreCase("ofd")){
				continue;
			}
			
			String url = "";
			
			if (embed) {
				String n = i + ".ofd";
				url = "/" + n;
				map.put(n, file);
			} else {
				url = "file:///"+file.getAbsolutePath().replace('\\', '/');
			}
			
			xml.append("        <Component ID=\"").append(i)
					.append("\">").append("           <File Format=\"ofd\">")
					.append("               <FileLoc>").append(escape(url))
					.append("</FileLoc>").append("           </File>")
					.append("       </Component>");
		}

		xml.append("    </DocBody>").append("</FileRoot>");

		if (embed)
			return saveZIP(xml, map);
		else
			return saveZIP(xml);
	}

	public InputStream packTemplate(Map<File, InputStream> files, String targetFormat)
			throws IOException {
		if (files == null || files.isEmpty())
			return null;
		
		// Same target rule as packCommon; every template and its data are embedded, so this always
		// takes the temp-file saveZIP path.
		if (targetFormat != null && "pdf".equalsIgnoreCase(targetFormat)) {
			targetFormat = "pdf";
		} else {
			targetFormat = "ofd";
		}

		StringBuilder xml = new StringBuilder()
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<FileRoot Type=\"wenjian.tongyong\" Target=\"")
				.append(targetFormat).append("\"")
				.append(" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" xs:SchemaLocation=\"packagefile.xsd\">")
				.append("   <DocBody>");

		Map<String, Object> map = new LinkedHashMap<String, Object>();

		int i=0;
		for(Map.Entry<File, InputStream> en : files.entrySet()){
			File tpl = en.getKey();
			String tplName = tpl.getName();
			String tplSuffix = tplName.substring(tplName.lastIndexOf(".") + 1);
			
			// Each map entry takes two consecutive indexes, the template first and its data
			// second, e.g. the first pair gives 0.docx and 1.xml.
			String n = (i++) + "." + tplSuffix;
			String tplURL = "/" + n;
			map.put(n, tpl);
			
			InputStream data = en.getValue();
			n = (i++) + ".xml";
			String dataURL = "/" + n;
			map.put(n, data);
			
			// 模板及其填充数据
			xml.append("        <Component ID=\"").append(i)
					.append("\">").append("           <Data>")
					.append("               <Template Type=\"").append(escape(tplSuffix))
					.append("\">").append(escape(tplURL)).append("</Template>")
					.append("               <FileLoc>").append(dataURL)
					.append("</FileLoc>").append("           </Data>")
					.append("       </Component>");
		}

		xml.append("    </DocBody>").append("</FileRoot>");
		return saveZIP(xml, map);
	}

	/**
	 * Escapes text for Main.xml, e.g. "?x=1&y=2" gives "?x=1&amp;y=2".
	 */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Used when nothing is embedded: the archive holds only Main.xml, encoded as UTF-8, and stays
	 * in memory.
	 */
	private InputStream saveZIP(CharSequence xml) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(baos);

		ZipEntry ze = new ZipEntry("Main.xml");
		zos.putNextEntry(ze);
		zos.write(xml.toString().getBytes("UTF-8"));

		// Closing the zip stream writes the archive's central directory, so the bytes are taken
		// only after it.
		zos.close();
		return new ByteArrayInputStream(baos.toByteArray());
	}
	
	private InputStream saveZIP(CharSequence xml, Map<String, Object> map)
			throws IOException {
		// Embedded content goes through a temp file rather than memory; the returned stream reads
		// that file back.
		File temp = File.createTempFile("pft_", ".zip");
		
		ZipOutputStream zos = new ZipOutputStream(FileUtils.openOutputStream(temp));
		try {
			ZipEntry ze = new ZipEntry("Main.xml");
			zos.putNextEntry(ze);
			zos.write(xml.toString().getBytes("UTF-8"));
			zos.closeEntry();

			if (map != null && !map.isEmpty()) {
				for (Map.Entry<String, Object> en : map.entrySet()) {
					String name = en.getKey();
					Object v = en.getValue();

					InputStream is = null;
					// A value may be a File, a byte array or an already open InputStream; each
					// stream is closed after copying, including streams the caller passed to
					// packTemplate.
					if (v instanceof File) {
						is = FileUtils.openInputStream((File) v);
					} else if (v instanceof byte[]) {
						is = new ByteArrayInputStream((byte[]) v);
					} else if (v instanceof InputStream) {
						is = (InputStream) v;
					}

					try {
						ze = new ZipEntry(name);
						zos.putNextEntry(ze);
						IOUtils.copy(is, zos);
						zos.closeEntry();
					} finally {
						IOUtils.closeQuietly(is);
					}
				}
			}

			zos.close();
		} catch (IOException e) {
			// A failed package leaves no open stream and no temp file.
			IOUtils.closeQuietly(zos);
			temp.delete();
			throw e;
		}
		return new DelWhenClose(temp);
	}
	
	/**
	 * Stream over the finished temp zip; close is routed to release() of
	 * RandomAccessFileInputStream instead of the inherited close.
	 */
	private class DelWhenClose extends RandomAccessFileInputStream {
		public DelWhenClose(File file) throws IOException {
			super(file, true);
		}

		@Override
		public void close() throws IOException {
			release();
		}
	}
	
	public static void main(String[] args) {
		// Prints the packer registered as "haiguan.cbds", or null if packer.properties names none.
		System.out.println(getInstance().getPacker("haiguan.cbds"));
	}
	
}
