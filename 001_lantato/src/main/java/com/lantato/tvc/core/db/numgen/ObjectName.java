/*
 * Models a generated object name as a prefix, a formatted core value and a suffix. Subclasses
 * supply the core, its width, its free count and allocation. create picks the subclass from the
 * stored value. Allocation hands back a NameAllocation whose iterators rebuild the names from a
 * snapshot taken at allocation time.
 */
package com.lantato.tvc.core.db.numgen;

import com.lantato.tvc.core.util.StringUtils;

import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class ObjectName {
  private final char[] prefix, suffix;
  
  protected ObjectName(char[] prefix, char[] suffix) {
    this.prefix = prefix;
    this.suffix = suffix;
  }
  
  protected abstract ObjectName copy();
    
  abstract long getFreeCount();
  
  abstract NameAllocation allocate(int count, boolean startFromCurrent);
  
  protected abstract void valueChanged(String newValue);
  
  abstract boolean isChanged(String current, String actual);

  /**
   * Stores the new value through the subclass and returns the full name, with prefix and suffix
   * included.
   */
  final String update(String newValue) {
    valueChanged(newValue);
    return getName(true);
  }
  
  final char[] getPrefix() {
    return prefix;
  }

  final char[] getSuffix() {
    return suffix;
  }

  final boolean isExhausted() {
    return getFreeCount() < 1;
  }
    
  /**
   * Without prefix and suffix, only the formatted core is returned.
   */
  final String getName(boolean includePrefixAndSuffix) {
    StringBuilder buf = new StringBuilder(getLength());
    if (includePrefixAndSuffix && prefix != null) {
      buf.append(prefix);
    }
    format(buf);
    if (includePrefixAndSuffix && suffix != null) {
      buf.append(suffix);
    }
    return buf.toString();
  }
  
  final int getLength() {
    int len = 0;
    if (prefix != null) len += prefix.length;
    if (suffix != null) len += suffix.length;
    len += getObjectNameLength();
    return len;
  }
  
  protected abstract StringBuilder format(StringBuilder buf);
  
  protected abstract int getObjectNameLength();
  
  /**
   * A blank value becomes 0 and a negative integer is raised to 0, both as a SimpleObjectName. Any
   * text that is not an integer goes to ComplexObjectName.
   */
  static ObjectName create(String number, int nrOfDigits, char[] prefix, char[] suffix) {
    if (StringUtils.isBlank(number)) {
      return new SimpleObjectName(0, nrOfDigits, prefix, suffix);
    } else if (StringUtils.isInteger(number)) {
      return new SimpleObjectName(Math.max(0, Long.valueOf(number)), nrOfDigits, prefix, suffix);  
    } else {
      return ComplexObjectName.create(number, prefix, suffix);
    }
  }
  
  /**
   * Holds the snapshot name and the count. The subclass's increase steps a copy of the name
   * forward once per call.
   */
  protected static abstract class NameAllocationImpl implements NameAllocation {
    private final ObjectName name;
    private final long count;
    private final String nextFree;
    private final boolean startFromCurrent;
        
    protected NameAllocationImpl(ObjectName name, long count, boolean startFromCurrent, String nextFree) {
      this.name = name;
      this.count = count;
      this.nextFree = nextFree;
      this.startFromCurrent = startFromCurrent;
    }
    
    public long getCount() {
      return count;
    }
    
    public Iterator<String> iterator() {
      return getNumbers();
    }
    
    public Iterator<String> getNumbers() {
      // Each iterator walks its own copy of the starting name, so every pass gives the same names.
      final ObjectName name = this.name.copy();
      return new Iterator<String>() {
        private long curr = 0;
        private boolean first = true;

        public boolean hasNext() {
          return curr < count;
        }
        public String next() {
          if (curr >= count) throw new NoSuchElementException();
          curr++;
          // With startFromCurrent, the first name is the snapshot itself. Otherwise every name,
          // the first included, is one step past the previous one. For example, snapshot 5 and
          // count 3 give 5, 6, 7 in the first case and 6, 7, 8 in the second.
          if (!startFromCurrent || !first) {
            increase(name);
          } else {
            first = false;
          }
          return name.getName(true);
        }
        public void remove() {
          throw new UnsupportedOperationException();
        }
      };
    }
    
    protected abstract void increase(ObjectName name);
    
    public String getNextFree() {
      return nextFree;
    }
  }
}
