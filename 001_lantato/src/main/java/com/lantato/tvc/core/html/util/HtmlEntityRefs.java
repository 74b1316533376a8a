/*
 * Turns the name inside an HTML character reference (the text between '&' and ';') into one char,
 * or into null when it cannot. Names that start with '#' are read as decimal, or as hexadecimal
 * after "#x" or "#X", and any value that fits in a char is returned directly. Every other name is
 * looked up in a name table, a static map filled once by the static initializer when the class
 * loads and only read afterwards. TextParser's readEntity collects such a name and writes the
 * returned char, dropping the reference when null comes back.
 */
package com.lantato.tvc.core.html.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Holds no instance state; its one method and its table are static.
 */
public class HtmlEntityRefs {

    /**
     * ent must not be null, because its length is read first. Numeric parsing is tried before the
     * table, so a '#' name that fails to parse still gets a lookup, which finds nothing because no
     * key starts with '#'.
     */
    public static Character expandEntity(String ent) {
        // A lone "#" has length 1, so it skips numeric parsing and ends in the lookup.
        if (ent.length() > 1 && ent.charAt(0) == '#') {
            // Non-digits, or more digits than an int holds (such as "#99999999999"), throw
            // NumberFormatException. The exception is swallowed, so the call returns null through
            // the lookup instead of failing.
            try {
                int code;
                // Only the second char is checked for the hex marker. "#x41" parses "41" in base
                // 16 to 65, while "#x" alone leaves nothing to parse, throws, and ends in the
                // lookup.
                if (ent.charAt(1) == 'x' || ent.charAt(1) == 'X') {
                    code = Integer.parseInt(ent.substring(2), 16);
                }
                else {
                    // In decimal form "#65" gives 65. Integer.parseInt also accepts a leading
                    // sign, so "#+65" gives 65 too, and "#-1" gives -1, which the range check then
                    // rejects.
                    code = Integer.parseInt(ent.substring(1));
                }
                // Keeps only values a single char can hold, 0 to 65535. "#128512" parses fine but
                // is too large, so it falls through to the lookup and yields null.
                if (code >= 0 && code <= Character.MAX_VALUE) {
                    return (char) code;
                }
            }
            catch (NumberFormatException ex) {
                // ignore
            }
        }
        // The lookup is case-sensitive, so "Alpha" and "alpha" give different chars and "AMP"
        // gives null. An unknown name returns null rather than throwing.
        return ENT_REFS.get(ent);
    }
    
    /**
     * Static field initializers and static blocks run in textual order, so this declaration must
     * stay above the block that fills it. The map sorts by name, so the order of the puts below
     * does not matter.
     */
    private static final Map<String, Character> ENT_REFS = new TreeMap<>();
    
    static {
        // ISO 8859-1
        ENT_REFS.put("nbsp",   (char) 160);
        // The Latin-1 names map to consecutive values from 160 to 255, each one more than the
        // entry before it. "nbsp" at 160 is not whitespace to Character.isWhitespace, so
        // TextParser writes it as a char instead of collapsing it into a space.
        ENT_REFS.put("iexcl",  (char) 161);
        ENT_REFS.put("cent",   (char) 162);
        ENT_REFS.put("pound",  (char) 163);
        ENT_REFS.put("curren", (char) 164);
        ENT_REFS.put("yen",    (char) 165);
        ENT_REFS.put("brvbar", (char) 166);
        ENT_REFS.put("sect",   (char) 167);
        ENT_REFS.put("uml",    (char) 168);
        ENT_REFS.put("copy",   (char) 169);
        ENT_REFS.put("ordf",   (char) 170);
        ENT_REFS.put("laquo",  (char) 171);
        ENT_REFS.put("not",    (char) 172);
        ENT_REFS.put("shy",    (char) 173);
        ENT_REFS.put("reg",    (char) 174);
        ENT_REFS.put("macr",   (char) 175);
        ENT_REFS.put("deg",    (char) 176);
        ENT_REFS.put("plusmn", (char) 177);
        ENT_REFS.put("sup2",   (char) 178);
        ENT_REFS.put("sup3",   (char) 179);
        ENT_REFS.put("acute",  (char) 180);
        ENT_REFS.put("micro",  (char) 181);
        ENT_REFS.put("para",   (char) 182);
        ENT_REFS.put("middot", (char) 183);
        ENT_REFS.put("cedil",  (char) 184);
        ENT_REFS.put("sup1",   (char) 185);
        ENT_REFS.put("ordm",   (char) 186);
        ENT_REFS.put("raquo",  (char) 187);
        ENT_REFS.put("frac14", (char) 188);
        ENT_REFS.put("frac12", (char) 189);
        ENT_REFS.put("frac34", (char) 190);
        ENT_REFS.put("iquest", (char) 191);
        ENT_REFS.put("Agrave", (char) 192);
        ENT_REFS.put("Aacute", (char) 193);
        ENT_REFS.put("Acirc",  (char) 194);
        ENT_REFS.put("Atilde", (char) 195);
        ENT_REFS.put("Auml",   (char) 196);
        ENT_REFS.put("Aring",  (char) 197);
        ENT_REFS.put("AElig",  (char) 198);
        ENT_REFS.put("Ccedil", (char) 199);
        ENT_REFS.put("Egrave", (char) 200);
        ENT_REFS.put("Eacute", (char) 201);
        ENT_REFS.put("Ecirc",  (char) 202);
        ENT_REFS.put("Euml",   (char) 203);
        ENT_REFS.put("Igrave", (char) 204);
        ENT_REFS.put("Iacute", (char) 205);
        ENT_REFS.put("Icirc",  (char) 206);
        ENT_REFS.put("Iuml",   (char) 207);
        ENT_REFS.put("ETH",    (char) 208);
        ENT_REFS.put("Ntilde", (char) 209);
        ENT_REFS.put("Ograve", (char) 210);
        ENT_REFS.put("Oacute", (char) 211);
        ENT_REFS.put("Ocirc",  (char) 212);
        ENT_REFS.put("Otilde", (char) 213);
        ENT_REFS.put("Ouml",   (char) 214);
        ENT_REFS.put("times",  (char) 215);
        ENT_REFS.put("Oslash", (char) 216);
        ENT_REFS.put("Ugrave", (char) 217);
        ENT_REFS.put("Uacute", (char) 218);
        ENT_REFS.put("Ucirc",  (char) 219);
        ENT_REFS.put("Uuml",   (char) 220);
        ENT_REFS.put("Yacute", (char) 221);
        ENT_REFS.put("THORN",  (char) 222);
        ENT_REFS.put("szlig",  (char) 223);
        ENT_REFS.put("agrave", (char) 224);
        ENT_REFS.put("aacute", (char) 225);
        ENT_REFS.put("acirc",  (char) 226);
        ENT_REFS.put("atilde", (char) 227);
        ENT_REFS.put("auml",   (char) 228);
        ENT_REFS.put("aring",  (char) 229);
        ENT_REFS.put("aelig",  (char) 230);
        ENT_REFS.put("ccedil", (char) 231);
        ENT_REFS.put("egrave", (char) 232);
        ENT_REFS.put("eacute", (char) 233);
        ENT_REFS.put("ecirc",  (char) 234);
        ENT_REFS.put("euml",   (char) 235);
        ENT_REFS.put("igrave", (char) 236);
        ENT_REFS.put("iacute", (char) 237);
        ENT_REFS.put("icirc",  (char) 238);
        ENT_REFS.put("iuml",   (char) 239);
        ENT_REFS.put("eth",    (char) 240);
        ENT_REFS.put("ntilde", (char) 241);
        ENT_REFS.put("ograve", (char) 242);
        ENT_REFS.put("oacute", (char) 243);
        ENT_REFS.put("ocirc",  (char) 244);
        ENT_REFS.put("otilde", (char) 245);
        ENT_REFS.put("ouml",   (char) 246);
        ENT_REFS.put("divide", (char) 247);
        ENT_REFS.put("oslash", (char) 248);
        ENT_REFS.put("ugrave", (char) 249);
        ENT_REFS.put("uacute", (char) 250);
        ENT_REFS.put("ucirc",  (char) 251);
        ENT_REFS.put("uuml",   (char) 252);
        ENT_REFS.put("yacute", (char) 253);
        ENT_REFS.put("thorn",  (char) 254);
        ENT_REFS.put("yuml",   (char) 255);
        
        // Latin Extended-B
        ENT_REFS.put("fnof", (char) 402);
        
        // Greek
        ENT_REFS.put("Alpha",   (char) 913);
        // The capital Greek names run from 913 to 937 with no entry at 930; "#930" still expands
        // through the numeric path.
        ENT_REFS.put("Beta",    (char) 914);
        ENT_REFS.put("Gamma",   (char) 915);
        ENT_REFS.put("Delta",   (char) 916);
        ENT_REFS.put("Epsilon", (char) 917);
        ENT_REFS.put("Zeta",    (char) 918);
        ENT_REFS.put("Eta",     (char) 919);
        ENT_REFS.put("Theta",   (char) 920);
        ENT_REFS.put("Iota",    (char) 921);
        ENT_REFS.put("Kappa",   (char) 922);
        ENT_REFS.put("Lambda",  (char) 923);
        ENT_REFS.put("Mu",      (char) 924);
        ENT_REFS.put("Nu",      (char) 925);
        ENT_REFS.put("Xi",      (char) 926);
        ENT_REFS.put("Omicron", (char) 927);
        ENT_REFS.put("Pi",      (char) 928);
        ENT_REFS.put("Rho",     (char) 929);
        ENT_REFS.put("Sigma",   (char) 931);
        ENT_REFS.put("Tau",     (char) 932);
        ENT_REFS.put("Upsilon", (char) 933);
        ENT_REFS.put("Phi",     (char) 934);
        ENT_REFS.put("Chi",     (char) 935);
        ENT_REFS.put("Psi",     (char) 936);
        ENT_REFS.put("Omega",   (char) 937);
        ENT_REFS.put("alpha",   (char) 945);
        ENT_REFS.put("beta",    (char) 946);
        ENT_REFS.put("gamma",   (char) 947);
        ENT_REFS.put("delta",   (char) 948);
        ENT_REFS.put("epsilon", (char) 949);
        ENT_REFS.put("zeta",    (char) 950);
        ENT_REFS.put("eta",     (char) 951);
        ENT_REFS.put("theta",   (char) 952);
        ENT_REFS.put("iota",    (char) 953);
        ENT_REFS.put("kappa",   (char) 954);
        ENT_REFS.put("lambda",  (char) 955);
        ENT_REFS.put("mu",      (char) 956);
        ENT_REFS.put("nu",      (char) 957);
        ENT_REFS.put("xi",      (char) 958);
        ENT_REFS.put("omicron", (char) 959);
        ENT_REFS.put("pi",      (char) 960);
        ENT_REFS.put("rho",     (char) 961);
        ENT_REFS.put("sigmaf",  (char) 962);
        ENT_REFS.put("sigma",   (char) 963);
        ENT_REFS.put("tau",     (char) 964);
        ENT_REFS.put("upsilon", (char) 965);
        ENT_REFS.put("phi",     (char) 966);
        ENT_REFS.put("chi",     (char) 967);
        ENT_REFS.put("psi",     (char) 968);
        ENT_REFS.put("omega",   (char) 969);
        ENT_REFS.put("thetasym", (char) 977);
        ENT_REFS.put("upsih",    (char) 978);
        ENT_REFS.put("piv",      (char) 982);
        
        // General Punctuation
        ENT_REFS.put("bull",    (char) 8226);
        ENT_REFS.put("hellip",  (char) 8230);
        ENT_REFS.put("prime",   (char) 8242);
        ENT_REFS.put("Prime",   (char) 8243);
        ENT_REFS.put("oline",   (char) 8254);
        ENT_REFS.put("frasl",   (char) 8260);
        
        // Letter-like Symbols
        ENT_REFS.put("weierp", (char) 8472);
        // Entries need not be in value order: "image" at 8465 comes after "weierp" at 8472. This
        // has no effect because lookups go by name.
        ENT_REFS.put("image",  (char) 8465);
        ENT_REFS.put("real",   (char) 8476);
        ENT_REFS.put("trade",  (char) 8482);
        ENT_REFS.put("alefsym", (char) 8501);
        
        // Arrows
        ENT_REFS.put("larr",  (char) 8592);
        // Names that differ only in case, such as "larr" above and "lArr" below, are separate keys
        // because the lookup is case-sensitive.
        ENT_REFS.put("uarr",  (char) 8593);
        ENT_REFS.put("rarr",  (char) 8594);
        ENT_REFS.put("darr",  (char) 8595);
        ENT_REFS.put("harr",  (char) 8596);
        ENT_REFS.put("crarr", (char) 8629);
        ENT_REFS.put("lArr",  (char) 8656);
        ENT_REFS.put("uArr",  (char) 8657);
        ENT_REFS.put("rArr",  (char) 8658);
        ENT_REFS.put("dArr",  (char) 8659);
        ENT_REFS.put("hArr",  (char) 8660);

        // Operators
        ENT_REFS.put("forall", (char) 8704);
        // Short names such as "ni", "or", "and" and "int" are keys too. TextParser therefore
        // expands "&and;", and also "&and " where whitespace ends the name and is then written
        // after the char.
        ENT_REFS.put("part",   (char) 8706);
        ENT_REFS.put("exist",  (char) 8707);
        ENT_REFS.put("empty",  (char) 8709);
        ENT_REFS.put("nabla",  (char) 8711);
        ENT_REFS.put("isin",   (char) 8712);
        ENT_REFS.put("notin",  (char) 8713);
        ENT_REFS.put("ni",     (char) 8715);
        ENT_REFS.put("prod",   (char) 8719);
        ENT_REFS.put("sum",    (char) 8721);
        ENT_REFS.put("minus",  (char) 8722);
        ENT_REFS.put("lowast", (char) 8727);
        ENT_REFS.put("radic",  (char) 8730);
        ENT_REFS.put("prop",   (char) 8733);
        ENT_REFS.put("infin",  (char) 8734);
        ENT_REFS.put("ang",    (char) 8736);
        ENT_REFS.put("and",    (char) 8743);
        ENT_REFS.put("or",     (char) 8744);
        ENT_REFS.put("cap",    (char) 8745);
        ENT_REFS.put("cup",    (char) 8746);
        ENT_REFS.put("int",    (char) 8747);
        ENT_REFS.put("there4", (char) 8756);
        ENT_REFS.put("sim",    (char) 8764);
        ENT_REFS.put("cong",   (char) 8773);
        ENT_REFS.put("asymp",  (char) 8776);
        ENT_REFS.put("ne",     (char) 8800);
        ENT_REFS.put("equiv",  (char) 8801);
        ENT_REFS.put("le",     (char) 8804);
        ENT_REFS.put("ge",     (char) 8805);
        ENT_REFS.put("sub",    (char) 8834);
        ENT_REFS.put("sup",    (char) 8835);
        ENT_REFS.put("nsub",   (char) 8836);
        ENT_REFS.put("sube",   (char) 8838);
        ENT_REFS.put("supe",   (char) 8839);
        ENT_REFS.put("oplus",  (char) 8853);
        ENT_REFS.put("otimes", (char) 8855);
        ENT_REFS.put("perp",   (char) 8869);
        ENT_REFS.put("sdot",   (char) 8901);
        
        // Miscellaneous Technical
        ENT_REFS.put("lceil",  (char) 8968);
        ENT_REFS.put("rceil",  (char) 8969);
        ENT_REFS.put("lfloor", (char) 8970);
        ENT_REFS.put("rfloor", (char) 8971);
        ENT_REFS.put("lang",   (char) 9001);
        ENT_REFS.put("rang",   (char) 9002);

        // Geometric Shapes
        ENT_REFS.put("loz",    (char) 9674);

        // Miscellaneous Symbols
        ENT_REFS.put("spades", (char) 9824);
        ENT_REFS.put("clubs",  (char) 9827);
        ENT_REFS.put("hearts", (char) 9829);
        ENT_REFS.put("diams",  (char) 9830);

        // C0 Controls and Basic Latin
        ENT_REFS.put("quot", '"');
        // This group, with "quot" above, maps to the markup chars themselves. TextParser writes
        // the result straight to its output without reading it again, so "&lt;" becomes a literal
        // '<' rather than starting a tag.
        ENT_REFS.put("amp",   '&');
        ENT_REFS.put("lt",    '<');
        ENT_REFS.put("gt",    '>');

        // Latin Extended-A
        ENT_REFS.put("OElig",  (char) 338);
        // Names are added grouped by Unicode block. A later put with an existing name would
        // replace the earlier value, so a new entry needs a name not used yet.
        ENT_REFS.put("oelig",  (char) 339);
        ENT_REFS.put("Scaron", (char) 352);
        ENT_REFS.put("scaron", (char) 353);
        ENT_REFS.put("Yuml",   (char) 376);

        // Spacing Modifier Letters
        ENT_REFS.put("circ",   (char) 710);
        ENT_REFS.put("tilde",  (char) 732);

        // General Punctuation
        ENT_REFS.put("ensp",   (char) 8194);
        // In this second punctuation group, "ensp", "emsp" and "thinsp" expand to chars that
        // Character.isWhitespace accepts. With TextParser's normalization each one therefore
        // merges into the surrounding run of space, unlike "nbsp".
        ENT_REFS.put("emsp",   (char) 8195);
        ENT_REFS.put("thinsp", (char) 8201);
        ENT_REFS.put("zwnj",   (char) 8204);
        ENT_REFS.put("zwj",    (char) 8205);
        ENT_REFS.put("lrm",    (char) 8206);
        ENT_REFS.put("rlm",    (char) 8207);
        ENT_REFS.put("ndash",  (char) 8211);
        ENT_REFS.put("mdash",  (char) 8212);
        ENT_REFS.put("lsquo",  (char) 8216);
        ENT_REFS.put("rsquo",  (char) 8217);
        ENT_REFS.put("sbquo",  (char) 8218);
        ENT_REFS.put("ldquo",  (char) 8220);
        ENT_REFS.put("rdquo",  (char) 8221);
        ENT_REFS.put("bdquo",  (char) 8222);
        ENT_REFS.put("dagger", (char) 8224);
        ENT_REFS.put("Dagger", (char) 8225);
        ENT_REFS.put("permil", (char) 8240);
        ENT_REFS.put("lsaquo", (char) 8249);
        ENT_REFS.put("rsaquo", (char) 8250);
        // Last entry: the table is complete once this block ends, and class initialization
        // finishes before expandEntity can be called from outside the class.
        ENT_REFS.put("euro",   (char) 8364);
    }
    
}
