/*
 * Checks that dispose destroys an idle convertor returned to the doc toPDF pool, and that no pool
 * is found for that type and action afterwards.
 */
package ralleza.convert.pool;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConvertorPoolHolderDisposeTest {

	@Test
	public void disposeReleasesEveryPool() {
		ConvertorPool<Convertor> pool = ConvertorPoolHolder.findPool("doc", ConvertAction.toPDF);
		TestPlugin.TestConvertor c = (TestPlugin.TestConvertor) pool.get();
		pool.release(c);
		ConvertorPoolHolder.dispose();
		assertTrue(c.destroyed);
		assertNull(ConvertorPoolHolder.findPool("doc", ConvertAction.toPDF));
	}
}
