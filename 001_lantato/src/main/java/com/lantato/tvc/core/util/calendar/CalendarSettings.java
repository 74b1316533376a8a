package com.lantato.tvc.core.util.calendar;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The locale dependent settings of the date picker: month and weekday names and the first day of
 * the week, written into the page as <code>CALENDAR_SETTINGS</code>.
 */
public class CalendarSettings {

	/**
	 * The settings are built on each call, so one instance serves all locales.
	 */
	private static final CalendarSettings INSTANCE = new CalendarSettings();

	public static CalendarSettings getInstance() {
		return INSTANCE;
	}

	private CalendarSettings() {
	}

	/**
	 * Weekdays start with Sunday, and the first day of the week counts from Sunday as 0, e.g. 1
	 * (Monday) for Locale.GERMANY.
	 */
	public Map<String, Object> getSettings(Locale locale) {
		DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
		Map<String, Object> settings = new LinkedHashMap<String, Object>();
		// The symbol arrays have an empty 13th month and an empty entry before Sunday.
		settings.put("months", Arrays.copyOf(symbols.getMonths(), 12));
		// SUNDAY is 1 and SATURDAY is 7, so indexes 1 to 7 are copied.
		settings.put("weekdays", Arrays.copyOfRange(symbols.getWeekdays(), Calendar.SUNDAY, Calendar.SATURDAY + 1));
		settings.put("weekdaysShort", Arrays.copyOfRange(symbols.getShortWeekdays(), Calendar.SUNDAY, Calendar.SATURDAY + 1));
		// Calendar numbers days with SUNDAY as 1, so this gives 0 for Sunday and 1 for Monday.
		settings.put("firstDay", Calendar.getInstance(locale).getFirstDayOfWeek() - Calendar.SUNDAY);
		return settings;
	}
}
