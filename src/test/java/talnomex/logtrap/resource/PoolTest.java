/*
 * Checks that the buffer pool reuses and clears returned rows, and that the executor survives
 * failing tasks and refuses work once closed.
 */
package talnomex.logtrap.resource;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.Test;

import talnomex.logtrap.common.ProjectHandler;

public class PoolTest {
	@Test
	public void aReturnedRowComesBackCleared() {
		ProjectHandler handler = new ProjectHandler();
		handler.iMemBlock = 1;
		handler.iMemStick = 2;
		ByteBufferPool pool = new ByteBufferPool();
		pool.init(handler);
		// These settings give a row of at least two buffers, since both indexes are used.
		ByteBuffer[] row = pool.getBuffer();
		row[0].put("abc".getBytes()).flip();
		row[1].put("de".getBytes());
		pool.putBuffer(row);
		ByteBuffer[] again = pool.getBuffer();
		// The same array comes back, so the pool reuses rows rather than allocating.
		assertSame(row, again);
		assertEquals(0, again[0].position());
		// flip() set the limit to 3, so a limit of 512 again shows the buffer was cleared, not
		// just rewound.
		assertEquals(512, again[0].limit());
		assertEquals(0, again[1].position());
	}

	/**
	 * Only the final execute after close() may throw. Every assertion before it must pass first.
	 */
	@Test(expected = ThreadPoolClosedException.class)
	public void aFailingTaskLeavesTheWorkerAndAClosedExecutorRefusesTasks() throws Exception {
		ThreadPoolExecutor executor = ThreadPoolExecutor.getInstance();
		executor.init(new ProjectHandler());
		StringBuffer sbRun = new StringBuffer();
		executor.execute(() -> sbRun.append("a"));
		executor.execute(() -> { throw new IllegalStateException("a task that fails"); });
		executor.execute(() -> sbRun.append("b"));
		// Polls for up to about a second until both tasks have appended.
		for (int i = 0; i < 100 && sbRun.length() < 2; i++) Thread.sleep(10);
		// "b" ran after the throwing task, so the failure did not stop the worker.
		assertEquals("ab", sbRun.toString());
		executor.close();
		executor.execute(() -> sbRun.append("c"));
	}
}
