/*
 * Keeps one shared instance for getInstance, which the descriptor tests expect the factory to
 * return; tests may also make their own pools. Each new convertor is an Upper with the next id
 * from the inherited counter. An Upper records destroy in a flag.
 */
package ralleza.office;

import java.io.File;
import java.util.Map;

import ralleza.convert.ConvertorPool;
import ralleza.convert.IConvertObject;

/**
 * A legacy pool for the tests: its convertors write the source path upper-cased to the
 * destination path.
 */
public class TestLegacyPool extends ConvertorPool {
	private static final TestLegacyPool instance = new TestLegacyPool();

	public static TestLegacyPool getInstance() {
		return instance;
	}

	@Override
	public IConvertObject createNewConvertor() {
		// ++current advances the inherited counter before it is used, so each convertor gets an id
		// not given before.
		return new Upper(++current);
	}

	static class Upper implements IConvertObject {
		private int id;
		private boolean available;
		boolean destroyed;

		Upper(int id) {
			this.id = id;
		}

		public int getID() {
			return id;
		}

		public boolean isAvailable() {
			return available;
		}

		public void setAvailable(boolean available) {
			this.available = available;
		}

		public boolean init() {
			return true;
		}

		public boolean convert(String src, String dest) {
			// Every overload ends in the File, File, Map form, which ignores param.
			return convert(new File(src), new File(dest), null);
		}

		public boolean convert(File source, File dest) {
			return convert(source, dest, null);
		}

		public boolean convert(String src, String dest, Map<String, ?> param) {
			return convert(new File(src), new File(dest), param);
		}

		public boolean convert(File source, File dest, Map<String, ?> param) {
			try {
				java.io.FileWriter w = new java.io.FileWriter(dest);
				// Writes the source's path, upper-cased, as given to File; "a/b.doc" becomes
				// "A/B.DOC".
				w.write(source.getPath().toUpperCase());
				w.close();
				return true;
			} catch (java.io.IOException e) {
				// A write failure gives false instead of an exception.
				return false;
			}
		}

		public boolean destroy() {
			destroyed = true;
			return true;
		}
	}
}
