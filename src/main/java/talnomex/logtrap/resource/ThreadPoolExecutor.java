package talnomex.logtrap.resource;

import talnomex.logtrap.common.ProjectHandler;

public class ThreadPoolExecutor
{
	public static ThreadPoolExecutor getInstance()
	{
		return new ThreadPoolExecutor();
	}

	private ThreadPool threadPool = ThreadPool.getInstance();	
	private boolean isClosed = false;
	private WorkerThread work;
	
	private ThreadPoolExecutor()
	{
	}
	
	/**
	 * Starts a single worker, so tasks run one at a time in submission order. The handler is not
	 * read.
	 */
	public void init( ProjectHandler handler )
	{
		work = new WorkerThread();
		work.setPriority(Thread.NORM_PRIORITY);
		work.start();
	}
	
	public synchronized void execute(Runnable runnable)
            throws ThreadPoolClosedException
	{
		if (isClosed)
			throw new ThreadPoolClosedException();
			threadPool.putTask(runnable);
	}	
	
	public synchronized void close()
	{
	    isClosed = true;
	    threadPool.close();
	}
		
	
	boolean isWait = false;
	private class WorkerThread extends Thread
	{
		WorkerThread()
		{
		}

		public void run()
		{
			try
			{
				// Exits quietly once the pool is closed or the thread is interrupted. A task that
				// throws is printed, and the worker goes on with the next one.
				while (isClosed == false)
				{
					Runnable runnable = (Runnable)threadPool.getTask();
					try
					{
						runnable.run();
					}
					catch (RuntimeException e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (ThreadPoolClosedException e)
			{
				return;
			}catch(InterruptedException e)
			{
				return;
			}
		}
	} // end of WorkerThread	
}
