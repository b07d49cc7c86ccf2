/*
 * Plug-in that offers the signature action for txt and xml files, at level 1 with size 2. Its
 * factory makes Digester convertors and treats one as valid until its destroy has run.
 */
package example.plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ralleza.convert.pool.BaseConvertor;
import ralleza.convert.pool.BasePlugin;
import ralleza.convert.pool.ConvertAction;
import ralleza.convert.pool.ConvertorFactory;

/**
 * Example plug-in: the action signature writes the SHA-256 digest of the source file, in hex,
 * to the destination file.
 */
public class SignaturePlugin extends BasePlugin {

	public String name() {
		return "sha256";
	}

	public int size() {
		return 2;
	}

	public int level() {
		return 1;
	}

	public Set<String> types() {
		// A new set is built on each call, so callers may change it without touching the plug-in.
		return new HashSet<String>(Arrays.asList("txt", "xml"));
	}

	public ConvertAction action() {
		return ConvertAction.signature;
	}

	public boolean load() {
		return true;
	}

	public ConvertorFactory<Digester> getFactory() {
		return new ConvertorFactory<Digester>() {
			public Digester create() {
				return new Digester();
			}

			public boolean isValid(Digester t) {
				return !t.destroyed;
			}

			public void destroy(Digester t) {
				t.destroy();
			}
		};
	}

	static class Digester extends BaseConvertor {
		/**
		 * Volatile, so a destroy made on one thread is seen by isValid on another.
		 */
		private volatile boolean destroyed;

		Digester() {
			// Each conversion gets 30 seconds. The BaseConvertor tests show that an overrun
			// returns false and destroys the convertor.
			super(30, TimeUnit.SECONDS);
		}

		protected boolean doConvert(Object src, Object dest, Map<String, ?> args) throws Exception {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			InputStream in = new FileInputStream((File) src);
			try {
				byte[] buf = new byte[8192];
				// The file is digested in 8 KiB chunks, so files of any size are hashed without
				// being held in memory.
				for (int n; (n = in.read(buf)) != -1;)
					md.update(buf, 0, n);
			} finally {
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			// Each byte becomes two lowercase hex digits, so 32 digest bytes give 64 characters;
			// byte -1 gives "ff" and byte 10 gives "0a".
			for (byte b : md.digest())
				hex.append(String.format("%02x", b));
			OutputStream out = new FileOutputStream((File) dest);
			try {
				// ASCII text with no line end, which Main's Scanner.nextLine reads back whole.
				out.write(hex.toString().getBytes("US-ASCII"));
			} finally {
				out.close();
			}
			return true;
		}

		public void init() {
		}

		public void destroy() {
			destroyed = true;
		}
	}
}
