/*
 * Draws the traffic chart for a list of two syslog projects and one FTP project into an image,
 * then measures the blue bars. There must be one bar per kind-0 project, with heights scaled to
 * the largest kind-0 value.
 */
package talnomex.logtrap.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import talnomex.logtrap.common.ProjectHandler;
import talnomex.logtrap.common.ProjectListXmlParser;

public class DrawTrafficeTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** The blue bar's height at the middle of the i-th of count columns. */
	private static int barHeight(BufferedImage image, int i, int count) {
		// With a width of 200 and count 2, each column is 100 wide, so x is 50 for column 0 and
		// 150 for column 1. Only exact pure-blue pixels are counted.
		int x = image.getWidth() / count * i + image.getWidth() / count / 2, height = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			if (image.getRGB(x, y) == Color.BLUE.getRGB()) height++;
		}
		return height;
	}

	@Test
	public void drawsOneBarPerSyslogProjectScaledToMax() throws Exception {
		ProjectListXmlParser parser = ProjectListXmlParser.getInstance();
		ProjectListXmlParser.PATH = new File(tmp.getRoot(), "LTProjectList.xml").getPath();
		ProjectHandler handler = new ProjectHandler();
		handler.sUserID = "admin";
		handler.sUserPW = "1111";
		handler.sSYSSavePath = tmp.getRoot().getPath();
		handler.sFTPSavePath = tmp.getRoot().getPath();
		// One handler is reused and appended three times with different names and kinds.
		for (String name : new String[] {"a", "b", "ftp"}) {
			handler.sName = name;
			handler.iKind = name.equals("ftp") ? 1 : 0;
			parser.appendProjectXml(handler);
		}
		parser.modifyMPS("a", 50);
		parser.modifyMPS("b", 100);
		// The FTP project's 500 would be the maximum if it counted, so the expected heights also
		// show that it is left out.
		parser.modifyMPS("ftp", 500);

		DrawTraffice draw = new DrawTraffice();
		draw.setSize(200, 220);
		draw.readTraffic();
		// The image matches setSize, so the drawn coordinates fall inside it.
		BufferedImage image = new BufferedImage(200, 220, BufferedImage.TYPE_INT_RGB);
		draw.paint(image.getGraphics());

		// b has the maximum of 100 and gets 180 of 220 pixels; a at 50 gets half, 90.
		assertEquals(90, barHeight(image, 0, 2));
		assertEquals(180, barHeight(image, 1, 2));
	}
}
