/*
 * Callback that receives a SchedulerEvent.
 */
package talnomex.logtrap.event;

public interface SchedulerListener 
{
	public void fireScheduler(SchedulerEvent se);
}
