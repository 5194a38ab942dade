/*
 * FIFO task queue guarded by the instance monitor. putTask appends and wakes one waiter, getTask
 * blocks while the queue is empty, and close wakes all waiters so they throw
 * ThreadPoolClosedException. getInstance builds a new pool on each call.
 */
package talnomex.logtrap.resource;

import java.util.ArrayList;

public class ThreadPool
{
	public static ThreadPool getInstance()
	{
		return new ThreadPool();
	}
	
	private ArrayList taskList = new ArrayList();
	private boolean isClosed = false;

	private ThreadPool()
	{
	}

	synchronized public void putTask(Object obj) throws ThreadPoolClosedException
	{
		if (isClosed)
			throw new ThreadPoolClosedException();
		else
		{
		    taskList.add(obj);
			notify();
		}
	}	

	synchronized public Object getTask() throws InterruptedException, ThreadPoolClosedException
	{
		while (true)
		{			
		    // The closed flag is checked only after a wait, so tasks queued before close are still
		    // returned.
		    if (taskList.size() == 0)
		    {
		        wait();
			    if (isClosed) 
			    { 
			        throw new ThreadPoolClosedException(); 
			    }
		    }
		    else
		        break;
		}
			
		return taskList.remove(0);
	}
	
	synchronized public void close()
	{
		isClosed = true;
		notifyAll();
	}

	private static void _LOG(String sMesg)
	{
		System.err.println(sMesg);
	}	
}
