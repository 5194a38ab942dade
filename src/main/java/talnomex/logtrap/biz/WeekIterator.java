package talnomex.logtrap.biz;

import java.util.Calendar;
import java.util.Date;

import org.tiling.scheduling.ScheduleIterator;

/**
 * Yields the instant at hourOfDay:minute:second of every week on the given day
 * (Calendar.DAY_OF_WEEK numbering), in the default time zone.
 */
public class WeekIterator implements ScheduleIterator {
	private final Calendar calendar = Calendar.getInstance();
	
	public WeekIterator(int week, int hourOfDay, int minute, int second) {
		this(week, hourOfDay, minute, second, new Date());
	}
	
	/**
	 * The first next() is the first slot at or after start.
	 */
	public WeekIterator(int week, int hourOfDay, int minute, int second, Date start) {
		calendar.setTime(start);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DATE, (week - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7);
		
		if (!calendar.getTime().before(start)) calendar.add(Calendar.DATE, -7);
	}
	
	public Date next() {
		calendar.add(Calendar.DATE, 7);
		return calendar.getTime();
	}
}
