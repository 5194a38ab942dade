package talnomex.logtrap.biz;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateTimeUtil {
	/**
	 * The last day of the month (1 to 12) in that year, leap years included.
	 */
	public static int lastDay(int year, int month) {
		return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
