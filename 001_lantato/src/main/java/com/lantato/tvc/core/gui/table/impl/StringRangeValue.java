/*
 * One selectable choice for a string cell: a stored value, an optional display text and a
 * comparator. Blank input is normalised at construction. Equality and hashing depend only on the
 * stored value, while ordering compares display texts. The comparator kept per instance is used
 * only when the natural sort property is set.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.sort.TextAndNumberComparator;

import java.util.Comparator;
import java.util.Locale;

public class StringRangeValue implements RangeValue {
  /**
   * Read once, when the class loads, from the system property tvc.core.range.sortNatural, with
   * false as default.
   */
  private static final boolean COMPARE_NATURAL =
    TVCSystem.getInstance().getBooleanProperty("tvc.core.range.sortNatural", false);

  private final String value;
  private final String displayValue;
  private final Comparator<String> comp;

  public StringRangeValue(final String value, final Locale locale) {
    this(value, null, locale);
  }

  public StringRangeValue(final String value, final String displayValue, final Locale locale) {
    this(value,displayValue,new TextAndNumberComparator(locale));
  }

  public StringRangeValue(final String value) {
    this(value,null,String.CASE_INSENSITIVE_ORDER);
  }

  public StringRangeValue(final String value, final String displayValue) {
    this(value,displayValue,String.CASE_INSENSITIVE_ORDER);
  }

  /**
   * Null, empty or whitespace-only values become "" and such display texts become null, so
   * getDisplayValue falls back to the value; new StringRangeValue(" ", " ", null) gives value "",
   * display "" and the case-insensitive comparator.
   */
  public StringRangeValue(String value, String displayValue, final Comparator<String> comparator) {
    if (StringUtils.isOnlyWhitespaceOrEmpty(value)) {
      value = "";
    }
    this.value = value;
    if (StringUtils.isOnlyWhitespaceOrEmpty(displayValue)) {
      displayValue = null;
    }
    this.displayValue = displayValue;
    this.comp = comparator != null ? comparator : String.CASE_INSENSITIVE_ORDER;
  }

  @Override
public String getValue() {
    return this.value;
  }
  @Override
public String getDisplayValue() {
    return this.displayValue == null ? this.value : this.displayValue;
  }

  /**
   * With the property off, each comparison uses a new TextAndNumberComparator(true) on the display
   * texts, whatever locale or comparator was given at construction.
   */
  @Override
public int compareTo(final RangeValue o) {
    final StringRangeValue s = (StringRangeValue)o;
    final String display1 = getDisplayValue();
    final String display2 = s.getDisplayValue();
    if(COMPARE_NATURAL) {
        return this.comp.compare(display1,display2);
    } else {
        return new TextAndNumberComparator(true).compare(display1,display2);
    }
  }

  @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
		return result;
	}

	/**
	 * The display text plays no part, so value "x" shown as "One" equals value "x" shown as "Two".
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (this.getClass() != obj.getClass()) return false;
		final StringRangeValue other = (StringRangeValue)obj;
		if (this.value == null) {
			if (other.value != null) return false;
		}
		else if (!this.value.equals(other.value)) return false;
		return true;
	}
}
