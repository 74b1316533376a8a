/*
 * Models an object name as a chain of parts parsed from a string: single letters, zero-padded
 * digit runs and fixed separator runs, each linked to the part on its left. Advancing works like
 * an odometer: the last part steps forward and, once it has no free value left, resets and asks
 * its predecessor to advance, with separators just passing that carry on. copy rebuilds the chain
 * so an allocation can replay names from the state before advancing while the live chain has
 * already moved past them. Formatting concatenates every part, and a changed value is reparsed
 * into a fresh chain.
 */
package com.lantato.tvc.core.db.numgen;

import com.lantato.tvc.core.util.CompareUtils;

import java.util.LinkedList;
import java.util.List;

class ComplexObjectName extends ObjectName {
	
	private enum PartType { NUMBER, ALPHA, SEPARATOR }
	
	private static abstract class Part {
		/**
		 * Link to the part on the left; null only for the first part, where a carry has nowhere to
		 * go and allocation fails.
		 */
		private final Part previous;
		
		protected Part(Part previous) {
			this.previous = previous;
		}
		
		/**
		 * Should create a clone of this part linked to the given previous part
		 */
		protected abstract Part copy(Part prev);
		
		protected Part getPrevious() {
			return previous;
		}
		
		protected boolean isExhausted() {
			return getFreeCount() < 1L;
		}
		
		/**
		 * Advances one step at a time, so a count of zero or less succeeds without change, and it
		 * stops at the first step that cannot carry, keeping the steps already taken.
		 */
		protected boolean allocate(int by) {
			for (int i = 0; i < by; i++) {
				if (!allocate())
					return false;
			}
			return true;
		}
		
		protected abstract boolean allocate();
		protected abstract void format(StringBuilder s);
		protected abstract long variants();
		protected abstract long getFreeCount();
		protected abstract int getLength();
	}
	
	private static class AlphaCharPart extends Part {
		
		private char current;
		private final boolean capital;
		
		/**
		 * Case is fixed from the initial letter, so the wrap target and the upper bound ('Z' or
		 * 'z') stay in that case.
		 */
		protected AlphaCharPart(Part previous, char current) {
			super(previous);
			this.current = current;
			this.capital = Character.isUpperCase(current);
		}
		
		@Override
		protected Part copy(Part prev) {
			return new AlphaCharPart(prev, current);
		}
		
		@Override
		protected int getLength() {
			return 1;
		}
		
		@Override
		protected long variants() {
			return 25L;
		}
		
		/**
		 * Example: 'z' has no free value, so the previous part is advanced and this one wraps to
		 * 'a'; with no previous part, or one that cannot advance, false is returned and this part
		 * stays as it was.
		 */
		@Override
		protected boolean allocate() {
			if (isExhausted()) {
				Part prev = getPrevious();
				if (prev != null && prev.allocate()) {
					current = capital ? 'A' : 'a';
					return true;
				}
				return false;
			} else {
				current++;
				return true;
			}
		}
		
		@Override
		protected long getFreeCount() {
			// Counts the letters left up to 'Z' (90) or 'z' (122); for example 'X' gives 2.
			return capital ? (90 - current) : (122 - current);
		}
		
		public void format(StringBuilder s) {
			s.append(current);
		}
	}
	
	private static class NumberPart extends Part {
		
		private long number;
		private final int nrOfDigits;
		private final long variants;
		
		private NumberPart(Part previous, long number, int nrOfDigits, long variants) {
			super(previous);
			this.number = number;
			this.nrOfDigits = nrOfDigits;
			this.variants = variants;
		}
		
		/**
		 * The variant count is 10 to the power of the digit count, so 3 digits give 1000 values,
		 * 000 to 999.
		 */
		protected NumberPart(Part previous, long number, int nrOfDigits) {
			this(previous, number, nrOfDigits, (long)Math.pow(10, nrOfDigits));
		}
		
		@Override
		protected Part copy(Part prev) {
			return new NumberPart(prev, number, nrOfDigits, variants);
		}
		
		@Override
		protected int getLength() {
			return nrOfDigits;
		}
		
		@Override
		protected long variants() {
			return variants;
		}
		
		/**
		 * Example for two digits: 99 is exhausted, so the carry goes left and this part restarts
		 * at 0, turning "A99" into "B00".
		 */
		@Override
		protected boolean allocate() {
			if (isExhausted()) {
				Part prev = getPrevious();
				if (prev != null && prev.allocate()) {
					number = 0L;
					return true;
				}
				return false;
			} else {
				number++;
				return true;
			}
		}
		
		@Override
		protected long getFreeCount() {
			// variants = 1000, number = 0 -> getFreeCount() == 999
			// variants = 1000, number = 1 -> getFreeCount() == 998
			// variants = 1000, number = 998 -> getFreeCount() == 1
			// variants = 1000, number = 999 -> getFreeCount() == 0
			return (variants - number) - 1;
		}
		
		@Override
		public void format(StringBuilder s) {
			// Pads with zeros up to the fixed width, so 7 with 3 digits prints "007"; a wider
			// number prints unpadded.
			int len = String.valueOf(number).length();
			for (int i = len; i < nrOfDigits; i++) {
				s.append('0');
			}
			s.append(number);
		}
	}
	
	private static class Separator extends Part {
		
		private final String chars;
		
		private Separator(Part previous, String chars) {
			super(previous);
			this.chars = chars;
		}
		
		@Override
		protected Part copy(Part prev) {
			return new Separator(prev, chars);
		}
		
		@Override
		protected int getLength() {
			return chars.length();
		}
		
		@Override
		protected long variants() {
			// Zero variants makes the whole name's getFreeCount skip separators.
			return 0L;
		}
		
		@Override
		protected boolean allocate() {
			// Separators never change; they forward the carry to the part on their left.
			Part prev = getPrevious();
			return prev != null ? prev.allocate() : false;
		}
		
		@Override
		protected long getFreeCount() {
			return 0L;
		}
		
		@Override
		public void format(StringBuilder s) {
			s.append(chars);
		}
	}
	
	private Part[] parts;
	
	private ComplexObjectName(Part[] parts, char[] prefix, char[] suffix) {
		super(prefix, suffix);
		this.parts = parts;
	}

	@Override
	protected ObjectName copy() {
		Part[] newParts = new Part[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Each new part links to its new predecessor, not the original, so advancing the copy
			// leaves this name's chain untouched.
			newParts[i] = parts[i].copy(i == 0 ? null : newParts[i - 1]);
		}
		return new ComplexObjectName(newParts, getPrefix(), getSuffix());
	}

	@Override
	boolean isChanged(String current, String actual) {
		return CompareUtils.compare(current, actual) != 0;
	}

	@Override
	protected void valueChanged(String newValue) {
		// Reparses the whole value, so the count of parts and the digit widths follow the new
		// string.
		parts = getParts(newValue);
	}

	@Override
	protected int getObjectNameLength() {
		int len = 0;
		for (Part p : parts) {
			len += p.getLength();
		}
		return len;
	}
	
	@Override
	long getFreeCount() {
		// Multiplies the variants of all non-separator parts, then subtracts, for each part with
		// used values, (v - f + 1) times the variants of all parts to its right. Trace for "A05":
		// 'A' gives v=25, f=25, no reduction; 05 gives v=100, f=94, total 2500, d=7, result 2493.
		int len = parts.length;
		long variants = 0;
		long reduce = 0;
		int count = 0;
		
		for (int i = 0; i < len; i++) {
			long v = parts[i].variants();
			if (v == 0)
				continue;
			
			long f = parts[i].getFreeCount();
			if (count == 0) {
				variants = v;
			} else {
				variants *= v;
			}
			
			if (f < v) {
				long d = (v - f + 1L);
				for (int j = i + 1; j < len; j++) {
					long v2 = parts[j].variants();
					if (v2 > 0) {
						d *= v2;
					}
				}
				reduce += d;
			}
			
			count += 1;
		}
		
		return variants - reduce;
	}

	@Override
	NameAllocation allocate(int count, boolean startFromCurrent) {
		// Taken before advancing, so the copy still holds the state the range starts from.
		ObjectName copy = copy();
		parts[parts.length - 1].allocate(count);
		return new NameAllocationImpl(copy, count, startFromCurrent, getName(false)) {
			@Override
			protected void increase(ObjectName objectName) {
				// The anonymous subclass can read parts, which is private to this class, and steps
				// the copy one name forward.
				Part[] p = ((ComplexObjectName)objectName).parts;
				p[p.length - 1].allocate();
			}
		};
	}

	@Override
	protected StringBuilder format(StringBuilder buf) {
		for (Part p : parts) {
			p.format(buf);
		}
		return buf;
	}
	
	static ComplexObjectName create(String s, char[] prefix, char[] suffix) {
		return new ComplexObjectName(getParts(s), prefix, suffix);
	}
	
	private static Part[] getParts(String s) {
		List<Part> parts = new LinkedList<Part>();
		char[] ch = s.toCharArray();
		Part prev = null;
		
		for (int i = 0; i < ch.length; i++) {
			Part p;
			PartType type = typeOf(ch[i]);
			
			if (type == PartType.NUMBER || type == PartType.SEPARATOR) {
				int start = i;
				int end = -1;
				int count = 0;
				
				// Scans to the end of the run; count is its length and thus the digit width, so
				// "0042" gives width 4 and value 42.
				for (; i < ch.length; i++) {
					if (typeOf(ch[i]) != type) {
						end = i;
						break;
					}
					count++;
				}
				
				String value = end == -1 ? new String(ch, start, ch.length - start) : 
										   new String(ch, start, end - start);
				p = type == PartType.NUMBER ? (new NumberPart(prev, Long.valueOf(value), count)) : 
											(new Separator(prev, value));
				// The inner loop left i on the first character of the next run; stepping back lets
				// the outer loop's increment land on it.
				i--;
			} else {
				p = new AlphaCharPart(prev, ch[i]);
			}
			
			parts.add(p);
			prev = p;
		}
		
		return parts.toArray(new Part[parts.size()]);
	}
	
	private static PartType typeOf(char c) {
		if (isNumber(c)) {
			return PartType.NUMBER;
		} else if (isAlphaChar(c)) {
			return PartType.ALPHA;
		}
		// Anything that is neither an ASCII digit nor an ASCII letter, non-ASCII letters included,
		// counts as a separator.
		return PartType.SEPARATOR;
	}
	
	private static boolean isAlphaChar(char ch) {
		return ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'));
	}
	
	private static boolean isNumber(char ch) {
		return (ch >= '0' && ch <= '9');
	}
}
