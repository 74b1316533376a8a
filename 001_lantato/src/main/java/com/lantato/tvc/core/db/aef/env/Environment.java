package com.lantato.tvc.core.db.aef.env;

import com.lantato.tvc.core.db.aef.properties.SystemProperties;
import com.lantato.tvc.core.util.FakeHashMap;
import com.lantato.tvc.core.util.RequestParameters;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Map of environment variables such as object id, relationship id, language and locale.
 */
@SuppressWarnings("deprecation")
public class Environment extends FakeHashMap<Object, Object> implements RequestParameters, Serializable {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = Logger.getLogger(Environment.class);

  public static final String LANGUAGE_ENV = "languageStr";
  public static final String LOCALE_ENV = "localeObj";
  public static final String TIME_ZONE_ENV = "timeZone";
  public static final String MATRIX_SERVER_URL_ENV = "ematrix.mcsurl";
  public static final String IMAGE_DATA = "ImageData";

  /**
   * Explicitly set request map. When null, {@link #getRequestMap()} builds one from the environment entries.
   */
  private transient Map<String, String[]> requestMap;

  public Environment() {
    super(null);
  }

  public Environment(Locale locale) {
    this(null, null, locale);
  }

  public Environment(Map<? extends Object, ? extends Object> env) {
    super(env);
  }

  public Environment(String objectId, String relationshipId, Locale locale) {
    if (objectId != null) {
      setObjectId(objectId);
    }
    if (relationshipId != null) {
      setRelationshipId(relationshipId);
    }
    if (locale != null) {
      setLanguage(locale.getLanguage());
      setLocale(locale);
    }
  }

  public String getObjectId() {
    return getStrEnv("objectId");
  }

  public void setObjectId(String objectId) {
    put("objectId", objectId);
  }

  public String getRelationshipId() {
    return getStrEnv("relId");
  }

  public void setRelationshipId(String relationshipId) {
    put("relId", relationshipId);
  }

  public String getLanguage() {
    return getStrEnv(LANGUAGE_ENV);
  }

  public void setLanguage(String language) {
    put(LANGUAGE_ENV, language);
  }

  public Locale getLocale() {
    Object o = get(LOCALE_ENV);
    if (o instanceof Locale) {
      return (Locale)o;
    }
    return null;
  }

  public void setLocale(Locale locale) {
    put(LOCALE_ENV, locale);
  }

  public String getString(Object key) {
    return getStrEnv(key);
  }

  public boolean getBoolean(Object key, boolean defaultValue) {
    Object o = get(key);
    if (o == null) {
      return defaultValue;
    }
    if (o instanceof String) {
      return StringUtils.isTrue((String)o);
    }
    if (o instanceof Boolean) {
      return (Boolean)o;
    }
    return defaultValue;
  }

  public String getServerURL() {
    return getStrEnv(MATRIX_SERVER_URL_ENV);
  }

  public void setServerURL(String serverURL) {
    put(MATRIX_SERVER_URL_ENV, serverURL);
  }

  /**
   * Returns the time zone offset in hours, or 0 if it is missing or cannot be parsed.
   */
  @Deprecated
  public int getTimeZone() {
    Object o = get(TIME_ZONE_ENV);
    if (o instanceof String) {
      String s = (String)o;
      try {
        // A comma decimal separator is accepted, so "5,5" parses as 5.5 and is truncated to 5
        // hours.
        s = s.trim().replace(',', '.');
        return new Double(s).intValue();
      }
      catch (NumberFormatException e) {
        logger.error("Failed to parse time zone offset: " + s, e);
      }
    }
    // Numeric values are truncated too, so 5.75 becomes 5; any other type yields 0.
    if (o instanceof Number) {
      return ((Number)o).intValue();
    }
    return 0;
  }

  @Deprecated
  public void setTimeZone(int timezone) {
    put(TIME_ZONE_ENV, String.valueOf(timezone));
  }

  /**
   * Value is assumed to be in user time. See {@link #toGMTTime(Date, Date)}
   * 
   * @param userTime
   */
  @Deprecated
  public void toGMTTime(Date userTime) {
    toGMTTime(userTime, userTime);
  }

  /**
   * Adjust userTime by adding the number of hours in the time zone, and return adjusted date in rv. If rv
   * is null a new Date is created. If rv is non-null it is modified. rv may be the same as userTime in which userTime
   * is modified and returned instead of creating a new one. userTime must be non-null.
   * 
   * @param userTime User time (non-null).
   * @param rv Optional return value.
   * @return rv if non-null and modified, otherwise a new value.
   */
  @Deprecated
  public Date toGMTTime(Date userTime, Date rv) {
    return convertDate(userTime, rv, getTimeZone());
  }

  /**
   * Value is assumed to be in GMT. See {@link #toGMTTime(Date, Date)}
   * 
   * @param gmtTime
   */
  @Deprecated
  public void toUserTime(Date gmtTime) {
    toUserTime(gmtTime, gmtTime);
  }

  @Deprecated
  public Date toUserTime(Date gmtTime, Date rv) {
    return convertDate(gmtTime, rv, -getTimeZone());
  }

  @Deprecated
  private static Date convertDate(Date date, Date rv, int hoursToAdd) {
    if (date == null) {
      throw new NullPointerException();
    }
    // With no offset the time is copied unchanged, skipping calendar arithmetic.
    if (hoursToAdd == 0) {
      long time = date.getTime();
      if (rv == null) {
        rv = new Date(time);
      }
      else {
        rv.setTime(time);
      }
    }
    else {
      Calendar c = new GregorianCalendar();
      c.setTime(date);
      // Example: with a time zone of 2, toGMTTime turns 10:00 into 12:00 and toUserTime turns
      // 12:00 back into 10:00.
      c.add(GregorianCalendar.HOUR, hoursToAdd);
      if (rv == null) {
        rv = c.getTime();
      }
      else {
        // Writing into rv keeps the caller's Date instance, so rv may be the same object as date.
        rv.setTime(c.getTime().getTime());
      }
    }
    return rv;
  }

  private String getStrEnv(Object key) {
    Object o = get(key);
    // Non-string values such as a Locale or a String[] read as null here, not as their text.
    if (o instanceof String) return (String)o;
    return null;
  }

  public Object clone() {
    try {
      Environment clone = (Environment)super.clone();
      // The explicit request map is shared with the clone, not copied.
      clone.requestMap = requestMap;
      return clone;
    }
    catch (CloneNotSupportedException e) {
      // should never happen
      throw new InternalError();
    }
  }

  public HashMap<String, String> getImageData() {
    // Unchecked cast; a value of another type under this key fails with ClassCastException here.
    return (HashMap<String, String>)get(IMAGE_DATA);
  }

  /**
   * Returns the explicitly set request map if any, otherwise a copy of this environment in a form suitable for use as
   * a "fake" requestMap.
   */
  public Map<String, String[]> getRequestMap() {

    if (requestMap != null) {
      return requestMap;
    }

    Map<String, String[]> ret = new HashMap<String, String[]>();

    for (Map.Entry<Object, Object> entry : entrySet()) {

      // Null values are left out, so a lookup of their key in the returned map gives null, not an
      // empty array.
      if (entry.getValue() == null) {
        continue;
      }
      if (entry.getValue() instanceof String) {
        ret.put(entry.getKey().toString(), new String[] {(String)entry.getValue()});
        continue;
      }
      if (entry.getValue() instanceof String[]) {
        // Arrays are passed through as they are, so changing the returned array changes this
        // environment's value.
        ret.put(entry.getKey().toString(), (String[])(String[])entry.getValue());
        continue;
      }
      // Other types are converted with toString()
      ret.put(entry.getKey().toString(), new String[] {entry.getValue().toString()});
    }
    return ret;
  }

  public void setRequestMap(Map<String, String[]> requestMap) {
    this.requestMap = requestMap;
  }

  public String getRegisteredSuite() {
    String suite = getString("suiteKey");
    // Treats the literal text "null" the same as a missing value.
    if (StringUtils.isNullOrEqualToNull(suite)) {
      suite = null;
    }
    return suite;
  }

  public String getSuiteDirectory() {
    String dir = getString("SuiteDirectory");
    // Order of lookup: SuiteDirectory, then emxSuiteDirectory, then the system property for the
    // registered suite.
    if (StringUtils.isNullOrEqualToNull(dir)) {
      // if missing, try emxSuiteDirectory and then look up
      // the registered suite in the system properties
      dir = getString("emxSuiteDirectory");
      if (StringUtils.isNullOrEqualToNull(dir)) {
        String suite = getRegisteredSuite();
        if (suite != null) {
          dir = SystemProperties.getSystemProperties().getSuiteDirectory(suite);
        }
        else {
          dir = null;
        }
      }
    }
    return dir;
  }

  public String getHelpMarker() {
    return getString("HelpMarker");
  }

  public String getJSTreeId() {
    return getString("jsTreeID");
  }

}
