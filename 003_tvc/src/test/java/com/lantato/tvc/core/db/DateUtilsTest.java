package com.lantato.tvc.core.db;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/**
 * An ISO date formatted in a user's zone leaves the zone-less ISO methods in the default zone.
 */
public class DateUtilsTest {

	@Test
	public void aUsersZoneDoesNotCarryIntoLaterCalls() {
		Date date = new Date(0);
		String plain = DateUtils.formatISO8601DateTime(date);
		// Picks a zone whose offset at the epoch differs from the default, so a zone carried over
		// would change the output.
		TimeZone other = TimeZone.getTimeZone(TimeZone.getDefault().getOffset(0) == 0 ? "GMT+05:00" : "GMT");
		DateUtils.formatISO8601DateTime(date, other);
		assertEquals(plain, DateUtils.formatISO8601DateTime(date));
	}
}
