/*
 * Maps each report kind to the XML element the loader matches, the type name stamped on new
 * definitions, and the XML and MX definition classes that implement it. The loader walks getTypes
 * to register parsing rules per element, and uses newReportDef to create the empty definition an
 * element fills in. getElementName goes the other way, from a definition instance back to its
 * element name. Identity rests only on the fixed number given to each constant.
 */
package com.lantato.tvc.reportgenerator.def.impl.xml;

import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.def.impl.mx.MXAdvancedReportDef;
import com.lantato.tvc.reportgenerator.def.impl.mx.MXCustomReportDef;
import com.lantato.tvc.reportgenerator.def.impl.mx.MXExpansionReportDef;
import com.lantato.tvc.reportgenerator.def.impl.mx.MXInquiryReportDef;
import com.lantato.tvc.reportgenerator.def.impl.mx.MXJPOReportDef;
import com.lantato.tvc.reportgenerator.def.impl.mx.MXTableBeanReportDef;

public class Type {

    /**
     * Each constant holds a number used for equality, the element name, the display type name, and
     * the XML and MX classes, which are kept as class names.
     */
    static final Type EXPANSION_REPORT = new Type(0,
            "ExpansionReport",
            "Expansion Report",
            XMLExpansionReportDef.class,
            MXExpansionReportDef.class);

    static final Type JPO_REPORT = new Type(1,
            "JPOReport",
            "JPO Report",
            XMLJPOReportDef.class,
            MXJPOReportDef.class);

    static final Type INQUIRY_REPORT = new Type(2,
            "InquiryReport",
            "Inquiry Report",
            XMLInquiryReportDef.class,
            MXInquiryReportDef.class);

    static final Type CUSTOM_REPORT = new Type(3,
            "CustomReport",
            "Custom Report",
            XMLCustomReportDef.class,
            MXCustomReportDef.class);

    static final Type ADVANCED_REPORT = new Type(4,
            "AdvancedReport",
            "Advanced Report",
            XMLAdvancedReportDef.class,
            MXAdvancedReportDef.class);

    static final Type TABLEBEAN_REPORT = new Type(5,
            "TableBeanReport",
            "Table Bean Report",
            XMLTableBeanReportDef.class,
            MXTableBeanReportDef.class);

    private final int no;

    private final String elementName;

    private final String typeName;

    private final String className;

    private final String mxClassName;

    private Type(int no,
                 String elementName,
                 String typeName,
                 Class<?> clazz,
                 Class<?> mxClass) {
        this.no = no;
        this.elementName = elementName;
        this.typeName = typeName;
        this.className = clazz.getName();
        this.mxClassName = mxClass.getName();
    }

    /**
     * Compares the exact runtime class name of def with both class names of each type. An instance
     * of a subclass, or of any unlisted class, therefore yields null. Example: an MXJPOReportDef
     * instance gives "JPOReport".
     */
    public static String getElementName(ReportDef def) {
        String cn = def.getClass().getName();

        for (Type element : TYPES) {
          if (element.mxClassName.equals(cn)
              || element.className.equals(cn)) {
            return element.getElementName();
          }
        }

        return null;
    }

    /**
     * Matching is exact and case-sensitive, so "jporeport" or an unknown element returns null.
     */
    static Type forElement(String name) {
        for (Type t : TYPES) {
            if (t.elementName.equals(name)) { return t; }
        }
        return null;
    }

    /**
     * Declared after the constants, so they are already set when this array is built. Its order is
     * the order in which the loader registers rules.
     */
    private static final Type[] TYPES = new Type[] {
                                                    Type.EXPANSION_REPORT,
                                                    Type.JPO_REPORT,
                                                    Type.INQUIRY_REPORT,
                                                    Type.CUSTOM_REPORT,
                                                    Type.ADVANCED_REPORT,
                                                    Type.TABLEBEAN_REPORT
    };

    /**
     * Returns this array itself, not a copy, so a caller that changes an entry changes it for
     * every later caller.
     */
    static Type[] getTypes() {return TYPES;}

    String getElementName() { return this.elementName; }

    String getTypeName() { return typeName;}

    String getClassName() { return className; }

    /**
     * Two types are equal only when their numbers match. The other fields play no part, which
     * keeps this consistent with hashCode.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else if (o instanceof Type) {
            Type t = (Type) o;
            return no == t.no;
        }

        return false;
    }

    public int hashCode() { return no; }

    /**
     * Loads the XML class by name, checks that it extends XMLReportDef, creates it through its
     * no-argument constructor and sets the display type name, e.g. "Inquiry Report". Class loading
     * and reflective creation failures reach the caller as checked exceptions.
     */
    XMLReportDef newReportDef()
    throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class<?> c = Class.forName(getClassName());
        if (!XMLReportDef.class.isAssignableFrom(c)) {
            throw new IllegalStateException("How could this happen? [class="+c.getName()+"]");
        }

        XMLReportDef report = (XMLReportDef) c.newInstance();
        report.setType(getTypeName());

        return report;
    }


}
