/*
 * Callback taking a progress event, the current size and the current path.
 */
package talnomex.logtrap.event;

public interface ProgressListener 
{
	public void progressHandler(ProgressEvent e,
			                    long lCurrentSize,
			                    String sCurrentPath);			
}
