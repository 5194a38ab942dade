/*
 * Tests FTPScheduler.download and SyslogScheduler against embedded mockftpserver servers. setUp
 * starts a FakeFtpServer through FTPTest.startServer with home /data, counts QUIT commands, and
 * points the handler at it, with downloads saved under the temporary folder. Remote names are
 * built from the current clock one or more hours or days back, so they match the names the
 * schedulers look up. download() runs a download with console output captured so that printed
 * messages can be checked.
 */
package talnomex.logtrap.biz;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.core.command.Command;
import org.mockftpserver.core.command.CommandNames;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.fake.command.QuitCommandHandler;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.stub.StubFtpServer;
import org.mockftpserver.stub.command.NlstCommandHandler;
import org.mockftpserver.stub.command.RetrCommandHandler;

import talnomex.logtrap.common.ProjectHandler;
import talnomex.logtrap.common.ProjectListXmlParser;
import talnomex.logtrap.event.SchedulerListener;

public class FTPSchedulerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private FakeFtpServer server;
	private ProjectHandler handler = new ProjectHandler();
	/**
	 * Counts sessions ended with QUIT. assertClosed expects exactly one per test.
	 */
	private final AtomicInteger iQuit = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		server = FTPTest.startServer(false, "/data");
		server.setCommandHandler(CommandNames.QUIT, new QuitCommandHandler() {
			// Counts the command, then delegates so the server still replies and closes the
			// session.
			protected void handle(Command command, Session session) {
				iQuit.incrementAndGet();
				super.handle(command, session);
			}
		});
		handler.sName = "ftp1";
		handler.iKind = 1;
		handler.sFTPServer = "127.0.0.1";
		// The server picks a free control port when it starts, so it is read back here.
		handler.iFTPPort = server.getServerControlPort();
		handler.sID = "user";
		handler.sPW = "pw";
		handler.sFTPSavePath = tmp.getRoot().getPath();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The name n hours (or days) back, in the given format. */
	private static String back(int field, int n, String format) {
		// Example: at 10:30 with HOUR_OF_DAY, 1 and "yyMMddHH" this gives hour 09 of today.
		// Calendar.add carries across day, month and year ends.
		Calendar calendar = Calendar.getInstance();
		calendar.add(field, -n);
		return new SimpleDateFormat(format).format(calendar.getTime());
	}

	private void serve(String path, String text) {
		server.getFileSystem().add(new FileEntry(path, text));
	}

	/** Runs download() and returns what it printed. */
	private String download() {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Both streams go into one buffer and are restored in finally, even if download throws.
		System.setOut(new PrintStream(bytes, true));
		System.setErr(new PrintStream(bytes, true));
		try {
			new FTPScheduler(handler, 0, 0).download();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return bytes.toString();
	}

	private String saved(String name) throws Exception {
		// The scheduler is expected to save into a folder named after the project under
		// sFTPSavePath.
		return new String(Files.readAllBytes(new File(tmp.getRoot(), "ftp1/" + name).toPath()));
	}

	@Test
	public void passiveBinaryFromTheRemoteFolder() throws Exception {
		// With no name format set, the test expects the previous hour's yyMMddHH.log. Binary mode
		// must keep the CRLFs unchanged.
		String name = back(Calendar.HOUR_OF_DAY, 1, "yyMMddHH") + ".log";
		serve("/data/logs/" + name, "a\r\nb\r\n");
		handler.sRemoteDir = "/logs";
		handler.iConnectMode = ProjectHandler.PASIVE_MODE;
		handler.iFileType = ProjectHandler.BINARY;
		download();
		assertEquals("a\r\nb\r\n", saved(name));
		assertClosed();
	}

	/** Each run ends its session with QUIT. */
	private void assertClosed() {
		assertEquals(1, iQuit.get());
	}

	@Test
	public void weeklyAlarmsNotifyAndDownload() throws Exception {
		String name = back(Calendar.HOUR_OF_DAY, 1, "yyMMddHH") + ".log";
		serve("/data/" + name, "weekly");
		Calendar at = Calendar.getInstance();
		// The alarm is two seconds ahead, split into weekday and time, so both schedulers fire
		// within the 5-second latch wait.
		at.add(Calendar.SECOND, 2);
		int iWeek = at.get(Calendar.DAY_OF_WEEK), iHour = at.get(Calendar.HOUR_OF_DAY);
		int iMinute = at.get(Calendar.MINUTE), iSecond = at.get(Calendar.SECOND);
		CountDownLatch latch = new CountDownLatch(1);
		SyslogScheduler syslog = new SyslogScheduler(handler, iWeek, iHour, iMinute, iSecond);
		syslog.addSchedulerListener((SchedulerListener) event -> latch.countDown());
		syslog.startWeek();
		FTPScheduler ftp = new FTPScheduler(handler, iWeek, iHour, iMinute, iSecond);
		ftp.startWeek();
		try {
			assertTrue(latch.await(5, TimeUnit.SECONDS));
			// Polls for up to 5 seconds (500 × 10 ms) until the download session has sent QUIT,
			// before the saved file is read.
			for (int i = 0; i < 500 && iQuit.get() == 0; i++) Thread.sleep(10);
			assertEquals("weekly", saved(name));
		} finally {
			// Both schedulers are stopped in finally so their timers do not outlive the test.
			syslog.stop();
			ftp.stop();
		}
	}

	@Test
	public void activeAsciiWithTheContainFilter() throws Exception {
		String name = back(Calendar.HOUR_OF_DAY, 1, "yyMMddHH") + ".log";
		serve("/data/web_" + name, "a\r\nb\r\n");
		serve("/data/db_" + name, "db");
		handler.sContainFileName = "web";
		handler.iConnectMode = ProjectHandler.ACTIVE_MODE;
		handler.iFileType = ProjectHandler.ASCII;
		download();
		// ASCII mode turns CRLF into LF, and only the name containing "web" is fetched, so the
		// folder holds one file.
		assertEquals("a\nb\n", saved("web_" + name));
		assertEquals(Arrays.asList("web_" + name), Arrays.asList(new File(tmp.getRoot(), "ftp1").list()));
	}

	@Test
	public void isDirEntersTheDaysSubfolder() throws Exception {
		// The folder is named for the date one hour back, so near midnight it is yesterday's
		// folder, matching the file inside it.
		String day = back(Calendar.HOUR_OF_DAY, 1, "yyMMdd");
		String name = back(Calendar.HOUR_OF_DAY, 1, "yyMMddHH") + ".log";
		server.getFileSystem().add(new DirectoryEntry("/data/" + day));
		serve("/data/" + day + "/" + name, "in folder");
		handler.isDir = true;
		download();
		assertEquals("in folder", saved(name));
	}

	@Test
	public void hourAndDayStepBackAcrossMidnightAndMonthEnd() throws Exception {
		// Going back the current hour plus 3 always crosses midnight. At 01:xx, for example, 4
		// hours back is 21:xx the previous day.
		int iHours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 3;
		String name = back(Calendar.HOUR_OF_DAY, iHours, "yyMMddHH") + ".log";
		serve("/data/" + name, "hours");
		handler.sFileNameFormat = "{hour-" + iHours + "}{yyyy}{mm}{dd}{hh}.log";
		download();
		assertEquals("hours", saved(name));

		// Going back the day of the month plus 1 always lands in the previous month. On the 5th,
		// for example, 6 days back is last month's second-to-last day.
		int iDays = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1;
		name = back(Calendar.DATE, iDays, "yyMMdd") + ".log";
		serve("/data/" + name, "days");
		handler.sFileNameFormat = "{day-" + iDays + "}{yyyy}{mm}{dd}.log";
		download();
		assertEquals("days", saved(name));
	}

	@Test
	public void aListedNameThatClimbsOutIsNeverWritten() throws Exception {
		String name = back(Calendar.HOUR_OF_DAY, 1, "yyMMddHH") + ".log";
		StubFtpServer stub = new StubFtpServer();
		stub.setServerControlPort(0);
		NlstCommandHandler nlst = new NlstCommandHandler();
		// The listing offers a name prefixed with "../" and the plain name, and every RETR returns
		// the same payload.
		nlst.setDirectoryListing("../" + name + "\r\n" + name);
		stub.setCommandHandler(CommandNames.NLST, nlst);
		stub.setCommandHandler(CommandNames.RETR, new RetrCommandHandler("payload"));
		stub.start();
		while (!stub.isStarted()) Thread.sleep(10);
		handler.iFTPPort = stub.getServerControlPort();
		handler.iConnectMode = ProjectHandler.PASIVE_MODE;
		try {
			download();
		} finally {
			stub.stop();
		}
		assertEquals("payload", saved(name));
		// Nothing may be written outside the project's save folder, here the temporary root.
		assertFalse(new File(tmp.getRoot(), name).exists());
	}

	@Test
	public void notFoundAndRefusedLoginArePrinted() {
		// First no matching file exists, then the password is refused, then the host name is under
		// the reserved .invalid domain and cannot resolve.
		assertTrue(download().contains("파일이 서버에 존재하지 않습니다."));
		handler.sPW = "wrong";
		assertTrue(download().contains("서버에 연결이 안되었습니다."));
		handler.sFTPServer = "no-such-host.invalid";
		assertTrue(download().contains("서버에 연결이 안되었습니다."));
	}

	@Test
	public void syslogSchedulerFetchesEachPatternsExactName() throws Exception {
		// The project list lives in the temporary folder, and the project is appended so the
		// scheduler can find "ftp1" by name.
		ProjectListXmlParser.PATH = new File(tmp.getRoot(), "LTProjectList.xml").getPath();
		handler.sUserID = "admin";
		handler.sUserPW = "1111";
		ProjectListXmlParser.getInstance().appendProjectXml(handler);
		int iDays = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1;
		int iHours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 3;
		// The web pattern uses {yyyy} and the db pattern {yy}, so the expected names use four- and
		// two-digit years respectively.
		String web = "web_" + back(Calendar.DATE, iDays, "yyyyMMdd") + ".log";
		String db = "db_" + back(Calendar.HOUR_OF_DAY, iHours, "yyMMddHH") + ".log";
		serve("/data/" + web, "web");
		serve("/data/" + db, "db");
		// This name contains the db name, and it must not be fetched because only exact names are.
		serve("/data/x" + db, "other");

		SyslogScheduler scheduler = new SyslogScheduler(handler, 0, 0);
		scheduler.setData("ftp1", "127.0.0.1", new Object[] {"web_{date-" + iDays + "}{yyyy}{mm}{dd}.log", "db_{hour-" + iHours + "}{yy}{mm}{dd}{hh}.log"});
		scheduler.download();
		// Files fetched this way land directly in the temporary root, not in the project
		// subfolder.
		assertEquals("web", new String(Files.readAllBytes(new File(tmp.getRoot(), web).toPath())));
		assertEquals("db", new String(Files.readAllBytes(new File(tmp.getRoot(), db).toPath())));
		assertFalse(new File(tmp.getRoot(), "x" + db).exists());
		assertClosed();
	}
}
