/*
 * Keeps a FIFO of preallocated direct ByteBuffer arrays that callers borrow and return. init must
 * run first: it copies the sizes from ProjectHandler, logs the settings and fills the pool.
 * getBuffer blocks until an array is free and removes the oldest one. putBuffer clears an array,
 * appends it and wakes one waiter.
 */
package talnomex.logtrap.resource;

import talnomex.logtrap.common.ProjectHandler;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ByteBufferPool
{
	   private final ArrayList memoryPool = new ArrayList();
	   private int numOfRow;
	   private int numOfColumn;
	   private int sizeOfBlock;
	  
	   public void clear()
	   {
		   memoryPool.clear();
		   // After clear, getBuffer blocks until some array is put back.
		   System.gc();
	   }
	   
	   public void init( ProjectHandler handler )
	   {
		   this.numOfRow = handler.iMemBlock;
		   this.numOfColumn = handler.iMemStick;
		   this.sizeOfBlock = handler.iPacketSize;
		  
		   _LOG("==================================================================");
		   _LOG("Project Name : "+ handler.sName );
		   _LOG("UDP Port : "+ handler.iSYSPort);
		   _LOG("Save Path : "+ handler.sSYSSavePath);
		   _LOG("isCompress : "+ handler.isCompress);
		   _LOG("The number of the spare memory block: "+ this.numOfRow);
		   _LOG("The number of the unit block of the memory stick: "+ this.numOfColumn);
		   _LOG("The size of unit memory block: "+ this.sizeOfBlock );
		   _LOG("The number of the thread: "+ handler.iThreadCount);
		   _LOG("==================================================================");
		   initBuffer();
	   }
	  
	   private void initBuffer()
	   {
	       // With the defaults this allocates 5 arrays of 100 direct 512-byte buffers.
	       for( int i = 0; i < numOfRow; i++)
	       {
		      ByteBuffer buffers[] = new ByteBuffer[numOfColumn];
		  
		      for( int j = 0; j < numOfColumn; j++)
		      {
		         buffers[j] = ByteBuffer.allocateDirect(sizeOfBlock);
		      }
		  
		      memoryPool.add(buffers);
	       }
	   }
	  
	   public synchronized void putBuffer(ByteBuffer buffers[])
	   {
	       clearBuffer(buffers);
	       memoryPool.add(buffers);
	       notify();
	   }
	  
	   public synchronized ByteBuffer[] getBuffer()
	   {
	       // The while loop rechecks emptiness after each wake-up, and an interrupt is swallowed
	       // so the wait resumes.
	       while(memoryPool.isEmpty())
	       {
		      try
		      {
			     wait();
		      }catch (InterruptedException e){}
	       }
	  
	       return (ByteBuffer[])memoryPool.remove(0);
	   }
	  
	   private void clearBuffer(ByteBuffer buffers[])
	   {
	       // Only the first numOfColumn entries are cleared, so a returned array must be at least
	       // that long. clear resets position and limit without zeroing bytes.
	       for( int i = 0; i < numOfColumn; i++)
	       {
		       buffers[i].clear();
	       }
	   }
	  
	   private static void _LOG( String message)
	   {
	       System.out.println(message);
	   }
}
