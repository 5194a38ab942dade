/*
 * Checks the schedule iterators and the month-length helper against fixed local dates. For each
 * iterator, next() is called repeatedly, and each call must give the next slot at or after the
 * start date. The checks cover a start before, exactly at and after the slot, and steps across a
 * month end and a year end.
 */
package talnomex.logtrap.biz;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ScheduleIteratorTest {
	/**
	 * The month argument is 1-based as written and is shifted to Calendar's 0-based month, so
	 * at(2026, 12, ...) is December.
	 */
	private static Date at(int year, int month, int day, int hour, int minute) {
		return new GregorianCalendar(year, month - 1, day, hour, minute).getTime();
	}

	@Test
	public void dailyGivesTodayBeforeTheSlotAndTomorrowAfterIt() {
		// A start one minute before the slot and a start exactly at it both give today's 03:00, so
		// a start equal to the slot still counts as today.
		assertEquals(at(2026, 12, 17, 3, 0), new DailyIterator(3, 0, 0, at(2026, 12, 17, 2, 59)).next());
		assertEquals(at(2026, 12, 17, 3, 0), new DailyIterator(3, 0, 0, at(2026, 12, 17, 3, 0)).next());
		// At 03:01 today's slot has passed, so the first value is tomorrow and each later call
		// moves one more day.
		DailyIterator iter = new DailyIterator(3, 0, 0, at(2026, 12, 17, 3, 1));
		assertEquals(at(2026, 12, 18, 3, 0), iter.next());
		assertEquals(at(2026, 12, 19, 3, 0), iter.next());
	}

	@Test
	public void dailyCrossesTheMonthEnd() {
		// 2026 is not a leap year, so the day after 28 February is 1 March.
		DailyIterator iter = new DailyIterator(0, 0, 0, at(2026, 2, 28, 12, 0));
		assertEquals(at(2026, 3, 1, 0, 0), iter.next());
		assertEquals(at(2026, 3, 2, 0, 0), iter.next());
	}

	@Test
	public void weekGivesThatDayAtOrAfterTheStart() {
		// 2026-12-17 is a Thursday
		assertEquals(at(2026, 12, 17, 9, 0), new WeekIterator(Calendar.THURSDAY, 9, 0, 0, at(2026, 12, 17, 8, 0)).next());
		// At 10:00 Thursday's 09:00 slot has passed, so the iterator moves on by whole weeks: the
		// 24th, then the 31st.
		WeekIterator iter = new WeekIterator(Calendar.THURSDAY, 9, 0, 0, at(2026, 12, 17, 10, 0));
		assertEquals(at(2026, 12, 24, 9, 0), iter.next());
		assertEquals(at(2026, 12, 31, 9, 0), iter.next());
		// A Monday slot seen from Thursday the 17th gives the 21st, four days on.
		assertEquals(at(2026, 12, 21, 9, 0), new WeekIterator(Calendar.MONDAY, 9, 0, 0, at(2026, 12, 17, 8, 0)).next());
		// The 26th is a Saturday, so the next Friday is 1 January and the step crosses into the
		// next year.
		assertEquals(at(2027, 1, 1, 9, 0), new WeekIterator(Calendar.FRIDAY, 9, 0, 0, at(2026, 12, 26, 8, 0)).next());
	}

	@Test
	public void lastDayOfFebruaryInLeapAndCommonYears() {
		// 2024 is divisible by 4 and not a century year, so February has 29 days.
		assertEquals(29, DateTimeUtil.lastDay(2024, 2));
		assertEquals(28, DateTimeUtil.lastDay(2026, 2));
		assertEquals(31, DateTimeUtil.lastDay(2026, 12));
	}
}
