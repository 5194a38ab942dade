package talnomex.logtrap.event;

import java.util.EventObject;

public class ProgressEvent extends EventObject
{
	/**
	 * Values for iKind: 1 = transfer progress (the value is the bytes so far),
	 * 3 = a message, 4 = a title message.
	 */
	public static final int PROGRESS = 1;
	public static final int MESSAGE = 3;
	public static final int TITLE = 4;
	
	private int iKind;
	
	public ProgressEvent(Object source, int iKind)
	{
		super(source);
		this.iKind = iKind;
	}
	
	public int getKind()
	{
		return iKind;
	}
}
