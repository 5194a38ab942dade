/*
 * Runs the project-list parser against a list file and save folder that exist only for one test.
 * Each test adds, changes and deletes project rows through the shared parser instance, then reads
 * them back. It also checks the folders and log files the parser creates or reads under the save
 * path. The parser locates its file only through the static PATH, so setUp must point PATH at the
 * temporary folder before any parser call.
 */
package talnomex.logtrap.common;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectListXmlParserTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * One instance serves every test, so no state from an earlier test may live in it except what
	 * PATH selects.
	 */
	private final ProjectListXmlParser parser = ProjectListXmlParser.getInstance();
	private File save;

	@Before
	public void setUp() throws Exception {
		// The file named here does not exist yet, so the first call in each test meets a fresh,
		// missing list.
		ProjectListXmlParser.PATH = new File(tmp.getRoot(), "LTProjectList.xml").getPath();
		save = tmp.newFolder("save");
	}

	/**
	 * Both save paths point at the temporary save folder, so any project folder the parser makes
	 * or removes stays inside it.
	 */
	private ProjectHandler project(String name, int kind) {
		ProjectHandler handler = new ProjectHandler();
		handler.sUserID = "admin";
		handler.sUserPW = "1111";
		handler.sName = name;
		handler.iKind = kind;
		handler.sSYSSavePath = save.getPath();
		handler.sFTPSavePath = save.getPath();
		return handler;
	}

	@Test
	public void firstProjectOnAFreshFolderCreatesTheListAndItsFolder() {
		ProjectHandler handler = project("p1", 0);
		handler.isSourceLogDelete = true;
		// Appending to a missing list must create the file, the user row built from this handler,
		// and save/p1.
		parser.appendProjectXml(handler);
		assertTrue(parser.find("p1").isSourceLogDelete);
		assertEquals("1111", parser.getUser().get("pw"));
		assertEquals(Arrays.asList("p1"), parser.getProjectList());
		assertTrue(new File(save, "p1").isDirectory());
	}

	@Test
	public void userRowRoundTrip() {
		// The property is set only around the first read of a fresh list, and the test expects its
		// value as the password. It is cleared at once so it cannot reach later tests.
		System.setProperty("logtrap.password", "first");
		Map user = parser.getUser();
		System.clearProperty("logtrap.password");
		assertEquals("first", user.get("pw"));
		assertEquals("admin", user.get("id"));
		assertEquals("1.0", parser.getVersion());
		assertTrue(parser.modifyPasswd("secret"));
		assertTrue(parser.modifyID("root"));
		assertEquals("root", parser.getUser().get("id"));
		assertEquals("secret", parser.getUser().get("pw"));
		// Recreating the list resets the user row: the id goes back to "admin" even though it was
		// changed to "root" above.
		parser.createEmptyXml("2.0");
		assertEquals("2.0", parser.getVersion());
		assertEquals("admin", parser.getUser().get("id"));
	}

	@Test
	public void modifyIdReadsTheFileItChanges() throws Exception {
		parser.appendProjectXml(project("p1", 0));
		String sOther = new File(tmp.getRoot(), "other.xml").getPath();
		// The copy is taken after p1 only. The original then gains p2, and modifyID on the copy
		// must leave it with p1 alone, so the parser must read the file PATH now names.
		Files.copy(new File(ProjectListXmlParser.PATH).toPath(), new File(sOther).toPath());
		parser.appendProjectXml(project("p2", 0));
		ProjectListXmlParser.PATH = sOther;
		assertTrue(parser.modifyID("root"));
		assertEquals(Arrays.asList("p1"), parser.getProjectList());
		assertEquals("root", parser.getUser().get("id"));
	}

	@Test
	public void projectRowsRoundTrip() {
		parser.createXml(project("p1", 0));
		ProjectHandler handler = project("f1", 1);
		handler.sFTPServer = "127.0.0.1";
		handler.iScheduleTime = 7;
		parser.appendProjectXml(handler);
		handler.iFTPPort = 2121;
		handler.isDir = true;
		// The change keeps iScheduleTime 7 from the append while storing the new port and
		// directory flag.
		parser.modifyProjectXml("f1", handler);
		ProjectHandler found = parser.find("f1");
		assertEquals(2121, found.iFTPPort);
		assertTrue(found.isDir);
		assertEquals(7, found.iScheduleTime);

		parser.modifyMPS("p1", 42);
		assertEquals(42, parser.find("p1").iMPS);
		// Starting a project must set isRun and also reset its iMPS from 42 to 0.
		parser.changeRun(new java.util.ArrayList(Arrays.asList("p1")), true);
		assertTrue(parser.find("p1").isRun);
		assertEquals(0, parser.find("p1").iMPS);

		parser.deleteProject(parser.find("p1"));
		assertEquals(Arrays.asList("f1"), parser.getProjectList());
		// Deleting the row also removes the project's folder under the save path.
		assertFalse(new File(save, "p1").exists());
	}

	@Test
	public void deleteProjectNeverLeavesTheSavePath() throws Exception {
		File victim = tmp.newFolder("victim");
		new File(victim, "keep.log").createNewFile();
		// "../victim" resolves from save to its sibling folder victim, so a delete that joined the
		// name to the save path would reach a folder outside it.
		parser.appendProjectXml(project("../victim", 0));
		parser.deleteProject(parser.find("../victim"));
		assertTrue(parser.getProjectList().isEmpty());
		assertTrue(new File(victim, "keep.log").exists());
	}

	@Test
	public void readingByKindWithFilesAndTraffic() throws Exception {
		parser.appendProjectXml(project("p1", 0));
		parser.appendProjectXml(project("p2", 0));
		parser.appendProjectXml(project("f1", 1));
		parser.modifyMPS("p1", 30);
		parser.modifyMPS("p2", 70);
		parser.modifyMPS("f1", 900);

		assertEquals("[p1, p2]", parser.parse(0).keySet().toString());
		assertEquals("[f1]", parser.parse(1).keySet().toString());
		// f1 was appended last but is expected first, so the test relies on the map's key order,
		// not the order of appending.
		assertEquals("[f1, p1, p2]", parser.parse().keySet().toString());
		Map hmMPS = parser.getMPS(0);
		// Only kind 0 counts: the maximum is p2's 70, not f1's 900, and all values come back as
		// strings.
		assertEquals("70", hmMPS.get("max"));
		assertEquals("30", hmMPS.get("p1"));
		assertNull(hmMPS.get("f1"));

		File sender = new File(save, "p1/127.0.0.1");
		sender.mkdirs();
		// A kind-0 project's current file sits in a sender folder, here named by an address, under
		// the project folder. Its name is today's yyyyMMdd plus "_" and the project name.
		String sLog = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_p1.log";
		Files.write(new File(sender, sLog).toPath(), "hello\n".getBytes());
		FileHandler fHandler = (FileHandler)((ProjectHandler)parser.parse(0).get("p1")).hmFiles.get("127.0.0.1");
		assertEquals(sLog, fHandler.sFile);
		// "hello\n" is 6 bytes.
		assertEquals(6, fHandler.lSize);

		Files.write(new File(save, "f1/old.log").toPath(), "abc".getBytes());
		ProjectHandler f1 = parser.find("f1");
		assertEquals("{old.log=3}", parser.getSubFiles(f1).toString());
	}

	@Test
	public void ftpFileNameStepsBackAcrossMidnightAndMonthEnd() {
		Calendar now = Calendar.getInstance();
		ProjectHandler handler = project("f1", 1);
		// Stepping back the current hour plus 3 always crosses midnight. At 14:xx it steps back 17
		// hours to 21:xx the day before.
		int iHours = now.get(Calendar.HOUR_OF_DAY) + 3;
		handler.sFileNameFormat = "{hour-" + iHours + "}{yy}{mm}{dd}{hh}.log";
		parser.appendProjectXml(handler);
		Calendar past = (Calendar)now.clone();
		past.add(Calendar.HOUR_OF_DAY, -iHours);
		assertEquals(new SimpleDateFormat("yyMMddHH").format(past.getTime()) + ".log", ((ProjectHandler)parser.parse(1).get("f1")).sCurrentFileName);

		// Stepping back the day of the month plus 1 always crosses into the previous month. On the
		// 5th it steps back 6 days, to the last day but one of that month.
		int iDays = now.get(Calendar.DAY_OF_MONTH) + 1;
		handler.sFileNameFormat = "{day-" + iDays + "}{yy}{mm}{dd}.log";
		parser.modifyProjectXml("f1", handler);
		past = (Calendar)now.clone();
		past.add(Calendar.DATE, -iDays);
		assertEquals(new SimpleDateFormat("yyMMdd").format(past.getTime()) + ".log", ((ProjectHandler)parser.parse(1).get("f1")).sCurrentFileName);
	}
}
