/*
 * Holds a byte count and works out a display number and unit (bytes, kB or MB) once at
 * construction; equality, ordering and hash use the byte count alone. The static parse turns text
 * with unit letters into bytes and needs no instance.
 */
package com.lantato.tvc.core.io;

import com.lantato.tvc.core.util.StringUtils;

import java.io.Serializable;

public class FileSize implements Serializable, Comparable<FileSize> {

    private static final long serialVersionUID = 1L;

    private final long size;
    private String displayedSize;
    private String displayedUnit;

    public static final String BYTES = "bytes";
    public static final String KB = "kB";
    public static final String MB = "MB";
    public static final String GB = "GB";

    public FileSize(String sizeStr) {
        if (StringUtils.isInteger(sizeStr)) {
            this.size = Long.parseLong(sizeStr);
        } else {
            // Any text StringUtils.isInteger rejects becomes a size of zero bytes.
            this.size = 0;
        }
        initDisplayedValue();
    }

    public FileSize(long size) {
        this.size = size;
        initDisplayedValue();
    }

    public FileSize(int size) {
        this.size = size;
        initDisplayedValue();
    }

    public long getSize() {
        return size;
    }

    public String getDisplayedSize() {
        return displayedSize;
    }

    public String getDisplayedUnit() {
        return displayedUnit;
    }

    public String getDisplayValue() {
        return String.format("%s %s", getDisplayedSize(), getDisplayedUnit());
    }

    private void initDisplayedValue() {
        if (size > 1048576) {
            // Dividing by 10485.76 gives hundredths of a MB, and rounding then dividing by 100
            // keeps two decimals, e.g. 1572864 gives 150.0, then "1.5" MB.
            displayedSize = Double.toString(Math.round(size / 10485.76) / 100.0);
            displayedUnit = MB;
        } else if (size > 1024) {
            // Limits are strict, so exactly 1024 stays "1024 bytes"; 2048 gives 200.0, then "2.0"
            // kB.
            displayedSize = Double.toString(Math.round(size / 10.24) / 100.0);
            displayedUnit = KB;
        } else {
            displayedSize = Long.toString(size);
            displayedUnit = BYTES;
        }
    }

    @Override
    public int hashCode() {
        // Truncates the long to an int; equal sizes still give equal hashes, as equals requires.
        return (int) size;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o.getClass() != getClass()) return false;
        return compareTo((FileSize) o) == 0;
    }

    public int compareTo(FileSize f) {
        return size == f.size ? 0 : size > f.size ? 1 : -1;
    }

    /**
     * Returns -1 for blank input. Each run of digits and dots is a number, and the letter right
     * after it picks the unit; a space or the end of the text counts as bytes. E.g. "2k512" gives
     * 2 kB plus 512 bytes, 2560.
     */
    public static long parse(String str) {
        if (StringUtils.isOnlyWhitespaceOrEmpty(str)) return -1;
        double gigabytes = 0;
        double megabytes = 0;
        double kilobytes = 0;
        double bytes = 0;
        char[] c = str.toCharArray();
        int len = c.length;
        for (int i = 0; i < len; i++) {
            if (Character.isDigit(c[i])) {
                int start = i;
                while (i < len && (Character.isDigit(c[i]) || c[i] == '.')) ++i;
                double value = Double.parseDouble(new String(c, start, i - start));
                char multiplier = (i < len ? c[i] : 'b');
                switch (multiplier) {
                    case 'g':
                    case 'G': {
                        gigabytes += value;
                        break;
                    }
                    case 'k':
                    case 'K': {
                        kilobytes += value;
                        break;
                    }
                    case 'm':
                    case 'M': {
                        megabytes += value;
                        break;
                    }
                    case 'b':
                    case 'B':
                    default:
                        bytes += value;
                }
            }
        }
        long ret;
        ret = (long) bytes;
        // Each unit total is scaled and added with its own cast to long, so fractions are cut off
        // step by step.
        ret = (long) (ret + gigabytes * 1024 * 1024*1024);
        ret = (long) (ret + megabytes * 1024 * 1024);
        ret = (long) (ret + kilobytes * 1024);
        return ret;
    }
}
