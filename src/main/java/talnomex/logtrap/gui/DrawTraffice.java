/*
 * Shows an AWT window with one blue bar per syslog project, sized by its messages per second
 * relative to the "max" entry. startDraw builds the frame, loads the rates once and starts a
 * thread that reloads them every INTERVAL ms and repaints. paint reads whichever map hmTraffic
 * refers to at that moment. Closing the window clears isRun, so the loop ends after its current
 * sleep.
 */
package talnomex.logtrap.gui;

import talnomex.logtrap.common.ProjectHandler;
import talnomex.logtrap.common.ProjectListXmlParser;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A window of one bar per syslog project: its messages per second, scaled to the largest.
 * The list is read again every few seconds; closing the window ends it.
 */
public class DrawTraffice extends Canvas implements Runnable
{
	private static final int INTERVAL = 3000;
	
	/**
	 * Starts empty, so paint draws nothing until the first successful read.
	 */
	private Map hmTraffic = new TreeMap();
	private boolean isRun = false;
	private Frame frame;
	
	public void startDraw()
	{
		frame = new Frame("LogTrap Traffic");
		frame.add(this);
		frame.setSize(480, 320);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				isRun = false;
				frame.dispose();
			}
		});
		
		readTraffic();
		frame.setVisible(true);
		isRun = true;
		new Thread(this).start();
	}
	
	public void run()
	{
		while (isRun)
		{
			try
			{
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) { return; }
			
			readTraffic();
			repaint();
		}
	}
	
	/**
	 * getMPS(ProjectHandler.SYSLOGD): each syslog project's messages per second, and "max".
	 */
	public void readTraffic()
	{
		Map hmMPS = ProjectListXmlParser.getInstance().getMPS(ProjectHandler.SYSLOGD);
		// A null result keeps the previous rates on screen.
		if (hmMPS != null) hmTraffic = hmMPS;
	}
	
	public void paint(Graphics g)
	{
		// The reference is read once, so a concurrent swap by readTraffic cannot mix two maps
		// within one paint.
		Map hmTmp = hmTraffic;
		// "max" is not a project, so it is left out of the bar count and the width split.
		int iCount = hmTmp.containsKey("max") ? hmTmp.size() - 1 : hmTmp.size();
		if (iCount == 0) return;
		
		int max = hmTmp.containsKey("max") ? Integer.parseInt(hmTmp.get("max").toString()) : 0;
		int iWidth = getWidth() / iCount;
		int iBottom = getHeight() - 20;
		int x = 0;
		
		Iterator iter = hmTmp.keySet().iterator();
		while (iter.hasNext())
		{
			String sName = iter.next().toString();
			if (sName.equals("max")) continue;
			
			int iMPS = Integer.parseInt(hmTmp.get(sName).toString());
			// Example: iBottom 280, iMPS 50 and max 200 give 260 * 50 / 200 = 65 pixels. A max of
			// 0 gives every bar a height of 0.
			int iHeight = max == 0 ? 0 : (iBottom - 20) * iMPS / max;
			
			g.setColor(Color.BLUE);
			g.fillRect(x + 5, iBottom - iHeight, iWidth - 10, iHeight);
			g.setColor(Color.BLACK);
			g.drawString(sName + " : " + iMPS, x + 5, iBottom + 15);
			x += iWidth;
		}
	}
}
