/*
 * Enumerates report output formats, each with a MIME type, a default file extension, a display
 * label and an FO processor spec number. toType turns a text spec into one of these constants by
 * matching either the constant name or the display label, ignoring case.
 */
package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.util.Debugger;

public enum Type implements Debugger.Debuggable
{
    /**
     * UNKNOWN has a null label, so toType can match it only by the name "unknown".
     */
    UNKNOWN("application/octet-stream", null, null),
    /**
     * The empty label never matches, because toType rejects blank specs first.
     */
    NONE("application/xml", "xml", ""),
    XML("application/xml", "xml", "XML"),
    HTML("text/html", "html", "HTML"),
    PDF("application/pdf", "pdf", "PDF", 1),
    TXT("text/plain", "txt", "TXT", 8),
    PS("application/postscript", "ps", "PS", 7),
    SVG("image/svg+xml", "svg", "SVG", 9),
    PCL("application/x-pcl", "pcl", "PCL", 6),
    XLS("application/vnd.ms-excel", "xls", "Excel"),
    ZIP("application/zip", "zip", "ZIP"),
    DOCX("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx", "Microsoft Office"),
    RTF("application/rtf", "rtf", "RTF"),
    ODT("application/vnd.oasis.opendocument.text", "odt", "Open Office"),
    /**
     * WML shares its MIME type and extension with XML and NONE, so those two values cannot tell
     * these constants apart.
     */
    WML("application/xml", "xml", "Wordprocessing ML");

    private final String mimeType, defaultExtension, displayedFormat;

    /**
     * FO Processor type
     */
    private final int fop0205Spec;

    private Type(String mimeType, String defaultExtension, String displayedFormat)
    {
        // Formats declared without a spec number get -1.
        this(mimeType, defaultExtension, displayedFormat, -1);
    }

    private Type(String mimeType, String defaultExtension,
            String displayedFormat, int fop0205Spec)
    {
        this.mimeType = mimeType;
        this.defaultExtension = defaultExtension;
        this.displayedFormat = displayedFormat;
        this.fop0205Spec = fop0205Spec;
    }

    public int getFOP0205Spec()
    {
        return fop0205Spec;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public String getDefaultExtension()
    {
        return defaultExtension;
    }

    public String getDisplayedFormat()
    {
        return displayedFormat;
    }

    /**
     * Writes only the three string attributes; the spec number is left out.
     */
    @Override
    public void debug(Debugger d)
    {
        d.add("mimeType", getMimeType());
        d.add("defaultExtension", getDefaultExtension());
        d.add("displayedOutputFormat", getDisplayedFormat());
    }

    public static Type toType(String spec)
    {
        return toType(spec, null);
    }

    public static Type toType(String spec, Type defaultValue)
    {
        if (!StringUtils.isOnlyWhitespaceOrEmpty(spec))
        {
            // Constants are checked in declaration order and the first match wins: "excel" finds
            // XLS by its label, and "Xls" finds it by its name.
            for (Type type : Type.values())
            {
                if (type.toString().equalsIgnoreCase(spec))
                {
                    return type;
                }

                String df = type.getDisplayedFormat();
                if (df != null)
                {
                    if (df.equalsIgnoreCase(spec))
                    {
                        return type;
                    }
                }
            }
        }

        // This is reached for a null or blank spec, or when nothing matches; the one-argument
        // overload passes null here.
        return defaultValue;
    }
}
