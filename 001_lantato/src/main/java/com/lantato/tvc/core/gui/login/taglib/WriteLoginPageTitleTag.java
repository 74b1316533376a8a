/*
 * Writes the login page title, XML-escaped, into the page. The title comes from a system property
 * with a default; when it is empty, a localized message is used instead. A value starting with "#"
 * is treated as a format pattern whose pipe-separated arguments may be message keys, integers,
 * doubles or literal strings, and is formatted with the page locale.
 */
package com.lantato.tvc.core.gui.login.taglib;

import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.ObjectUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.SystemProperty;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class WriteLoginPageTitleTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(WriteLoginPageTitleTag.class);
    private static final SystemProperty TITLE = new SystemProperty("tvc.core.login.loginPageTitle",
                                                                   TVCSystemProperties.LOGIN_PAGE_TITLE_DEFAULT);

    @Override
    public int doStartTag() throws JspException {

        final Locale locale = MessageUtils.getLocale(pageContext);

        // An empty or whitespace-only property makes maybeFormat return null, which selects the
        // localized fallback.
        String title = maybeFormat(locale, TITLE.getString());
        if (title == null) {
            title = MessageUtils.getMessage(locale, "tvc.core.login.title");
        }

        try {
            pageContext.getOut().write(StringUtils.escapeXML(title));
            return SKIP_BODY;
        }
        catch(final IOException ioe) {
            throw new JspException(ioe);
        }
    }

    private static String maybeFormat(final Locale locale, String title) {
        if (StringUtils.isOnlyWhitespaceOrEmpty(title)) {
            return null;
        }

        if (title.startsWith("#")) {
            String fmt = title.substring(1);
            Object[] args = null;

            int pipe = fmt.indexOf('|');
            // Without a pipe, args stays null, so the pattern is formatted with no arguments and
            // any placeholder in it makes formatting fail.
            if (pipe != -1) {
                final String[] x = StringUtils.split(fmt.substring(pipe + 1), "|");
                fmt = fmt.substring(0, pipe);

                args = new Object[x.length];
                for(int i = 0; i < x.length; i++) {
                    final String item = x[i];
                    if (item.startsWith("!")) {
                        // Message should be treated as String
                        args[i] = MessageUtils.getMessage(locale, item.substring(1));
                    }
                    else if (item.startsWith("@")) {
                        // Integer...
                        args[i] = StringUtils.parseInt(item.substring(1), -1);
                    }
                    else if (item.startsWith("#")) {
                        // Floating point (...)
                        args[i] = StringUtils.parseDouble(item.substring(1), -1.0);
                    }
                    else if (item.startsWith("\\")) {
                        // Escaped string, make sure to get the correct format stuff
                        args[i] = item.substring(1);
                    }
                    else {
                        // Happily assume String
                        args[i] = item;
                    }
                }
            }

            try {
                title = String.format(locale, fmt, args);
            }
            catch(final Exception e) {
                logger.warn(	"Unable to format string '" + fmt +
                                "' using args: '" + ObjectUtils.concat(args, "', '") + "'",
                                e);
            }
        }

        return title;
    }

    @Override
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }
}
