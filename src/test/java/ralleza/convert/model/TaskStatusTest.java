/*
 * Checks that codes 1 to 4 give ready, working, success and failed in that order, that intValue
 * returns each code, and that 0 and 5 give null.
 */
package ralleza.convert.model;

import static org.junit.Assert.*;

import org.junit.Test;

public class TaskStatusTest {

	@Test
	public void codesMapToStatusesAndBack() {
		TaskStatus[] expected = { TaskStatus.ready, TaskStatus.working, TaskStatus.success, TaskStatus.failed };
		for (int code = 1; code <= 4; code++) {
			assertSame(expected[code - 1], TaskStatus.valueOf(code));
			assertEquals(code, TaskStatus.valueOf(code).intValue());
		}
		assertNull(TaskStatus.valueOf(0));
		assertNull(TaskStatus.valueOf(5));
	}
}
