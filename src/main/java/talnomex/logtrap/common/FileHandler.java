/*
 * Serializable pair of a file name and a long size, defaulting to empty and zero.
 */
package talnomex.logtrap.common;

import java.io.Serializable;

public class FileHandler implements Serializable
{
	public String sFile = "";
	public long lSize = 0;
}
