/*
 * Tests BaseConvertor through Sleeper, whose doConvert records its thread and then either throws
 * src when it is an Exception or sleeps src milliseconds. With a time limit, the work runs off the
 * caller's thread, and an overrun returns false and destroys the convertor. With no limit, the
 * work runs on the caller's thread and its exception arrives unwrapped.
 */
package ralleza.convert.pool;

import static org.junit.Assert.*;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BaseConvertorTest {

	private static class Sleeper extends BaseConvertor {
		volatile boolean destroyed;
		Thread ran;

		Sleeper(long ms) {
			super(ms, TimeUnit.MILLISECONDS);
		}

		protected boolean doConvert(Object src, Object dest, Map<String, ?> args) throws Exception {
			ran = Thread.currentThread();
			if (src instanceof Exception)
				throw (Exception) src;
			Thread.sleep((Long) src);
			return true;
		}

		public void init() {
		}

		public void destroy() {
			destroyed = true;
		}
	}

	@Test
	public void overrunReturnsFalseAndDestroys() throws Exception {
		Sleeper s = new Sleeper(100);
		assertTrue(s.convert(0L, null));
		assertNotSame(Thread.currentThread(), s.ran);
		assertFalse(s.destroyed);

		// A 5000 ms sleep overruns the 100 ms limit.
		assertFalse(s.convert(5000L, null));
		assertTrue(s.destroyed);
	}

	@Test
	public void noTimeRunsOnCallersThreadAndFailuresReachCaller() throws Exception {
		Sleeper s = new Sleeper(0);
		assertTrue(s.convert(0L, null));
		assertSame(Thread.currentThread(), s.ran);

		Exception boom = new Exception("boom");
		try {
			s.convert(boom, null);
			fail();
		} catch (Exception e) {
			assertSame(boom, e);
		}
		try {
			// With a 1000 ms limit the work runs on another thread, so the exception comes back as
			// the cause of an ExecutionException.
			new Sleeper(1000).convert(boom, null);
			fail();
		} catch (ExecutionException e) {
			assertSame(boom, e.getCause());
		}
	}
}
