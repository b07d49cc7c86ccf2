/*
 * Each subclass fixes a name, a level and a single type. Every one reports size 1 and the toPDF
 * action, and load fails only for the name broken. Factory counts creations and destructions for
 * the pool tests.
 */
package ralleza.convert.pool;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Test plug-ins: a convertor adds its plug-in's name to the destination list; the args map a
 * plug-in's name to "false" (it fails) or "throw" (it throws).
 */
public class TestPlugin extends BasePlugin {
	private String name;
	private int level;
	private String type;

	protected TestPlugin(String name, int level, String type) {
		this.name = name;
		this.level = level;
		this.type = type;
	}

	public String name() {
		return name;
	}

	public int size() {
		return 1;
	}

	public int level() {
		return level;
	}

	public Set<String> types() {
		// The type is kept as given; Low's ".DOC" is still found for doc, DOC and .Doc in the
		// holder tests.
		return Collections.singleton(type);
	}

	public ConvertAction action() {
		return ConvertAction.toPDF;
	}

	public boolean load() {
		return !"broken".equals(name);
	}

	public Factory getFactory() {
		return new Factory(name);
	}

	public static class High extends TestPlugin {
		public High() {
			super("high", 2, "doc");
		}
	}

	public static class Low extends TestPlugin {
		public Low() {
			super("low", 1, ".DOC");
		}
	}

	public static class Broken extends TestPlugin {
		public Broken() {
			super("broken", 3, "doc");
		}
	}

	public static class TieA extends TestPlugin {
		public TieA() {
			super("tie-a", 1, "tie");
		}
	}

	public static class TieB extends TestPlugin {
		public TieB() {
			super("tie-b", 1, "tie");
		}
	}

	public static class Factory implements ConvertorFactory<TestConvertor> {
		private String name;
		/**
		 * Read directly by DefaultPoolTest after pool calls.
		 */
		int created, destroyed;

		Factory(String name) {
			this.name = name;
		}

		public TestConvertor create() {
			created++;
			return new TestConvertor(name);
		}

		public boolean isValid(TestConvertor t) {
			return !t.destroyed;
		}

		public void destroy(TestConvertor t) {
			destroyed++;
			t.destroy();
		}
	}

	public static class TestConvertor extends BaseConvertor {
		private String name;
		volatile boolean destroyed;

		TestConvertor(String name) {
			// A zero time runs doConvert on the caller's thread, as BaseConvertorTest shows for
			// Sleeper.
			super(0, TimeUnit.MILLISECONDS);
			this.name = name;
		}

		@SuppressWarnings("unchecked")
		protected boolean doConvert(Object src, Object dest, Map<String, ?> args) throws Exception {
			((List<String>) dest).add(name);
			// With null args or no entry for this name, the outcome is null.
			Object outcome = args == null ? null : args.get(name);
			if ("throw".equals(outcome))
				throw new IllegalStateException(name);
			// Any outcome other than "false" or "throw", null included, gives true.
			return !"false".equals(outcome);
		}

		public void init() {
		}

		public void destroy() {
			destroyed = true;
		}
	}
}
