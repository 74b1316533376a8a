package com.lantato.tvc.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletRequest;

/**
 * CharsetUtils is a utility class to handle charsets.
 */
public final class CharsetUtils
{

    /** Byte order mark for UTF-32 big-endian. */
    private static final byte[] UTF32BE = new byte[]
    {
        0x00, 0x00, (byte)0xFE, (byte)0xFF
    };

    /** Byte order mark for UTF-32 little-endian. */
    private static final byte[] UTF32LE = new byte[]
    {
        (byte)0xFF, (byte)0xFE, 0x00, 0x00
    };

    /** Byte order mark for UTF-16 big-endian. */
    private static final byte[] UTF16BE = new byte[]
    {
        (byte)0xFE, (byte)0xFF
    };

    /** Byte order mark for UTF-16 little-endian. */
    private static final byte[] UTF16LE = new byte[]
    {
        (byte)0xFF, (byte)0xFE
    };

    /** Byte order mark for UTF-8. */
    private static final byte[] UTF8 = new byte[]
    {
        (byte)0xEF, (byte)0xBB, (byte)0xBF
    };

    /** Byte order marks for UTF-32 big-endian and little-endian, UTF-16 big-endian and little-endian and UTF-8. */
    private static final byte[][] BYTE_ORDER_MARKS = new byte[][]
    {
        UTF32BE, UTF32LE, UTF16BE, UTF16LE, UTF8
    };

    /** The XML prolog start sequence <code>&lt;?xml</code>. */
    private static final byte[] XML_PROLOG_START = new byte[]
    {
        '<', '?', 'x', 'm', 'l'
    };

    /** The XML prolog end sequence <code>?&gt;</code>. */
    private static final byte[] XML_PROLOG_END = new byte[]
    {
        '?', '>'
    };

    /** Byte representation of string encoding. */
    private static final byte[] XML_PROLOG_ENCODING = new byte[]
    {
        'e', 'n', 'c', 'o', 'd', 'i', 'n', 'g', '='
    };

    /** The charset string */
    private static final String CHARSET = "charset=";

    /**
     * The Constructor.
     */
    private CharsetUtils()
    {
        // No code.
    }

    /**
     * Fetches the charset from a content type. If no charset can be found this method will return {@code null}.
     *
     * @param req The request.
     * @return The charset.
     */
    public static String fromContentType(final ServletRequest req)
    {
        return fromContentType(req.getContentType());
    }

    /**
     * Fetches the charset from a content type. If no charset can be found this method will return {@code null}.
     *
     * @param contentType The content type, can be {@code null}.
     * @return The charset.
     */
    public static String fromContentType(final String contentType)
    {
        if (contentType == null)
        {
            return null;
        }
        // Matching is case-sensitive, so "Charset=" is not found. Everything after "charset=" is
        // taken, including any later ";" parameters.
        int i = contentType.indexOf(CHARSET);
        if (i != -1)
        {
            String charset = contentType.substring(i + CHARSET.length()).trim();

            int len = charset.length();
            if (len > 0)
            {
                // Check if the charset string is quoted.
                char c = charset.charAt(0);
                // Quotes are removed only when the value has a matching closing quote; a single
                // lone quote character is returned as it is.
                if (c == '"' || c == '\'')
                {
                    if (len > 1 && charset.charAt(len - 1) == c)
                    {
                        charset = charset.substring(1, len - 1);
                    }
                }
                return charset;
            }
        }
        return null;
    }

    /**
     * Fetches the charset from the XML prolog in a XML stream. If no charset can be found this method will return
     * the default charset <tt>UTF-8</tt>. Note that just as the XML specification suggests, if the input is binary
     * data <u>without</u> an XML prolog it <u>must</u> be interpreted as <tt>UTF-8</tt>. If the prolog is started but
     * no end tag is found this method will also return <tt>UTF-8</tt>.
     * <p>
     * If the input is {@code null} or empty, this method will return {@code null}.
     *
     * @param xml An XML stream in binary form.
     * @return The charset.
     */
    public static String fromXMLProlog(final byte[] xml)
    {
        // Null or empty input returns null, which differs from every other path here: those all
        // return a charset name.
        if (xml == null || xml.length == 0)
        {
            // We don't know how to interpret the input.
            return null;
        }
        // See if we can determine one of the Unicode formats.
        if (startsWith(xml, UTF32BE))
        {
            // UTF-32 big-endian.
            return "UTF-32BE";
        }
        else if (startsWith(xml, UTF32LE))
        {
            // UTF-32 little-endian.
            return "UTF-32LE";
        }
        else if (startsWith(xml, UTF16BE))
        {
            // UTF-16 big-endian.
            return "UTF-16BE";
        }
        else if (startsWith(xml, UTF16LE))
        {
            // UTF-16 little-endian.
            return "UTF-16LE";
        }
        else if (startsWith(xml, UTF8))
        {
            // UTF-8
            return "UTF-8";
        }
        else if (!startsWith(xml, XML_PROLOG_START))
        {
            // The input contains binary data and does not start with the XML prolog.
            // It means we don't understand anything about the input and therefor cannot fetch the encoding but we will
            // return UTF-8.
            return "UTF-8";
        }
        // Start seeking the prolog end index.
        int i = XML_PROLOG_START.length;
        // The search for "?>" starts right after "<?xml", so only the prolog itself is scanned for
        // the encoding.
        int end = indexOf(xml, XML_PROLOG_END, i);
        if (end == -1)
        {
            // The input cannot be parsed so we can't figure out the charset, return UTF-8.
            return "UTF-8";
        }
        // The bound leaves room for the whole "encoding=" token before "?>". Only ASCII-compatible
        // prologs can match, since the bytes are compared one by one. No spaces are allowed around
        // "=".
        for (; i < end - XML_PROLOG_ENCODING.length; i++)
        {
            if (Character.isWhitespace((char)xml[i]))
            {
                // We can ignore whitespace.
                // Skip to next.
                continue;
            }
            // We found non-whitespace, test if we are on encoding.
            if (startsWith(xml, XML_PROLOG_ENCODING, i))
            {
                // We found the encoding, continue parsing.
                i += XML_PROLOG_ENCODING.length;
                // Get the next character after = and check if we have a string.
                if (i < end && (xml[i] == '"' || xml[i] == '\''))
                {
                    // We have the string, parse to find the end of the string.
                    for (int j = i + 1; j < end; j++)
                    {
                        // The closing quote must be the same character as the opening one, and the
                        // value must end before "?>".
                        if (xml[i] == xml[j])
                        {
                            // We have the end of the string.
                            try
                            {
                                i++;
                                // ISO-8859-1 maps each byte to one char, so the ASCII encoding
                                // name is read back unchanged.
                                return new String(xml, i, j - i, "ISO-8859-1");
                            }
                            catch (UnsupportedEncodingException uee)
                            {
                                throw new IllegalStateException("ISO-8859-1 is not a supported encoding", uee);
                            }
                        }
                    }
                }
            }
        }
        // Did not find the encoding attribute, return UTF-8.
        return "UTF-8";
    }

    /**
     * Checks if the given input stream starts with any byte order mark character sequences. If it does, those
     * characters will be skipped and the modified input stream is returned. Otherwise it will just be returned as
     * is.
     *
     * @param is The input stream.
     * @return The corresponding input stream.
     * @throws IOException If an I/O error has occurred.
     */
    public static InputStream skipByteOrderMark(final InputStream is) throws IOException
    {
        byte[] buf = new byte[4];
        // A single read may return fewer than 4 bytes. Only those bytes are pushed back, and a
        // mark longer than what was read will not match.
        int len = is.read(buf);
        if (len == -1)
        {
            return is;
        }
        int skip = 0;
        // The order of BYTE_ORDER_MARKS matters: UTF32LE comes before UTF16LE so that FF FE 00 00
        // skips all four bytes, not two.
        for (byte[] bom : BYTE_ORDER_MARKS)
        {
            if (bom.length <= len && startsWith(buf, bom))
            {
                skip = bom.length;
                break;
            }
        }
        // The pushback buffer is sized to the bytes actually read, so all of them can be unread.
        // The caller must then use the returned stream, not the original.
        PushbackInputStream pis = new PushbackInputStream(is, len);
        pis.unread(buf, 0, len);
        pis.skip(skip);
        return pis;
    }

    /**
     * Get the index of the first occurrence of a sequence of bytes in a byte array. If the test array is larger than
     * the source array then <code>-1</code> will be returned automatically.
     *
     * @param source The source array.
     * @param test The test array, which bytes will be tested on the source.
     * @param offset The offset to begin from in the source.
     * @return The index or -1 if it cannot be found.
     */
    private static int indexOf(final byte[] source, final byte[] test, final int offset)
    {
        // Validate that the source is actually larger than the pattern otherwise return nothing.
        if (source.length < (test.length + offset))
        {
            // This check also keeps source[i + j] in range when the offset is near the end of the
            // array.
            return -1;
        }
        // Get the last index where the test array still fits in the source.
        int length = source.length - test.length;
        outerloop: for (int i = offset; i <= length; i++)
        {
            // Test the match.
            for (int j = 0; j < test.length; j++)
            {
                if (source[i + j] != test[j])
                {
                    // No match, continue;
                    continue outerloop;
                }
            }
            // We found the index.
            return i;
        }
        // Couldn't find the index.
        return -1;
    }

    /**
     * Checks if a sequence of bytes is located at the very start of an array of bytes. This is equivalent to test
     * equality at index=0.
     *
     * @param source The source array.
     * @param test The test array, which bytes will be tested on the source.
     * @return {@code true} if the test bytes exist on the source array at index=0 otherwise {@code false}.
     */
    private static boolean startsWith(final byte[] source, final byte[] test)
    {
        return startsWith(source, test, 0);
    }

    /**
     * Checks if a sequence of bytes is located at an index of an array of bytes.
     *
     * @param source The source array.
     * @param test The test array, which bytes will be tested on the source.
     * @param offset The offset to start from.
     * @return {@code true} if the test bytes exist on the source array at the given offset otherwise {@code false}.
     */
    private static boolean startsWith(final byte[] source, final byte[] test, final int offset)
    {
        // Validate that the source is actually larger than the pattern otherwise return nothing.
        if (source.length < (test.length + offset))
        {
            // This length check keeps a short source, such as a 2-byte input tested against a
            // 4-byte mark, from going out of bounds.
            return false;
        }
        for (int i = 0; i < test.length; i++)
        {
            if (source[offset + i] != test[i])
            {
                return false;
            }
        }
        return true;
    }

}
