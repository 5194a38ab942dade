package talnomex.logtrap.biz;

import java.util.Calendar;
import java.util.Date;

import org.tiling.scheduling.ScheduleIterator;

/**
 * Yields the instant at minute:second of every hour, in the default time zone.
 */
public class HourIterator implements ScheduleIterator {
	private final Calendar calendar = Calendar.getInstance();
	private final int minute;
	private final int second;
	
	public HourIterator(int minute, int second) {
		this(minute, second, new Date());
	}
	
	/**
	 * The first next() is the first slot at or after start: a start of 10:20 with minute 30 gives
	 * 10:30, and a start of 10:40 gives 11:30.
	 */
	public HourIterator(int minute, int second, Date start) {
		this.minute = minute;
		this.second = second;
		
		calendar.setTime(start);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
		
		// if the calculated time is not before the start date, subtract one hour
		// so that the first call to next() returns that time.
		if (!calendar.getTime().before(start)) calendar.add(Calendar.HOUR_OF_DAY, -1);
	}
	
	public Date next() {
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		return calendar.getTime();
	}
}
