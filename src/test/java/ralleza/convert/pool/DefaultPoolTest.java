/*
 * Tests the pools with TestPlugin factories. A pool of size 2 lends two objects and then gives
 * null, or waits for a release when a time is given. An object destroyed while lent is destroyed
 * again by the factory on release and replaced. Dispose destroys only idle objects, and a create
 * that throws gives its place back.
 */
package ralleza.convert.pool;

import static org.junit.Assert.*;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DefaultPoolTest {
	private TestPlugin.Factory factory = new TestPlugin.Factory("p");
	private ConvertorPool<TestPlugin.TestConvertor> pool = new ConvertorPool<TestPlugin.TestConvertor>("p", 2, 0, factory);

	@Test
	public void lendsAtMostSizeAndWaits() throws Exception {
		final TestPlugin.TestConvertor a = pool.get();
		assertNotNull(a);
		assertNotNull(pool.get());
		assertNull(pool.get());
		// Both objects are lent, so the 100 ms wait times out.
		assertNull(pool.get(100, TimeUnit.MILLISECONDS));

		new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				pool.release(a);
			}
		}.start();
		// The other thread returns a after 200 ms, inside the 5 second wait, so a is lent again
		// and no third object is created.
		assertSame(a, pool.get(5, TimeUnit.SECONDS));
		assertEquals(2, factory.created);
	}

	@Test
	public void invalidIsDestroyedAndReplacedAndDisposeDestroysIdle() {
		TestPlugin.TestConvertor a = pool.get();
		TestPlugin.TestConvertor b = pool.get();
		a.destroy();
		pool.release(a);
		assertEquals(1, factory.destroyed);

		TestPlugin.TestConvertor c = pool.get();
		assertNotSame(a, c);
		// The replacement is the third object the factory has made.
		assertEquals(3, factory.created);

		pool.release(b);
		pool.dispose();
		assertTrue(b.destroyed);
		// c is still lent, so dispose leaves it alone.
		assertFalse(c.destroyed);
	}

	@Test
	public void failedCreateGivesItsPermitBack() {
		DefaultPool<String> one = new DefaultPool<String>(1, null, new IPoolObjectFactory<String>() {
			private int calls;

			public String create() {
				// Only the first call throws; the second get succeeds only if the failed one gave
				// its place back.
				if (calls++ == 0)
					throw new IllegalStateException("down");
				return "up";
			}
		});
		try {
			one.get();
			fail();
		} catch (IllegalStateException e) {
		}
		assertEquals("up", one.get());
	}
}
