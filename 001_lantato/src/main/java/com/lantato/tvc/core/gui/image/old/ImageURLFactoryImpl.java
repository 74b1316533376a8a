/*
 * Builds ImageURL values that point at a file server for one image file, and parses such URLs
 * back. create looks up the server URL for the location through FileServer; if there is none, it
 * uses the store and the MCS URL instead. If the configured value holds a ${CLASS:...}
 * placeholder, JPOInvokeInfo parses it into a program name, method and arguments, appends the
 * image's details and runs the program, whose string result becomes the server URL; any failure
 * falls back to store and MCS URL. parse reverses ImageURLImpl.getURL by finding "servlet/fcs" and
 * the arg parameter. JPOInvokeInfo can also render itself as an MQL "execute program" command.
 */
package com.lantato.tvc.core.gui.image.old;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.jpo.JPOUtils;
import com.lantato.tvc.core.gui.image.FileServer;
import com.lantato.tvc.core.gui.image.ImageURL;
import com.lantato.tvc.core.gui.image.ImageURLFactory;
import com.lantato.tvc.core.gui.image.ImageURLUtils;
import com.lantato.tvc.core.util.URLUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ImageURLFactoryImpl extends ImageURLFactory {

    public ImageURLFactoryImpl() {
    }

    @Override
    protected boolean canUse() {
        // This factory reports itself usable in every case.
        return true;
    }

    @Override
    public ImageURL create(String oid, String format, String fileName, String modifiedDate, String store,
            String location, HashMap<?, ?> imageData) {

        // "mcsURL" takes precedence; "MCSURL" is only read when the first key is absent.
        String cookies = (String) imageData.get("cookies");
        String mcsURL = (String) imageData.get("mcsURL");
        if (mcsURL == null)
            mcsURL = (String) imageData.get("MCSURL");

        // Null means no file server is configured for this location, so the image is served from
        // the store via the MCS URL.
        String fcsURL = FileServer.getURL(location);
        if (fcsURL == null) {
            location = store;
            fcsURL = mcsURL;
        } else {
            JPOInvokeInfo jpo = JPOInvokeInfo.parse(fcsURL);
            if (jpo != null) {
                // These five values go after any arguments parsed from the configured string, in
                // exactly this order.
                jpo.addArgument(oid, format, fileName, store, location);
                try {
                    fcsURL = jpo.execute();
                } catch (TVCException e) {
                    location = store;
                    fcsURL = mcsURL;
                }
            }
        }
        // ImageURLImpl.create may still replace location and fcsURL if the cookies are missing or
        // too long.
        return ImageURLImpl.create(oid, format, fileName, modifiedDate, cookies, store, mcsURL, location, fcsURL);
    }

    @Override
    public ImageURL parse(String url) throws TVCException {
        int index = url.indexOf("servlet/fcs");
        if (index == -1)
            throw new TVCException("Unknown image URL: " + url);
        String fcsURL = ImageURLUtils.validateURL(url.substring(0, index - 1)).trim();
        index = url.indexOf("arg=", index);
        if (index == -1)
            throw new TVCException("Unknown image URL: " + url);
        // Everything after "arg=" up to the end of the URL is taken as the encoded value.
        String data = URLUtils.decode(url.substring(index + 4)).trim();
        return ImageURLImpl.parse(fcsURL, data);
    }

    /**
     * Holds a program name, method and two argument lists, built either by parse or through the
     * add methods.
     */
    protected static class JPOInvokeInfo {
        private final String jpoName;
        private final String methodName;
        /**
         * Both lists are created lazily, and null means nothing was added; getMQL reads the fields
         * directly so that rendering does not create them.
         */
        private List<String> arguments;
        private List<String> constructorArguments;

        public JPOInvokeInfo(String jpoName, String methodName) {
            this.jpoName = jpoName;
            this.methodName = methodName;
        }

        /**
         * The lists are passed as they stand, so either may be null when no argument of that kind
         * was added.
         */
        public String execute() throws TVCException {
            return (String) JPOUtils.invoke(getJpoName(), constructorArguments, getMethodName(), arguments,
                    String.class);
        }

        public String getJpoName() {
            return jpoName;
        }

        public String getMethodName() {
            // A null method name falls back to mxMain.
            return methodName != null ? methodName : "mxMain";
        }

        public List<String> getArguments() {
            if (arguments == null)
                arguments = new LinkedList<String>();
            return arguments;
        }

        public List<String> getConstructorArguments() {
            if (constructorArguments == null)
                constructorArguments = new LinkedList<String>();
            return constructorArguments;
        }

        public void addConstructArgument(String... args) {
            for (String arg : args)
                getConstructorArguments().add(arg);
        }

        public void addArgument(String... args) {
            for (String arg : args)
                getArguments().add(arg);
        }

        /**
         * Constructor arguments always come before the plain arguments, each passed through
         * escapeString and then quoteString.
         */
        public String getMQL() {
            StringBuilder s = new StringBuilder();
            s.append("escape execute program ").append(quoteAndEscape(getJpoName())).append(" -method ")
                    .append(quoteAndEscape(getMethodName())).append("");
            if (constructorArguments != null) {
                for (String arg : constructorArguments)
                    s.append(" -construct ").append(quoteAndEscape(arg));
            }
            if (arguments != null) {
                for (String arg : arguments)
                    s.append(' ').append(quoteAndEscape(arg));
            }
            return s.toString();
        }

        private static String quoteAndEscape(String arg) {
            return MQLUtils.quoteString(MQLUtils.escapeString(arg));
        }

        @Override
        public String toString() {
            return getMQL();
        }

        /**
         * Example: "${CLASS:Prog} -method getUrl -construct 'x y' a" gives name "Prog", method
         * "getUrl", constructor argument "x y" and argument "a". Text before the placeholder is
         * ignored, and so is text between "}" and "-method".
         */
        public static JPOInvokeInfo parse(String str) {
            str = str.trim();
            int jpoStart = str.indexOf("${CLASS:");
            if (jpoStart == -1)
                return null;
            int jpoEnd = str.indexOf('}', jpoStart);
            String jpoName = str.substring(jpoStart + 8, jpoEnd);
            String method = "mxMain";
            int methodStart = str.indexOf("-method ", jpoEnd);
            int argStart = jpoEnd + 1;
            if (methodStart != -1) {
                argStart = str.indexOf(' ', methodStart + 8);
                // When nothing follows the method name, argStart stays -1 and the result has no
                // arguments.
                if (argStart == -1) {
                    method = str.substring(methodStart + 8);
                } else {
                    method = str.substring(methodStart + 8, argStart);
                }
            }
            JPOInvokeInfo ret = new JPOInvokeInfo(jpoName, method);
            if (argStart == -1)
                return ret;
            StringBuilder curr;
            // Holds the character that ends the current token: the opening quote for a quoted
            // token, or a space for a bare one.
            char quoteChar = '"';
            boolean escaped = false;
            boolean nextIsConstructorArg = false;
            int len = str.length();
            curr = new StringBuilder();
            int i = eatWhitespace(str, argStart);
            while (i < len) {
                char ch = str.charAt(i++);
                switch (ch) {
                case '"':
                case '\'':
                    quoteChar = ch;
                    break;
                default:
                    quoteChar = ' ';
                    curr.append(ch);
                    break;
                }
                // A backslash makes the next character literal both inside and outside quotes; the
                // closing quote is consumed and not kept.
                for (; i < len; i++) {
                    ch = str.charAt(i);
                    if (escaped) {
                        curr.append(ch);
                        escaped = false;
                    } else if (ch == '\\') {
                        escaped = true;
                    } else if (ch == quoteChar) {
                        i++;
                        break;
                    } else {
                        curr.append(ch);
                    }
                }
                // An empty token such as '' is dropped.
                if (curr.length() > 0) {
                    String arg = curr.toString();
                    if (nextIsConstructorArg) {
                        ret.addConstructArgument(arg);
                        nextIsConstructorArg = false;
                    } else if ("-construct".equals(arg)) {
                        nextIsConstructorArg = true;
                    } else {
                        ret.addArgument(arg);
                    }
                    curr.setLength(0);
                }
                i = eatWhitespace(str, i);
            }
            return ret;
        }

        /**
         * Only the space character is skipped; tabs count as token text.
         */
        private static int eatWhitespace(String str, int off) {
            int len = str.length();
            for (; off < len; off++) {
                if (str.charAt(off) != ' ')
                    break;
            }
            return off;
        }
    }
}
