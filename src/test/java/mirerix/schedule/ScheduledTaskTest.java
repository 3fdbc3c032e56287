package mirerix.schedule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Scheduling a task on its timer. */
public class ScheduledTaskTest {

	/** reset and stop leave the task ready to be scheduled again, as reset's comment says. */
	@Test(timeout = 10000)
	public void scheduledAgainAfterResetAndStop() throws Exception {
		ScheduledTask task = new ScheduledTask();
		task.schedule(3600);
		task.reset();
		task.schedule(3600);
		task.stop();
		assertTrue(task.isStopped());
		task.schedule(0);
		assertFalse(task.isStopped());
		while (task.callCount() == 0)
			Thread.sleep(10);
		task.stop();
	}
}
