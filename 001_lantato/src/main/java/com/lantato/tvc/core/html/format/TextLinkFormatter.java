/*
 * Finds URLs and mail addresses in text and writes each as an "a" element opening in a new window,
 * passing the text between them on through FormatWriter.addText. process looks for the earliest
 * match among the LinkFormat entries, writes the text before it and then the link, and returns the
 * offset at which to continue, or -1 to stop. Inside an open link the text is passed on unchanged,
 * so links do not nest.
 */
package com.lantato.tvc.core.html.format;

public class TextLinkFormatter implements Formatter {
    
    /**
     * find returns the start of a match at or after off, or -1; create writes the link starting
     * there and returns the offset just after it.
     */
    public interface LinkFormat {
        
        int find(String text, int off);
        
        int create(String text, int off, FormatWriter out);
        
    }

    private static abstract class LinkFormatBase implements LinkFormat {
        
        private final String startsWith;
        
        public LinkFormatBase(String startsWith) {
            this.startsWith = startsWith;
        }
        
        /**
         * The link runs to the next whitespace or the end of the text; getHref and getText give
         * its target and its shown text.
         */
        public int create(String text, int off, FormatWriter out) {
            int i = off;
            while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            String link = text.substring(off, i);
            String href = getHref(link);
            out
                .startElement("a")
                .addAttribute("href", href)
                .addAttribute("target", "_blank")
                .addText(getText(link))
                .endElement("a");
            return i;
        }
        
        protected String getText(String link) {
            return link;
        }
        
        protected abstract String getHref(String link);
        
        /**
         * A match counts only at off or just after whitespace. Only the first occurrence at or
         * after off is checked, so if that one follows other text, -1 is returned.
         */
        public int find(String text, int off) {
            int i = text.indexOf(startsWith, off);
            if ((i > off && Character.isWhitespace(text.charAt(i - 1)) || (i == off))) {
                return i;
            }
            return -1;
        }
        
    }
    
    public static class Link extends LinkFormatBase {
        
        public Link(String startsWith) {
            super(startsWith);
        }
        
        protected String getHref(String link) {
            return link;
        }

    }
    
    public static class Mail extends LinkFormatBase {
        
        public Mail() {
            super("mailto:");
        }
        
        protected String getText(String link) {
            return link.length() > 7 ? link.substring(7) : link;
        }

        protected String getHref(String link) {
            return link;
        }
    }
    
    public static class HttpLink extends LinkFormatBase {
        
        public HttpLink(String startsWith) {
            super(startsWith);
        }
        
        protected String getHref(String link) {
            return "http://" + link;
        }
    }
    
    public static class FtpLink extends LinkFormatBase {
        
        public FtpLink(String startsWith) {
            super(startsWith);
        }
        
        protected String getHref(String link) {
            return "ftp://" + link;
        }
    }
    
    /**
     * Default formats; when two match at the same position the earlier entry wins.
     */
    private static final LinkFormat[] DEFAULT =
        new LinkFormat[] {
            new Link("http://"),
            new Link("https://"),
            new Link("ftp://"),
            new Mail(),
            new HttpLink("www."),
            new FtpLink("ftp."),
        };
    
    
    public static final TextLinkFormatter INSTANCE = new TextLinkFormatter(DEFAULT);
    
    public static TextLinkFormatter getInstance() {
        return INSTANCE;
    }
    
    private final LinkFormat[] formats;
    
    public TextLinkFormatter() {
        this((LinkFormat[])null);
    }
    
    /**
     * Null selects DEFAULT.
     */
    public TextLinkFormatter(LinkFormat[] formats) {
        if (formats == null) {
            formats = DEFAULT;
        }
        this.formats = formats;
    }

    @Override
    public void format(String text, FormatWriter out) {
        if (out.isLink()) {
            out.addText(text);
        }
        else {
            int off = 0;
            // Each call handles one link and the text before it, until process returns -1.
            while ((off = process(text, off, out)) != -1) {
                // Do nothing.
            }
        }
    }
    
    private int process(String text, int off, FormatWriter out) {
        int pos = -1;
        int id = -1;
        for (int i = 0; i < formats.length; i++) {
            int x = formats[i].find(text, off);
            // Strict less-than keeps the earlier format on a tie.
            if (x != -1 && (pos == -1 || x < pos)) {
                pos = x;
                id = i;
            }
        }

        if (id != -1) {
            if (pos > off) {
                out.addText(text.substring(off, pos));
                // Stops once the text is cut, so no further link elements are written after the
                // ellipsis.
                if (out.wasTruncated()) {
                    return -1;
                }
            }
            int end = formats[id].create(text, pos, out);
            if (out.wasTruncated()) {
                return -1;
            }
            if (end < text.length()) {
                return end;
            }
        }
        else if (off > 0) {
            out.addText(text.substring(off));
        }
        else {
            out.addText(text);
        }
        return -1;
    }
}
