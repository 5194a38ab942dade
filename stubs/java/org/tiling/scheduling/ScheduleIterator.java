/*
 * Stand-in for the outside org.tiling.scheduling library, which no registry serves.
 * Written from the calls in talnomex.logtrap.biz: only the members they use.
 */
package org.tiling.scheduling;

import java.util.Date;

/**
 * Gives the times at which a task runs, one after another; null ends the schedule.
 */
public interface ScheduleIterator
{
	public Date next();
}
