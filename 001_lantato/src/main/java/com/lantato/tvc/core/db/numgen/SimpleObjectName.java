/*
 * Numeric object name: a counter zero-padded to a fixed digit width, whose capacity is the largest
 * number that fits that width.
 */
package com.lantato.tvc.core.db.numgen;

class SimpleObjectName extends ObjectName {
  private long currentNumber;
  private final int digits;
  private final long variants;
  
  /**
   * Copies the width and limit as they are, so a copy never recomputes them.
   */
  private SimpleObjectName(long currentNumber, int digits, long variants, char[] prefix, char[] suffix) {
    super(prefix, suffix);
    this.currentNumber = currentNumber;
    this.digits = digits;
    this.variants = variants;
  }
  
  SimpleObjectName(long currentNumber, int digits, char[] prefix, char[] suffix) {
    super(prefix, suffix);
    this.currentNumber = currentNumber;
    // The width is the largest of the requested digits, the current number's own length and 2.
    // With 42 and 3 digits, the limit is 999, 957 names are free, and the name formats as 042.
    this.digits = Math.max(digits, Math.max(String.valueOf(currentNumber).length(), 2)); // at least 2 digits
    this.variants = (long) Math.pow(10, this.digits) - 1;
  }

  @Override
  protected ObjectName copy() {
    return new SimpleObjectName(currentNumber, digits, variants, getPrefix(), getSuffix());
  }
  
  boolean isChanged(String current, String actual) {
    // Compares numerically, so 007 and 7 count as unchanged.
    return Long.parseLong(current) != Long.parseLong(actual);
  }
  @Override
  protected void valueChanged(String newValue) {
    currentNumber = Long.valueOf(newValue);
  }
  
  @Override
  protected int getObjectNameLength() {
    return digits;
  }
  
  public long getFreeCount() {
    return variants - currentNumber;
  }
  
  protected StringBuilder format(StringBuilder buf) {
    int nrofdigits = String.valueOf(currentNumber).length();
    for (int i = nrofdigits; i < digits; i++) {
      buf.append('0');
    }
    buf.append(currentNumber);
    return buf;
  }


  NameAllocation allocate(int count, boolean startFromCurrent) {
    // The copy keeps the value from before the advance. Starting from 5, allocate(3, false) yields
    // 6, 7, 8 and leaves both the counter and nextFree at 8.
    ObjectName copy = copy();
    currentNumber += count;
    return new NameAllocationImpl(copy, count, startFromCurrent, String.valueOf(currentNumber)) {
      protected void increase(ObjectName objectName) {
        ((SimpleObjectName) objectName).currentNumber++;
      }
    };
  }
}
