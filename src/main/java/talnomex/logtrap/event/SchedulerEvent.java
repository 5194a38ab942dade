/*
 * Event object holding only its source, handed to SchedulerListener.fireScheduler.
 */
package talnomex.logtrap.event;

import java.util.EventObject;

public class SchedulerEvent extends EventObject
{
	public SchedulerEvent(Object source)
	{
		super(source);
	}
}
