/*
 * Creates report settings from a properties line holding umlauts and ß and checks that getSetting
 * returns the text unchanged.
 */
package com.lantato.tvc.reportgenerator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Settings given as text in properties format.
 */
public class ReportSettingsTest {

	@Test
	public void nonAsciiTextKeepsItsCharacters() {
		ReportSettings settings = ReportSettings.create("mail.subject=Stückliste für Größe 5\n");
		assertEquals("Stückliste für Größe 5", settings.getSetting("mail.subject"));
	}
}
