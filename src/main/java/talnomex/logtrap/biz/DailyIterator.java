package talnomex.logtrap.biz;

import java.util.Calendar;
import java.util.Date;

import org.tiling.scheduling.ScheduleIterator;

/**
 * Yields the instant at hourOfDay:minute:second of every day, in the default time zone.
 */
public class DailyIterator implements ScheduleIterator {
	private final Calendar calendar = Calendar.getInstance();
	
	public DailyIterator(int hourOfDay, int minute, int second) {
		this(hourOfDay, minute, second, new Date());
	}
	
	/**
	 * The first next() is the first slot at or after start.
	 */
	public DailyIterator(int hourOfDay, int minute, int second, Date start) {
		calendar.setTime(start);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
		
		if (!calendar.getTime().before(start)) calendar.add(Calendar.DATE, -1);
	}
	
	public Date next() {
		calendar.add(Calendar.DATE, 1);
		return calendar.getTime();
	}
}
