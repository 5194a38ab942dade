/*
 * Stand-in for the outside org.tiling.scheduling library, which no registry serves.
 * Written from the calls in talnomex.logtrap.biz: only the members they use.
 */
package org.tiling.scheduling;

/**
 * The work that a Scheduler runs at each time its ScheduleIterator gives.
 */
public abstract class SchedulerTask implements Runnable
{
}
