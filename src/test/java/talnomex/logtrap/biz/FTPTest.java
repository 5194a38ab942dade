/*
 * Drives the FTP client against a FakeFtpServer built on either a Unix or a Windows fake file
 * system. It checks connect and login return codes, uploads and downloads with their progress
 * events, the listing readers, folder and delete calls, and main. startServer is also used by
 * FTPSchedulerTest. Each test that starts a server leaves it in the field so stop can shut it down
 * afterwards.
 */
package talnomex.logtrap.biz;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.mockftpserver.fake.filesystem.WindowsFakeFileSystem;

import talnomex.logtrap.event.ProgressEvent;

public class FTPTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private FakeFtpServer server;

	/** An embedded server on loopback with a "home" folder holding 20261217.zip (1024 bytes) and the folder logs. */
	static FakeFtpServer startServer(boolean isWindows, String home) throws Exception {
		FileSystem fs = isWindows ? new WindowsFakeFileSystem() : new UnixFakeFileSystem();
		// IIS lists "12-17-26  11:22AM                 1024 name": one space before the name
		if (isWindows) ((WindowsFakeFileSystem)fs).setDirectoryListingFormatter(e -> String.format("%tm-%<td-%<ty  %<tI:%<tM%<Tp %20s %s",
				e.getLastModified(), e.isDirectory() ? "<DIR>         " : String.valueOf(e.getSize()), e.getName()));
		// The home folder, a "logs" subfolder and a file of 1024 zero characters, so the listing
		// holds one folder and one file of known size.
		fs.add(new DirectoryEntry(home));
		fs.add(new DirectoryEntry(home + (isWindows ? "\\logs" : "/logs")));
		fs.add(new FileEntry(home + (isWindows ? "\\20261217.zip" : "/20261217.zip"), new String(new char[1024])));
		FakeFtpServer server = new FakeFtpServer();
		// Port 0 lets the server take any free port. Callers read it back with
		// getServerControlPort.
		server.setServerControlPort(0);
		server.setFileSystem(fs);
		// The SYST reply differs between the two file systems, as a real server of each kind would
		// answer.
		server.setSystemName(isWindows ? "Windows_NT" : "UNIX Type: L8");
		server.addUserAccount(new UserAccount("user", "pw", home));
		server.start();
		while (!server.isStarted()) Thread.sleep(10);
		return server;
	}

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	private FTP login(boolean isWindows, String home) throws Exception {
		server = startServer(isWindows, home);
		FTP ftp = new FTP(0);
		ftp.connect("127.0.0.1", server.getServerControlPort());
		// A successful login is expected to return 1.
		assertEquals(1, ftp.loginServer("user", "pw"));
		return ftp;
	}

	@Test
	public void uploadThenDownloadOverALongerFileWithProgress() throws Exception {
		FTP ftp = login(false, "/data");
		byte[] data = new byte[10000];
		// A fixed seed makes the 10000 bytes the same on every run.
		new Random(7).nextBytes(data);
		File up = tmp.newFolder("up");
		Files.write(new File(up, "backup.bin").toPath(), data);
		List<Long> progress = new ArrayList<Long>();
		ftp.addProgressListener((e, value, path) -> { if (e.getKind() == ProgressEvent.PROGRESS) progress.add(value); });

		// Upload returns 0 on success, and the last PROGRESS value must equal the full size.
		assertEquals(0, ftp.uploadFile(up.getPath() + File.separator, "backup.bin"));
		assertEquals(Long.valueOf(10000), progress.get(progress.size() - 1));
		assertEquals(10000, ((FileEntry)server.getFileSystem().getEntry("/data/backup.bin")).getSize());

		File down = tmp.newFolder("down");
		// A longer local file already exists, so the download must replace it completely rather
		// than leave trailing bytes.
		Files.write(new File(down, "backup.bin").toPath(), new byte[20000]);
		progress.clear();
		assertEquals(0, ftp.downloadFile(down.getPath(), "backup.bin"));
		assertArrayEquals(data, Files.readAllBytes(new File(down, "backup.bin").toPath()));
		assertEquals(Long.valueOf(10000), progress.get(progress.size() - 1));
		Files.write(new File(down, "missing.bin").toPath(), "kept".getBytes());
		// A failed download returns -1 and must leave the existing local file untouched.
		assertEquals(-1, ftp.downloadFile(down.getPath(), "missing.bin"));
		assertEquals("kept", new String(Files.readAllBytes(new File(down, "missing.bin").toPath())));
		assertEquals(0, ftp.disConnect());
	}

	@Test
	public void refusedConnectAndLoginReturnMinusOne() throws Exception {
		FTP ftp = new FTP(1);
		List<String> messages = new ArrayList<String>();
		ftp.addProgressListener((e, value, text) -> messages.add(text));
		// The port comes from a socket already closed, so nothing listens there and the connect is
		// refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertEquals(-1, ftp.connect("127.0.0.1", closed.getLocalPort()));
		// A refused connect is expected to send no progress messages.
		assertEquals(new ArrayList<String>(), messages);
		server = startServer(false, "/data");
		assertEquals(1, ftp.connect("127.0.0.1", server.getServerControlPort()));
		assertEquals(-1, ftp.loginServer("user", "wrong"));
	}

	/** The four listing readers on the server's listing; returns the file's date. */
	private static String assertListingReaders(FTP ftp) {
		// The "2026" filter matches the file, and the logs folder is not returned among file
		// names.
		assertEquals(Arrays.asList("20261217.zip"), ftp.getFileNameList("2026"));
		assertEquals(Arrays.asList("logs"), ftp.getDirectoryList());
		Vector lines = ftp.listFiles();
		assertEquals("1024", ftp.getFileChoice(lines, "20261217.zip", FTP.FTP_SIZE));
		String date = ftp.getFileChoice(lines, "20261217.zip", FTP.FTP_DATE);
		// Both entries were created together, so their date texts are expected to match.
		assertEquals(date, ftp.getDirectoryChoice(lines, "logs", FTP.FTP_DATE));
		return date;
	}

	@Test
	public void unixListingReaders() throws Exception {
		FTP ftp = login(false, "/data");
		// A Unix listing date has three space-separated fields, and a folder's size column reads
		// "0".
		assertEquals(3, assertListingReaders(ftp).split(" ").length);
		assertEquals("0", ftp.getDirectoryChoice(ftp.listFiles(), "logs", FTP.FTP_SIZE));
	}

	@Test
	public void windowsListingReaders() throws Exception {
		String date = assertListingReaders(login(true, "c:\\data"));
		// The Windows listing date looks like 12-17-26 11:22AM.
		assertTrue(date, date.matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d[AP]M"));
	}

	@Test
	public void folderAndDeleteCalls() throws Exception {
		FTP ftp = login(false, "/data");
		FileSystem fs = server.getFileSystem();
		ftp.makeDir("new");
		assertTrue(fs.isDirectory("/data/new"));
		ftp.renameDir("new", "old");
		assertTrue(fs.isDirectory("/data/old"));
		// changeDirectory returns 1 on success and -1 for a folder that does not exist.
		assertEquals(1, ftp.changeDirectory("old"));
		assertEquals("/data/old", ftp.currentDir());
		assertEquals(-1, ftp.changeDirectory("/nowhere"));
		ftp.changeDirectory("/data");
		ftp.rmDir("old");
		assertFalse(fs.exists("/data/old"));
		// An empty name must be accepted without an exception before the real delete.
		ftp.delete("");
		ftp.delete("20261217.zip");
		assertFalse(fs.exists("/data/20261217.zip"));
	}

	@Test
	public void mainPrintsPwdAndListing() throws Exception {
		server = startServer(false, "/data");
		// main reads its host, port, user and password from these system properties.
		System.setProperty("ftp.host", "127.0.0.1");
		System.setProperty("ftp.port", String.valueOf(server.getServerControlPort()));
		System.setProperty("ftp.user", "user");
		System.setProperty("ftp.password", "pw");
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			FTP.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(bytes.toString(), bytes.toString().contains("ftp.pwd() : /data"));
		assertTrue(bytes.toString(), bytes.toString().contains("20261217.zip"));
	}
}
