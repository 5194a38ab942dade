/*
 * Stand-in for the outside org.tiling.scheduling library, which no registry serves.
 * Written from the calls in talnomex.logtrap.biz: only the members they use.
 */
package org.tiling.scheduling;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs each task at every time its iterator gives, one after another, on a thread that is not a
 * daemon thread, so the process lives on after main returns. cancel() stops it.
 */
public class Scheduler
{
	private final Timer timer = new Timer();

	public void cancel()
	{
		timer.cancel();
	}

	public void schedule(SchedulerTask task, ScheduleIterator iterator)
	{
		reschedule(task, iterator, iterator.next());
	}

	private void reschedule(final SchedulerTask task, final ScheduleIterator iterator, Date time)
	{
		if (time == null) return;

		try
		{
			timer.schedule(new TimerTask() {
				public void run()
				{
					task.run();
					reschedule(task, iterator, iterator.next());
				}
			}, time);
		} catch (IllegalStateException e) {
			// cancelled while the task ran
		}
	}
}
