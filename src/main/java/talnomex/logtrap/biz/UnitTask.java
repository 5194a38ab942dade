/*
 * Writes a batch of filled buffers to per-source file channels, then returns the batch to the
 * shared pool. run calls flip, which holds the lock on the handler's file map for the whole batch;
 * putBuffer then clears every buffer and wakes one waiting getBuffer caller. Entry i of arIP names
 * the source of buffers[i].
 */
package talnomex.logtrap.biz;

import talnomex.logtrap.common.FileOutputHandler;
import talnomex.logtrap.resource.ByteBufferPool;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

public class UnitTask implements Runnable
{
	private ByteBufferPool byteBufferPool;
	private ByteBuffer buffers[];
	private FileOutputHandler outChannel;
	private List arIP;
	
	public UnitTask(ByteBufferPool byteBufferPool,
			        ByteBuffer buffers[],
			        FileOutputHandler outChannel,
			        List arIP)
	{
		super();
		
		this.byteBufferPool = byteBufferPool;
		this.buffers = buffers;
		this.outChannel = outChannel;
		this.arIP = arIP;
	}
	
	public void run()
	{
		try
		{
		   flip(buffers);
		   byteBufferPool.putBuffer(buffers);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	Object oldIP = "";
	private void flip( ByteBuffer[] buffers )
	{
		synchronized(outChannel.getFileList())
		{
	       FileChannel fc = outChannel.getFileChannel(arIP.get(0));
		   int length = arIP.size();
		
		   for (int i = 0; i < length; i++) 
		   {
		      // A failure on one buffer is printed, and the loop goes on with the next.
		      try
		      {
		         buffers[i].flip();
			  
			     // A channel is looked up only when the source differs from the previous entry:
			     // for arIP [A, A, B], i=0 fetches A, i=1 reuses it, and i=2 fetches B.
			     if( !oldIP.equals(arIP.get(i)) )
			     {
			         fc = outChannel.getFileChannel(arIP.get(i));
			         oldIP = arIP.get(i);
			     }
			  
			     fc.write( buffers[i] );
			     buffers[i].clear();
		      }catch(Exception ex)
		      {
		    	 ex.printStackTrace();
		      }
		   }
		}
	}
	
	private static void _LOG(String message)
	{
	    System.err.println(message);
	}

}
