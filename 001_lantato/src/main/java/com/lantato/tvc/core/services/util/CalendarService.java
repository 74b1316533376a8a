/*
 * Formats and parses dates for the client in the display format of the requesting browser's
 * locale. Both calls return null instead of raising an error when the input cannot be handled.
 */
package com.lantato.tvc.core.services.util;

import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

@AjaxService("calendar")
public class CalendarService {

  @AjaxMethod(useContext = false, async = false)
  public String formatForDisplay(int year, int month, int date) {
    Locale locale = AjaxEngine.getAjaxContext().getRequest().getLocale();
    DateFormat formatter = DateUtils.getDateDisplayFormatInstance(locale);
    try {
      // Any throwable from building or formatting the date gives null.
      return formatter.format(createDate(year, month, date));
    } catch (Throwable t) {
    }
    return null;
  }

  @AjaxMethod(useContext = false, async = false)
  public Date parseDisplay(String text) {
    Locale locale = AjaxEngine.getAjaxContext().getRequest().getLocale();
    try {
      // This uses the same locale-based format as formatForDisplay, so text produced there should
      // parse back. Any other text gives null.
      return DateUtils.getDateDisplayFormatInstance(locale).parse(text);
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * The month is zero-based, so (y, 0, 15) is the 15th of January in year y. The calendar is
   * lenient by default, so month 12 rolls over to January of year y + 1.
   */
  private static Date createDate(int year, int month, int date) {
    return new GregorianCalendar(year, month, date).getTime();
  }
}
