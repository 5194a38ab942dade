/*
 * Wraps the platform FtpClient with connection, login, transfer and remote file-management helpers
 * that report their progress to registered ProgressListeners. The expected order is connect, then
 * loginServer (which applies the ASCII or binary mode chosen at construction), then
 * changeDirectory, whose path is stored and shown in later transfer messages, then transfers or
 * listings, then disConnect. Directory listings are read from LIST as raw text lines. The parsing
 * helpers tell Windows-style lines (marked by "<DIR>") from UNIX ls-style lines (marked by the
 * first permission character) using the server's SYST reply, and take the name, size or date from
 * space-separated fields.
 */
package talnomex.logtrap.biz;

import talnomex.logtrap.event.ProgressEvent;
import talnomex.logtrap.event.ProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Vector;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;
import sun.net.ftp.FtpClient;

public class FTP extends FtpClient {
    
    /**
     * Selector values for the chooser argument of getFileChoice and getDirectoryChoice; only
     * FTP_SIZE and FTP_DATE are handled there, so FTP_NAME and FTP_DIR make those methods return
     * "".
     */
    public static final int FTP_NAME = 1;
    public static final int FTP_SIZE = 2;
    public static final int FTP_DATE = 3;
    public static final int FTP_DIR = 4;

    /**
     * Registered ProgressListeners; addProgressListener keeps duplicates out, and
     * fireProgressEvent iterates over a clone of this vector.
     */
    private Vector listener = new Vector();
    private String strHost, strUser, strPass;
    private String strLocalPath, strRemotePath;
    /**
     * iMode 0 selects ASCII mode after login; any other value selects binary.
     */
    private int iPort, iMode;

    //버퍼크기 설정
    private int BUFFER = 4096;

    public FTP(int iMode) {
        this.iMode = iMode;
    }

    /**
     * Only stores the values and opens nothing; connect overwrites both with its own arguments.
     */
    public void setHost(String strHost, int iPort) {
        this.strHost = strHost;
        this.iPort = iPort;
    }

    public void setPass(String strUser, String strPass) {
        this.strUser = strUser;
        this.strPass = strPass;
    }

    /**
     * Runs after login in loginServer; uploadFile and downloadFile switch to binary regardless,
     * and the mode stays binary after any transfer.
     */
    private void setMode() throws IOException {
        if (iMode == 0) ascii();
        else binary();
    }

    //FTP서버와 연결
    public int connect(String server, int port) {
        // Host and port are recorded before the attempt, so they change even when the connection
        // fails.
        strHost = server; iPort = port;
        // A failed open returns -1 without firing any event; success returns 1, unlike the
        // transfer methods, which return 0 on success.
        try { openServer(server, port);
        } catch (IOException ioe) { return -1; }

        String message = "\n Message - " + strHost + "로 접속 성공...";
        fireProgressEvent(new ProgressEvent(this, ProgressEvent.MESSAGE), 0l, message);
        return 1;
    }

    //로그인
    public int loginServer(String id, String pass) {
        strUser = id; strPass = pass;
        try { 
        	login(id, pass);
            // Login and the mode switch share one try, so a failure in either returns -1.
            setMode();
        } catch (IOException ioe) { return -1; }

        String message = " Message - 로그인 성공...";
        fireProgressEvent(new ProgressEvent(this, ProgressEvent.MESSAGE), 0l, message);
        return 1;
    }

    //FTP연결해제
    public int disConnect() {
        // Returns 0 on success or -1 on failure, and the closing message is fired in both cases.
        int iRet = 0;
        try { closeServer();
        } catch (IOException ioe) { iRet = -1;}

        String message = " Message - " + strHost + " 접속 종료...";
        fireProgressEvent(new ProgressEvent(this, ProgressEvent.MESSAGE), 0l,message);
        return iRet;
    }

    //파일을 업로드한다...
    public int uploadFile(String strFilePath, String strFileName) {
        // Returns 0 on success and -1 on any IOException; runtime exceptions thrown by a listener
        // are not caught here.
        int iRet = 0, iValue = 0;
        TelnetOutputStream tos = null;
        DataOutputStream dos = null;
        BufferedInputStream bis = null;

        // strRemotePath comes from changeDirectory or setRemotePath; if neither was called it is
        // null and the message shows "null".
        String message = " Message - " + strRemotePath + "로 백업파일 업로드중...";

        // Listeners receive a title, a message, and a PROGRESS event with value 0 that resets
        // their progress before any bytes move.
        fireProgressEvent(new ProgressEvent(this, ProgressEvent.TITLE), 0l, message);
        fireProgressEvent(new ProgressEvent(this, ProgressEvent.MESSAGE), 0l, message);
        fireProgressEvent(new ProgressEvent(this, ProgressEvent.PROGRESS), 0l, "");

        try {
            binary();

            //strFilePath : 경로 strFileName : 백업파일명
            bis = new BufferedInputStream(new FileInputStream(strFilePath + strFileName), BUFFER);

            // The server stores the file under the bare file name in its current directory, which
            // changeDirectory sets.
            tos = put(strFileName);
            dos = new DataOutputStream(tos);

            long addValue = 0;
            byte[] data = new byte[BUFFER];

            // Each PROGRESS value is the running byte total; for a 10000-byte file with a
            // 4096-byte buffer, listeners get 4096, 8192 and then 10000.
            while ( (iValue = bis.read(data, 0, BUFFER)) != -1) {
                dos.write(data, 0, iValue);
                addValue += iValue;
                fireProgressEvent(new ProgressEvent(this, ProgressEvent.PROGRESS), addValue, "");
            }

            dos.flush(); dos.close();
            tos.close(); bis.close();
            message = " Message - 백업파일 업로드 완료...";
            fireProgressEvent(new ProgressEvent(this, ProgressEvent.MESSAGE), 0l,message);
            fireProgressEvent(new ProgressEvent(this, ProgressEvent.MESSAGE), 0l, message);
        } catch (IOException ioe) {
            iRet = -1;
            try { if (bis != null) bis.close(); if (tos != null) tos.close();
            } catch (IOException e) {}
        }

        return iRet;
    }


    //파일을 다운로드한다...
    public int downloadFile(String strFilePath, String strFileName) {
        // Returns 0 on success and -1 on an IOException; the local file is written as strFilePath,
        // a separator and strFileName.
        String message = " Message - " + strRemotePath + "로 백업파일 다운로드중...";
        fireProgressEvent(new ProgressEvent(this, ProgressEvent.TITLE), 0l, message);
        fireProgressEvent(new ProgressEvent(this, ProgressEvent.MESSAGE), 0l, message);
        fireProgressEvent(new ProgressEvent(this, ProgressEvent.PROGRESS), 0l, "");

        int iRet = 0, iValue = 0;
        RandomAccessFile localFile = null;
        TelnetInputStream telnetInput = null;

        try {
            binary();
            // "rw" does not truncate, so once the remote file opens the length is set to 0 to drop an
            // existing longer file's tail.
            localFile = new RandomAccessFile(strFilePath + File.separatorChar  + strFileName, "rw");
            telnetInput = get(strFileName);
            localFile.setLength(0);
            telnetInput.setStickyCRLF(true);

            byte[] bTmp = new byte[BUFFER];
            long addValue = 0;

            while ((iValue = telnetInput.read(bTmp, 0, BUFFER)) != -1) {
                localFile.write(bTmp, 0, iValue);
                addValue += iValue;
                fireProgressEvent(new ProgressEvent(this, ProgressEvent.PROGRESS), addValue, "");
            }

            telnetInput.close();
            localFile.close();

        } catch (IOException ioe) {
           // On failure the stack trace is printed and both streams are closed if they were
           // opened; the completion title below is still fired.
           ioe.printStackTrace(); iRet = -1;
           try { if (localFile != null) localFile.close(); if (telnetInput != null) telnetInput.close();
           } catch (IOException e) {}
        }

        localFile = null; telnetInput = null;
        message = " Message - " + strRemotePath + "로 백업파일 다운로드 완료...";
        fireProgressEvent(new ProgressEvent(this, ProgressEvent.TITLE), 0l, message);
        return iRet;
    }

    //Time Out을 정한다.
    public void setTimeOut(int time) { defaultConnectTimeout = time;   }

    //Directory 변경
    public int changeDirectory(String strPath) {
        // The path is recorded before cd runs, so strRemotePath changes even when the server
        // rejects the change and -1 is returned.
        strRemotePath = strPath;
        try { cd(strPath);
        } catch (IOException ioe) { return -1; }
        return 1;
    }

    //파일 List를 돌려준다...
    public Vector listFiles() {
        // Returns the trimmed raw LIST lines; on an IOException it returns the lines read so far,
        // or an empty vector.
        String strValue = "";
        Vector vcList = new Vector();
        TelnetInputStream telnetInput = null;

        try {
            telnetInput = list();
            telnetInput.setStickyCRLF(true);
            BufferedReader br = new BufferedReader(new InputStreamReader(telnetInput));

            while ( (strValue = br.readLine()) != null) {
              	// Each listing line is also echoed to standard output.
              	System.out.println("FTP List : "+strValue);
                vcList.add(strValue.trim());
            }
            br.close();
            return vcList;

        } catch (IOException ioe) {
            try { if (telnetInput != null) telnetInput.close();
            } catch (IOException e) {}
            return vcList;
        }
    }

    /**
     * Returns names of plain files that start with the given prefix and contain ".zip" in any
     * case, so both "log1.ZIP" and "log1.zip.old" match the prefix "log". A server whose SYST
     * reply starts with neither "Windows" nor "UNIX" yields an empty vector, and any exception
     * ends the scan and keeps the names found so far.
     */
    public Vector getFileNameList( String name ) {
    	Vector vcNameList = new Vector();
    	Vector vcFileList = listFiles();
    	
    	try {
	    	String system = this.system();
	    	
	    	for( int i = 0; i < vcFileList.size(); i++) {
	    		if ( system.startsWith("Windows") ) {
	    			String list = vcFileList.get(i).toString();
	    			
	    			if ( list.indexOf("<DIR>") == -1 ) {
		    			// The name is the text after the last space, so a name that contains
		    			// spaces keeps only its final word.
		    			String fileName = list.substring( list.lastIndexOf(" ") +1 ).trim();
		    			
		    			if( fileName.startsWith(name)
		    					&&  fileName.toLowerCase().indexOf(".zip") != -1 ) {
		    				System.out.println("fileName : " + fileName);
		    				vcNameList.add(fileName);
		    			}
	    			}
	    		} else if( system.startsWith( "UNIX" )) {
	    			String list = vcFileList.get(i).toString();
	    			
	    			// In ls-style lines a leading '-' marks a plain file; an empty line throws
	    			// here, and the swallowed exception stops the scan.
	    			if( list.charAt(0) == '-' ) {
		    			String fileName = list.substring( list.lastIndexOf(" ") +1 ).trim();
		    			
		    			if( fileName.startsWith(name) 
		    					&&  fileName.toLowerCase().indexOf(".zip") != -1 ) {
		    				System.out.println("fileName : " + fileName);
		    				vcNameList.add(fileName);
		    			}
	    			}
	    		}
	    	}
    	} catch( Exception e ) { }
    	
    	return vcNameList;
    }
    
    /**
     * Expects raw listFiles lines and returns the selected field of the entry whose name equals
     * name exactly; if several lines match, the last one wins, and "" comes back when none
     * matches.
     */
    public String getFileChoice( Vector vcFileList, String name, int chooser ) {
    	String sChooser = "";
    	
    	try {
	    	String system = this.system();
	    	
	    	for( int i = 0; i < vcFileList.size(); i++) {
	    		if ( system.startsWith("Windows") ) {
	    			String list = vcFileList.get(i).toString();
	    			
	    			if ( list.indexOf("<DIR>") == -1 ) {
		    			String fileName = list.substring( list.lastIndexOf(" ") +1 ).trim();

		    			if( fileName.equals(name) ) {
		    				switch( chooser ) {
		    					case FTP_SIZE :
		    						// For "<date>  <time>  2048 a.zip", cutting at the last space
		    						// leaves "...  2048", and the token after its own last space,
		    						// trimmed, gives "2048".
		    						sChooser = list.substring( 0, list.lastIndexOf(" ") );
		    						sChooser = sChooser.substring( sChooser.lastIndexOf(" ") ).trim();
		    						break;
		    					case FTP_DATE :
		    						// Joins the first token with the next non-blank token, giving
		    						// "<date> <time>".
		    						sChooser = list.substring( 0, list.indexOf(" ") );
		    						fileName = list.substring( list.indexOf(" ") ).trim();
		    						sChooser += " " + fileName.substring( 0, fileName.indexOf(" ")).trim() ;
	    							break;
		    				}
		    			}
	    			}
	    		} else if( system.startsWith( "UNIX" )) {
	    			String list = vcFileList.get(i).toString();
	    			
	    			if( list.charAt(0) == '-' ) {
		    			String fileName = list.substring( list.lastIndexOf(" ") +1 ).trim();

		    			if( fileName.equals(name) ) {
		    				String tmp = "";
		    				switch( chooser ) {
		    					case FTP_SIZE :
		    						// For "-rw-r--r-- 1 u g 2048 <mon> <day> <time> a.zip", four
		    						// cuts at the last space drop the name, time, day and month,
		    						// leaving "... g 2048", so its last token gives "2048".
		    						tmp = list.substring( 0, list.lastIndexOf(" ")).trim();
		    						tmp = tmp.substring( 0, tmp.lastIndexOf(" ")).trim();
		    						tmp = tmp.substring( 0, tmp.lastIndexOf(" ")).trim();
		    						tmp = tmp.substring( 0, tmp.lastIndexOf(" ")).trim();
		    						sChooser = tmp.substring( tmp.lastIndexOf(" ") + 1 ).trim();
		    						break;
		    					case FTP_DATE :
		    						// Reads the last three fields before the name from right to
		    						// left (time, then day, then month) and rejoins them as "month
		    						// day time".
		    						tmp = list.substring( 0, list.lastIndexOf(" ")).trim();
		    						String date1 = tmp.substring( tmp.lastIndexOf(" ") +1 ).trim();
		    						tmp = tmp.substring( 0, tmp.lastIndexOf(" ")).trim();
		    						String date2 = tmp.substring( tmp.lastIndexOf(" ") +1 ).trim();
		    						tmp = tmp.substring( 0, tmp.lastIndexOf(" ")).trim();
		    						String date3 = tmp.substring( tmp.lastIndexOf(" ") +1 ).trim();
		    						sChooser = date3 + " " + date2 + " " + date1;
		    						break;
		    				}
		    			}
	    			}
	    		}
	    	}
    	} catch( Exception e ) { }
    	return sChooser;
    }
    
    /**
     * Returns the names of directory lines: those containing "<DIR>" for Windows-style servers, or
     * those starting with 'd' for UNIX-style ones; exceptions are swallowed as in getFileNameList.
     */
    public Vector getDirectoryList() {
    	Vector vcNameList = new Vector();
    	Vector vcFileList = listFiles();
    	
    	try {
	    	String system = this.system();
	    	
	    	for( int i = 0; i < vcFileList.size(); i++) {
	    		if ( system.startsWith("Windows") ) {
	    			String list = vcFileList.get(i).toString();
	    			
	    			if ( list.indexOf("<DIR>") != -1 ) {
		    			String dirName = list.substring( list.lastIndexOf(" ") +1 ).trim();
	    				vcNameList.add(dirName);
	    			}
	    		}
	    		else if( system.startsWith( "UNIX" )) {
	    			String list = vcFileList.get(i).toString();
	    			if( list.charAt(0) == 'd' ) {
	    				String dirName = list.substring( list.lastIndexOf(" ") +1 ).trim();
	    				vcNameList.add(dirName);
	    			}
	    		}
	    	}
    	} catch( Exception e ) { }
    	return vcNameList;
    }

    /**
     * Matches directory lines the same way getFileChoice matches file lines; on a Windows-style
     * server FTP_SIZE returns the text "<DIR>", because that token holds the size column.
     */
    public String getDirectoryChoice( Vector vcDirList, String dir, int chooser ) {
    	String sChooser = "";
    	
    	try {
	    	String system = this.system();
	    	
	    	for( int i = 0; i < vcDirList.size(); i++) {
	    		if ( system.startsWith("Windows") ) {
	    			String list = vcDirList.get(i).toString();
	    			
	    			if ( list.indexOf("<DIR>") != -1 ) {
		    			String dirName = list.substring( list.lastIndexOf(" ") +1 ).trim();

		    			if( dirName.equals(dir) ) {
		    				switch( chooser ) {
		    					case FTP_SIZE :
		    						sChooser = list.substring( 0, list.lastIndexOf(" ") );
		    						sChooser = sChooser.substring( sChooser.lastIndexOf(" ") ).trim();
		    						break;
		    					case FTP_DATE :
		    						sChooser = list.substring( 0, list.indexOf(" ") );
		    						dirName = list.substring( list.indexOf(" ") ).trim();
		    						sChooser += " " + dirName.substring( 0, dirName.indexOf(" ")).trim() ;
	    							break;
		    				}
		    			}
	    			}
	    		} else if( system.startsWith( "UNIX" )) {
	    			String list = vcDirList.get(i).toString();
	    			
	    			if( list.charAt(0) == 'd' ) {
		    			String dirName = list.substring( list.lastIndexOf(" ") +1 ).trim();

		    			if( dirName.equals(dir) ) {
		    				String tmp = "";
		    				switch( chooser ) {
		    					case FTP_SIZE :
		    						tmp = list.substring( 0, list.lastIndexOf(" ")).trim();
		    						tmp = tmp.substring( 0, tmp.lastIndexOf(" ")).trim();
		    						tmp = tmp.substring( 0, tmp.lastIndexOf(" ")).trim();
		    						tmp = tmp.substring( 0, tmp.lastIndexOf(" ")).trim();
		    						sChooser = tmp.substring( tmp.lastIndexOf(" ") + 1 ).trim();
		    						break;
		    					case FTP_DATE :
		    						tmp = list.substring( 0, list.lastIndexOf(" ")).trim();
		    						String date1 = tmp.substring( tmp.lastIndexOf(" ") +1 ).trim();
		    						tmp = tmp.substring( 0, tmp.lastIndexOf(" ")).trim();
		    						String date2 = tmp.substring( tmp.lastIndexOf(" ") +1 ).trim();
		    						tmp = tmp.substring( 0, tmp.lastIndexOf(" ")).trim();
		    						String date3 = tmp.substring( tmp.lastIndexOf(" ") +1 ).trim();
		    						sChooser = date3 + " " + date2 + " " + date1;
	    							break;
		    				}
		    			}
	    			}
	    		}
	    	}
    	} catch( Exception e ) { }
    	return sChooser;
    }
    
    /**
     * Null or empty names are ignored; issueCommandCheck throws when the server reply is not a
     * success, and that failure is only printed.
     */
    public void delete( String filename ) {
    	if ( filename == null || "".equals(filename) ) return;
    	
    	try {
    		this.issueCommandCheck("DELE " + filename);
    	} catch( Exception ex ) {
    		ex.printStackTrace();
    	}
    	
    }
    
    /**
     * Same guard and error handling as delete, but sends RMD.
     */
    public void rmDir( String dirName ) {
    	if ( dirName == null || "".equals(dirName) ) return;
    	
    	try {
    		this.issueCommandCheck("RMD " + dirName);
    	} catch( Exception ex ) {
    		ex.printStackTrace();
    	}
    	
    }
    
    /**
     * Unlike the other commands, there is no null or empty guard; failures are only printed.
     */
    public void renameDir( String oldName, String newName ) {
    	try {
    		rename( oldName, newName );
    	} catch( Exception ex ) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Same guard and error handling as delete, but sends MKD.
     */
    public void makeDir( String dirName ) {
    	try {
	    	if ( dirName == null || "".equals(dirName) ) return;
	    	this.issueCommandCheck("MKD " + dirName);
    	} catch( Exception ex ) {
    		ex.printStackTrace();
    	}
    	
    }
    
    /**
     * Returns "" when pwd fails.
     */
    public String currentDir() {
    	String dir = "";
    	try {
    		dir = this.pwd();
    	} catch( Exception ex ) {
    		ex.printStackTrace();
    	}
    	
    	return dir;
    }

    public void setLocalPath(String path) { this.strLocalPath = path; }
    public String getLocalPath() { return strLocalPath; }

    /**
     * The remote path is used only in progress messages; setting it sends no command to the
     * server.
     */
    public void setRemotePath(String path) { this.strRemotePath = path; }
    public String getRemotePath() { return strRemotePath; }

    //Event 처리부분
    public void addProgressListener(ProgressListener lst) {
        // A listener that is already registered is not added a second time.
        if (!listener.contains(lst)) listener.add(lst);
    }

    public void removeProgressListener(ProgressListener lst) {
        if (listener.contains(lst)) listener.remove(lst);
    }

    /**
     * Listeners are called synchronously on the caller's thread over a snapshot, so a listener can
     * add or remove listeners while it is being notified without breaking this iteration.
     */
    public void fireProgressEvent(ProgressEvent event, long value, String name) {
        ProgressListener tmpListener = null;
        Vector listenerTmp = (Vector) listener.clone();
        Iterator iter = listenerTmp.iterator();

        while (iter.hasNext()) {
            tmpListener = (ProgressListener) iter.next();
            tmpListener.progressHandler(event, value,  name);
        }
    }

    /**
     * The server is set by -Dftp.host, -Dftp.port, -Dftp.user and -Dftp.password.
     */
    public static void main(String[] args) {
    	// Mode 0 means ASCII is applied after login.
    	FTP ftp = new FTP(0);

    	// Connection settings come from the system properties listed above, falling back to
    	// built-in defaults.
    	String window = System.getProperty("ftp.host", "192.168.1.250");
    	int windowPort = Integer.getInteger("ftp.port", 21).intValue();
    	String windowId = System.getProperty("ftp.user", "sample_user");
    	String windowPw = System.getProperty("ftp.password", "<password>");
    	
    	String linux = "192.168.1.107";
    	String linuxId= "test";
    	String linuxPw = "";
    	
    	String unix = "192.168.1.110";
    	String unixId = "sample_tester";
    	String unixPw = "<password>";
    	
    	ftp.connect(window, windowPort);
    	ftp.serverIsOpen();
    	ftp.loginServer(windowId, windowPw);
    	
    	try {
    		System.out.println("ftp.pwd() : " + ftp.pwd());
    	} catch( Exception e ) { }

    	// listFiles echoes each listing line to standard output.
    	ftp.listFiles();
    	ftp.disConnect();
    }
}
