/*
 * Holds the settings of a report definition read from XML and turns it into a runnable report
 * through the abstract createReportInstance, which each subclass supplies. Setters run
 * ensureWriteable before assigning. The type and last-modified setters are package-private, so
 * only code in this package can change them. toXML re-emits the stored definition text found
 * through the system resource locator, while toRef gives a light reference built from type, name
 * and localized description.
 */
package com.lantato.tvc.reportgenerator.def.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.Assignments;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.Access;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.def.impl.ReportDefImpl;

import java.net.URL;
import java.util.Date;
import java.util.Locale;

public abstract class XMLReportDef extends ReportDefImpl
                                   implements ResourceSource {

    private static final long serialVersionUID = 1L;
    private String type;
    private Date lastModified;
    private Access access;

    public abstract Report createReportInstance(Environment env) throws TVCException;

    void setLastModified(Date lastModified) {
        ensureWriteable();
        this.lastModified = lastModified;
    }

    public Date getResourceLastModified() {
        return lastModified;
    }

    protected String getType() {
        return type;
    }

    void setType(String type) {
        ensureWriteable();
        this.type = type;
    }

    /**
     * A null access rule grants access to every assignment set; otherwise Access.accessGrantedFor
     * decides.
     */
    public boolean hasAccess(Assignments a) {
        if(access != null) {
            return access.accessGrantedFor(a);
        }
        return true;
    }

    public Access getAccess() {
        return access;
    }

    public void setAccess(Access access) {
        ensureWriteable();
        this.access = access;
    }

    public ObjectRef toRef(Locale locale) {
        return new ObjectRef(null, getType(), getName(), null, getDescription(locale), null, null, null);
    }

    @Override
    public void toXML(XMLWriter w) {
        URL u = TVCSystem.getInstance()
                         .getResourceLocator()
                             .getDefinitionResource(XMLLoader.TYPE, getName());
        // When no resource is found, or reading it yields null, nothing is written.
        if(u != null) {
            String s = IOUtils.read(u);
            if(s != null) {
                w.addText(s, false);
            }
        }
    }

}
