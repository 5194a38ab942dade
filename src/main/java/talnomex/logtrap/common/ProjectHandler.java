/*
 * Serializable, mutable settings for one project, held in public fields covering syslog capture,
 * memory pool sizing, file naming, compression and FTP transfer. The constant groups reuse 0 and
 * 1, so a code means something only next to its field: ZIP or GZ in iCompressMode, ASCII or BINARY
 * in iFileType, ACTIVE_MODE or PASIVE_MODE in iConnectMode, and DAY or TIME in the schedule rules.
 */
package talnomex.logtrap.common;

import java.io.Serializable;
import java.util.Map;

public class ProjectHandler implements Serializable
{
	public static final int DAY = 0;
	public static final int TIME = 1;
	
	public static final int SYSLOGD   = 0;
	public static final int FTP       = 1;
	public static final int CONFIG    = 2;
	
	public static final int ZIP     = 0;
	public static final int GZ                 = 1;
	
	public static final int ASCII = 0;
	public static final int BINARY = 1;
	
	
	public static final int ACTIVE_MODE = 0;
	public static final int PASIVE_MODE = 1;
	
	public static final int UDP = 0;
	public static final int TCP = 1;
	
	
	public String sName = "";
	public String sSYSSavePath = "";
	public String sSYSIP = "";
	public int iSYSPort = 0;
	public int iThreadCount = 3;
	/**
	 * ByteBufferPool.init reads iMemBlock as arrays, iMemStick as buffers per array and
	 * iPacketSize as bytes per buffer: 5 × 100 × 512 = 256,000 bytes.
	 */
	public int iMemBlock = 5;
	public int iMemStick = 100;
	public int iPacketSize = 512;
	public int iScheduleTime = 0;
	public Map hmFiles;	
	public String sUserID;
	public String sUserPW;
	public boolean isRun = false;
	public String sCurrentFileName = "";
	public long lFileSize = 0;
	public int iMPS = 0;
	public int iKind = 0;
	public String sDateFormat = "yyyyMMdd";
	public String sFileNameFormat = "{hour-1}{yyyy}{mm}{dd}{hh}.log";
	public boolean isCompress = true;
	public int iCompressMode = ZIP;
	public boolean isSourceLogDelete = false;
	public int iService = 0;
	public String sFTPServer = "";
	public int iFTPPort = 0;
	public String sID = "";
	public String sPW = "";
	public String sFTPSavePath = "";
	public String sRemoteDir = "/";
	public boolean isDir = false;
	public int iFileType = ASCII;
	public int iConnectMode = ACTIVE_MODE;
	public String sContainFileName = "";
	public int iSYSScheduleRule = TIME;
		// time = 1, day = 0
	public int iFTPScheduleRule = TIME; // for ftp rule
		// time = 1, day = 0
}
