/*
 * Tests the syslog path end to end. LogTrapDaemon is started from a project list in a temporary
 * folder, receives UDP from two loopback addresses, and must write each sender's lines into its
 * own dated file and record sizes and the message rate. The rotation tests call
 * Receiver.fireScheduler directly and check the zip and gzip archives it makes from an old log.
 * sToday is the file name the test expects for today.
 */
package talnomex.logtrap.biz;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import talnomex.logtrap.common.FileHandler;
import talnomex.logtrap.common.ProjectHandler;
import talnomex.logtrap.common.ProjectListXmlParser;

public class ReceiverTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ProjectHandler handler = new ProjectHandler();
	private String sToday;

	@Before
	public void setUp() {
		// Every test gets its own project list, so no state carries over between tests or from a
		// real installation.
		ProjectListXmlParser.PATH = new File(tmp.getRoot(), "LTProjectList.xml").getPath();
		handler.sName = "sys";
		handler.sUserID = "admin";
		handler.sUserPW = "1111";
		handler.sSYSSavePath = tmp.getRoot().getPath();
		sToday = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_sys.log";
	}

	private static void send(String sFrom, int port, String... messages) throws Exception {
		// Binding the given source address makes the receiver see that sender IP.
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(sFrom, 0));
		for (String message : messages) {
			byte[] data = message.getBytes();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
		}
		socket.close();
	}

	private static String waitFor(File file, String expected) throws Exception {
		String text = "";
		// Polls for up to 10 seconds (100 × 100 ms) and returns the last text read, so a failed
		// assertion shows what was written.
		for (int i = 0; i < 100 && !text.equals(expected); i++) {
			Thread.sleep(100);
			if (file.exists()) text = new String(Files.readAllBytes(file.toPath()));
		}
		return text;
	}

	@Test
	public void daemonWritesEachSendersMessagesALineInItsOwnFile() throws Exception {
		// A free port is found by binding and then releasing it before the daemon binds it.
		DatagramSocket free = new DatagramSocket(0);
		handler.iSYSPort = free.getLocalPort();
		handler.iMemStick = 10;
		free.close();
		ProjectListXmlParser.getInstance().appendProjectXml(handler);
		LogTrapDaemon.main(new String[0]);
		Thread.sleep(500);

		// "<13>one" must gain a newline, while "<13>two\n" already ends with one and is kept as
		// is.
		send("127.0.0.1", handler.iSYSPort, "<13>one", "<13>two\n");
		send("127.0.0.2", handler.iSYSPort, "<13>three");
		// fewer messages than a row: written after the quiet time
		assertEquals("<13>one\n<13>two\n", waitFor(new File(tmp.getRoot(), "sys/127.0.0.1/" + sToday), "<13>one\n<13>two\n"));
		assertEquals("<13>three\n", waitFor(new File(tmp.getRoot(), "sys/127.0.0.2/" + sToday), "<13>three\n"));
		ProjectHandler parsed = (ProjectHandler)ProjectListXmlParser.getInstance().parse(0).get("sys");
		// 16 is the byte length of "<13>one\n<13>two\n", 8 + 8.
		assertEquals(16, ((FileHandler)parsed.hmFiles.get("127.0.0.1")).lSize);

		String[] messages = new String[60];
		Arrays.fill(messages, "<13>flow");
		send("127.0.0.1", handler.iSYSPort, messages);
		String sMPS = "0";
		// Polls for up to 8 seconds until a nonzero rate has been stored for "sys".
		for (int i = 0; i < 80 && sMPS.equals("0"); i++) {
			Thread.sleep(100);
			sMPS = String.valueOf(ProjectListXmlParser.getInstance().getMPS(0).get("sys"));
		}
		assertNotEquals("0", sMPS);
		// 60 messages fill six rows of 10
		String sAll = "<13>one\n<13>two\n" + "<13>flow\n".repeat(60);
		assertEquals(sAll, waitFor(new File(tmp.getRoot(), "sys/127.0.0.1/" + sToday), sAll));
	}

	/** A finished log and today's log in one sender folder; one rotation event. */
	private File rotate(int iMode, boolean isDelete) throws Exception {
		handler.iCompressMode = iMode;
		handler.isSourceLogDelete = isDelete;
		File sender = new File(tmp.getRoot(), "sys/127.0.0.1");
		sender.mkdirs();
		Files.write(new File(sender, "20200101_sys.log").toPath(), "old line\n".getBytes());
		Receiver receiver = new Receiver(handler);
		FileChannel fc = receiver.getFileChannel("127.0.0.1");
		// A null event is passed; only the closing and compressing steps are checked.
		receiver.fireScheduler(null);
		assertFalse(fc.isOpen());
		assertTrue(receiver.getFileList().isEmpty());
		return sender;
	}

	@Test
	public void rotationZipsFinishedLogsAndDeletesThem() throws Exception {
		File sender = rotate(ProjectHandler.ZIP, true);
		// With deletion on, only the zip and today's log remain in the sender folder.
		assertEquals("[20200101_sys.zip, " + sToday + "]", new TreeSet(Arrays.asList(sender.list())).toString());
		ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(sender, "20200101_sys.zip")));
		assertEquals("20200101_sys.log", zip.getNextEntry().getName());
		assertEquals("old line\n", new String(zip.readAllBytes()));
		zip.close();
	}

	@Test
	public void rotationGzipsFinishedLogsAndKeepsThem() throws Exception {
		File sender = rotate(ProjectHandler.GZ, false);
		// With deletion off, the source log stays next to its .gz copy.
		assertEquals("[20200101_sys.log, 20200101_sys.log.gz, " + sToday + "]", new TreeSet(Arrays.asList(sender.list())).toString());
		InputStream gz = new GZIPInputStream(new FileInputStream(new File(sender, "20200101_sys.log.gz")));
		assertEquals("old line\n", new String(gz.readAllBytes()));
		gz.close();
	}
}
