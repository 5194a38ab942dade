/*
 * Receives one syslog project's UDP datagrams on iSYSPort and fills a row of pooled buffers,
 * recording each sender's IP at the same index. A full row goes to the shared executor as a
 * UnitTask, together with this receiver as the FileOutputHandler, and so does a partial row after
 * a quiet wait. getFileChannel opens one appending channel per sender IP on first use and caches
 * it in hmFileList. The SyslogScheduler set up in the constructor calls fireScheduler, which
 * closes and forgets those channels under the map's lock so that later writes open a newly dated
 * file, and then optionally compresses older logs.
 */
package talnomex.logtrap.biz;

import talnomex.logtrap.common.FileOutputHandler;
import talnomex.logtrap.common.ProjectHandler;
import talnomex.logtrap.common.ProjectListXmlParser;
import talnomex.logtrap.event.SchedulerEvent;
import talnomex.logtrap.event.SchedulerListener;
import talnomex.logtrap.resource.ByteBufferPool;
import talnomex.logtrap.resource.ThreadPoolExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.FileChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One syslog project's job: receives its UDP messages, writes them a line each to
 * <sSYSSavePath>/<sName>/<ip>/<date>_<sName>.log, and rotates and compresses on its schedule.
 */
public class Receiver implements FileOutputHandler, SchedulerListener {
	/**
	 * Milliseconds that select waits, and also the idle gap after which a partly filled row is
	 * handed off.
	 */
	private static final int QUIET_TIME = 1000;
	/**
	 * Length in milliseconds of the window over which the message rate is measured before it is
	 * stored.
	 */
	private static final int MPS_INTERVAL = 5000;
	
	private final ProjectHandler handler;
	private final ByteBufferPool byteBufferPool = new ByteBufferPool();
	private final ThreadPoolExecutor executor = ThreadPoolExecutor.getInstance();
	/**
	 * Sender IP to open FileChannel. The map is also the monitor that fireScheduler locks while it
	 * closes and clears the entries.
	 */
	private final Map hmFileList = new HashMap();
	
	public Receiver(ProjectHandler handler) {
		this.handler = handler;
		// The pool and executor take their settings from this project before receive asks for
		// buffers or submits tasks.
		byteBufferPool.init(handler);
		executor.init(handler);
		
		//로그 파일 교체 시간: DAY는 매일 00:00:00, TIME은 매시 0분
		SyslogScheduler scheduler;
		if (handler.iSYSScheduleRule == ProjectHandler.DAY) {
			scheduler = new SyslogScheduler(handler, 0, 0, 0);
			scheduler.startDaily();
		} else {
			scheduler = new SyslogScheduler(handler, 0, 0);
			scheduler.startHour();
		}
		// Registering here is what makes each scheduled rotation reach fireScheduler.
		scheduler.addSchedulerListener(this);
	}
	
	/**
	 * Receives until the process ends. A row of buffers goes to the executor when it is full, or
	 * when no message came for QUIET_TIME and it holds at least one.
	 */
	public void receive() throws IOException {
		DatagramChannel channel = DatagramChannel.open();
		channel.socket().bind(new InetSocketAddress(handler.iSYSPort));
		// Non-blocking mode makes receive return null once no datagram is waiting, which ends the
		// inner drain loop.
		channel.configureBlocking(false);
		Selector selector = Selector.open();
		channel.register(selector, SelectionKey.OP_READ);
		
		ByteBuffer[] buffers = byteBufferPool.getBuffer();
		List arIP = new ArrayList();
		long lCount = 0;
		long lLastMPS = System.currentTimeMillis();
		
		while (true) {
			// Returns after a datagram arrives or after QUIT_TIME. The selected keys are cleared
			// because the channel is drained directly, not through its key.
			selector.select(QUIET_TIME);
			selector.selectedKeys().clear();
			
			SocketAddress address;
			boolean isReceived = false;
			// arIP.size() is both the number of buffers already filled and the index of the next
			// free one, so buffers[i] always pairs with arIP.get(i). A datagram larger than the
			// buffer's space is truncated by DatagramChannel.receive.
			while ((address = channel.receive(buffers[arIP.size()])) != null) {
				isReceived = true;
				lCount++;
				endLine(buffers[arIP.size()]);
				arIP.add(((InetSocketAddress)address).getAddress().getHostAddress());
				// Stops at a full row so the next receive cannot index past the buffer array.
				if (arIP.size() == buffers.length) break;
			}
			
			// Example: three datagrams arrive, then a second passes with none. On that pass
			// isReceived is false and arIP holds 3, so the three buffers are handed off.
			if (arIP.size() == buffers.length || (!isReceived && arIP.size() > 0)) {
				executor.execute(new UnitTask(byteBufferPool, buffers, this, arIP));
				// The task now owns the old row, so this loop takes fresh buffers and a fresh list
				// instead of reusing them.
				buffers = byteBufferPool.getBuffer();
				arIP = new ArrayList();
			}
			
			long lNow = System.currentTimeMillis();
			if (lNow - lLastMPS >= MPS_INTERVAL) {
				// Example: 12000 messages over 5000 ms gives 12000 * 1000 / 5000 = 2400 per
				// second.
				int iMPS = (int)(lCount * 1000 / (lNow - lLastMPS));
				ProjectListXmlParser parser = ProjectListXmlParser.getInstance();
				// 한 프로세스의 Receiver들이 같은 파일을 고치므로 차례로 한다.
				synchronized (parser) {
					parser.modifyMPS(handler.sName, iMPS);
				}
				// Counting restarts, so each stored rate covers only the last window.
				lCount = 0;
				lLastMPS = lNow;
			}
		}
	}
	
	/**
	 * A message that does not end in a newline gets one.
	 */
	private static void endLine(ByteBuffer buffer) {
		// A message that already ends in '\n' is left unchanged.
		if (buffer.position() > 0 && buffer.get(buffer.position() - 1) == '\n') return;
		
		if (buffer.hasRemaining()) {
			// Example: "<13>one" becomes "<13>one\n". An empty buffer also gets a single '\n'.
			buffer.put((byte)'\n');
		} else {
			// A completely full buffer has no room left, so its last byte is overwritten and that
			// byte of the message is lost.
			buffer.put(buffer.position() - 1, (byte)'\n');
		}
	}
	
	private String getProjectPath() {
		// Avoids a doubled separator when the save path already ends in '/'.
		if (handler.sSYSSavePath.endsWith("/")) {
			return handler.sSYSSavePath + handler.sName;
		}
		return handler.sSYSSavePath + "/" + handler.sName;
	}
	
	private String getCurrentFileName() {
		// The date is taken at call time with sDateFormat, so channels opened after a rotation get
		// the new date's name.
		return new SimpleDateFormat(handler.sDateFormat).format(new Date()) + "_" + handler.sName + ".log";
	}
	
	/**
	 * UnitTask calls this under the lock of getFileList().
	 */
	public FileChannel getFileChannel(Object ip) {
		FileChannel fc = (FileChannel)hmFileList.get(ip);
		if (fc != null) return fc;
		
		try {
			File dir = new File(getProjectPath(), ip.toString());
			// Creates the project folder and the per-IP folder if either is missing.
			dir.mkdirs();
			// Append mode lets a file reopened on the same date continue after its existing lines.
			fc = new FileOutputStream(new File(dir, getCurrentFileName()), true).getChannel();
			hmFileList.put(ip, fc);
		} catch (IOException e) {
			// On failure fc stays null and nothing is cached, so the next call for this IP tries
			// to open the file again.
			_LOG("[Receiver][getFileChannel] " + e.getMessage());
		}
		return fc;
	}
	
	public Map getFileList() {
		// Returns the live map, not a copy. Callers lock on it as fireScheduler does.
		return hmFileList;
	}
	
	/**
	 * On each rotation the open files are closed, so the next message opens the file of the new
	 * date, and the finished logs are compressed where the project says so.
	 */
	public void fireScheduler(SchedulerEvent se) {
		synchronized (hmFileList) {
			Iterator iter = hmFileList.values().iterator();
			while (iter.hasNext()) {
				try {
					((FileChannel)iter.next()).close();
				} catch (IOException e) {
					_LOG("[Receiver][fireScheduler] " + e.getMessage());
				}
			}
			hmFileList.clear();
		}
		
		// Compression runs after the lock is released, so writers wait only for the closing step.
		if (handler.isCompress) compress();
	}
	
	private void compress() {
		// Today's log is still being written, so it is skipped below.
		String sCurrent = getCurrentFileName();
		File[] arDir = new File(getProjectPath()).listFiles();
		// listFiles gives null when the project folder does not exist yet.
		if (arDir == null) return;
		
		for (int i = 0; i < arDir.length; i++) {
			// Null for plain files directly in the project folder; only the per-IP folders are
			// scanned.
			File[] arFile = arDir[i].listFiles();
			if (arFile == null) continue;
			
			for (int j = 0; j < arFile.length; j++) {
				String sName = arFile[j].getName();
				if (!sName.endsWith(".log") || sName.equals(sCurrent)) continue;
				
				InputStream in = null;
				OutputStream out = null;
				try {
					in = new FileInputStream(arFile[j]);
					if (handler.iCompressMode == ProjectHandler.GZ) {
						out = new GZIPOutputStream(new FileOutputStream(arFile[j].getPath() + ".gz"));
					} else {
						// Strips ".log" (4 characters): 20200101_sys.log becomes 20200101_sys.zip,
						// with one entry named after the log. The GZ branch instead writes
						// 20200101_sys.log.gz beside the log.
						String sZip = sName.substring(0, sName.length() - 4) + ".zip";
						ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(arDir[i], sZip)));
						out = zip;
						zip.putNextEntry(new ZipEntry(sName));
					}
					in.transferTo(out);
					in.close();
					out.close();
					
					// The source is deleted only after both streams have closed without an
					// exception.
					if (handler.isSourceLogDelete) arFile[j].delete();
				} catch (IOException e) {
					_LOG("[Receiver][compress] " + e.getMessage());
					// On failure the streams are closed quietly and the source log is kept.
					try { if (in != null) in.close(); if (out != null) out.close();
					} catch (IOException ie) {}
				}
			}
		}
	}
	
	public static void main(String[] args) throws IOException {
		ProjectListXmlParser parser = ProjectListXmlParser.getInstance();
		ProjectHandler handler;
		synchronized (parser) {
			// args[0] is the project name. The lookup holds the parser's lock, as the rate update
			// in receive does.
			handler = parser.find(args[0]);
		}
		
		// receive loops forever, so main returns only through an exception.
		new Receiver(handler).receive();
	}
	
	private static void _LOG(String message) {
		System.err.println(message);
	}
}
