/*
 * Supplies a file channel per source key, plus the map whose monitor UnitTask locks around a
 * batch.
 */
package talnomex.logtrap.common;

import java.nio.channels.FileChannel;
import java.util.Map;

public interface FileOutputHandler
{
	public FileChannel getFileChannel(Object ip);
	public Map getFileList();
}
