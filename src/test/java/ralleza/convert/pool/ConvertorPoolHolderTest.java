/*
 * Tests conversion by type with the TestPlugin pools. Each convertor appends its name to the list,
 * and the args make named plug-ins fail or throw, so the list shows the order in which pools were
 * tried.
 */
package ralleza.convert.pool;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ConvertorPoolHolderTest {

	/**
	 * Outcomes come in pairs of plug-in name and outcome. The list is the destination, and the
	 * overall result is appended last.
	 */
	private static List<String> convert(String type, String... outcomes) throws Exception {
		Map<String, String> args = new HashMap<String, String>();
		for (int i = 0; i < outcomes.length; i += 2)
			args.put(outcomes[i], outcomes[i + 1]);
		List<String> tried = new ArrayList<String>();
		tried.add(String.valueOf(ConvertorPoolHolder.convert(type, ConvertAction.toPDF, null, tried, args)));
		return tried;
	}

	@Test
	public void convertsByTypeHighestLevelFirstWithFallback() throws Exception {
		// Type matching ignores case and a leading dot. The level 2 high pool runs first, and its
		// failure or exception moves on to low.
		assertEquals(Arrays.asList("high", "true"), convert(".Doc"));
		assertEquals(Arrays.asList("high", "low", "true"), convert("DOC", "high", "false"));
		assertEquals(Arrays.asList("high", "low", "true"), convert("doc", "high", "throw"));
		assertEquals(Arrays.asList("high", "low", "false"), convert("doc", "high", "false", "low", "false"));
		try {
			// When the last pool tried throws, its exception reaches the caller.
			convert("doc", "high", "false", "low", "throw");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("low", e.getMessage());
		}
	}

	@Test
	public void poolsOfOneLevelAreAllTried() throws Exception {
		// Both level 1 tie pools are tried, tie-a first here.
		assertEquals(Arrays.asList("tie-a", "tie-b", "true"), convert("tie", "tie-a", "false"));
	}

	@Test(expected = PoolNotFoundException.class)
	public void unknownTypeHasNoPool() throws Exception {
		convert("xyz");
	}

	@Test
	public void convertsWithOneNamedPool() throws Exception {
		List<String> tried = new ArrayList<String>();
		// This overload picks the pool by plug-in name; a name with no pool throws
		// PoolNotFoundException.
		assertFalse(ConvertorPoolHolder.convert("low", null, tried, java.util.Collections.singletonMap("low", "false")));
		assertEquals(Arrays.asList("low"), tried);
		assertNull(ConvertorPoolHolder.getPool("broken"));
		try {
			ConvertorPoolHolder.convert("nope", null, tried, null);
			fail();
		} catch (PoolNotFoundException e) {
		}
	}
}
