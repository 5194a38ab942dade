/*
 * Unchecked exception with a fixed message, thrown by ThreadPool on a put after close or on a
 * wake-up into a closed queue.
 */
package talnomex.logtrap.resource;

public class ThreadPoolClosedException extends RuntimeException
{
    public ThreadPoolClosedException()
    {
        super("Thread queue has been closed");
    }
}
