/*
 * Applet whose init builds a DrawTraffice and calls startDraw on it.
 */
package talnomex.logtrap.gui;

import java.applet.Applet;

public class TrafficApplet extends Applet
{
	public void init()
	{
		DrawTraffice draw = new DrawTraffice();
		draw.startDraw();
	}
}
