/*
 * Stores a user's personalized gadget layout for one dashboard as a DefaultView of gadget
 * appearances per column. It writes the view as XML, compresses it and keeps it in a data object
 * of the current user named after the dashboard config; loading reverses these steps.
 * DashboardFactory loads it before building a dashboard, Dashboard.saveUserData fills and saves a
 * new instance, and clear deletes the stored object.
 */
package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.html.io.XMLWritable;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.html.io.XMLWriterFactory;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.XMLUtils;
import com.lantato.tvc.core.util.store.Serializer;
import com.lantato.tvc.core.util.store.StorageHandler;
import com.lantato.tvc.core.util.store.db.DataObjectStorageHandler;
import com.lantato.tvc.core.xml.pointer.XMLParseable;
import com.lantato.tvc.core.xml.pointer.XMLPointer;
import com.lantato.tvc.core.xml.pointer.XMLPointerFactory;
import com.lantato.tvc.log4j.Logger;

import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;

public class DashboardUserData implements XMLWritable, XMLParseable {

    private final static Logger logger = Logger.getLogger(DashboardUserData.class);

    private final DefaultView view = new DefaultView();

    public DefaultView getView() {
        return view;
    }

    public void parse(Document document) {
        parse(XMLPointerFactory.newPointer(document.getDocumentElement()));
    }

    /**
     * Writes DefaultView, Column and Gadget elements, one Column for every index up to
     * getColumnCount even when it is empty, so column positions survive a round trip; title and
     * color are omitted when unset.
     */
    public void write(final XMLWriter writer) {
        writer.startElement("DefaultView");

        int length = view.getColumnCount();
        for (int i = 0; i < length; i++) {
            writer.startElement("Column");

            for (GadgetAppearance gadget : view.getGadgets(i)) {
                writer.startElement("Gadget")
                    .addAttribute("ref", gadget.getGadgetRef())
                    .addAttribute("span", gadget.getColumnSpan())
                    .addAttribute("height", gadget.getHeight());

                final String title = gadget.getTitle();
                if (title != null) {
                    writer.addAttribute("title", title);
                }

                final GadgetColor color = gadget.getColor();
                if (color != null) {
                    writer.addAttribute("color", color.getName());
                }

                writer.endElement();
            }

            writer.endElement();
        }

        writer.endElement();
    }

    public void parse(XMLPointer pointer) {
        // Previous content is discarded first, so parsing replaces the view instead of adding to
        // it.
        view.clear();

        pointer.each("DefaultView", new XMLPointer.Visitor() {

            // The counter is held by the DefaultView visitor and goes up once per Column element,
            // empty ones included, so each gadget keeps its column index; a second DefaultView
            // element would continue the count.
            private int column = 0;

            public void visit(XMLPointer pointer) {
                pointer.each("Column", new XMLPointer.Visitor() {

                    public void visit(XMLPointer p) {
                        // parse all gadgets in this column
                        p.each("Gadget", new XMLPointer.Visitor() {

                            public void visit(XMLPointer p) {
                                String ref = p.getAttribute("ref");
                                // Gadgets without a ref are skipped; span defaults to 1 and height
                                // to 0 when those attributes are absent.
                                if (ref != null) {
                                    int colSpan = p.getAttribute("span", 1);
                                    int height = p.getAttribute("height", 0);
                                    String title = p.getAttribute("title");
                                    String colorName = p.getAttribute("color");

                                    view
                                    .addGadget(
                                            column,
                                            new GadgetAppearance(
                                                    ref,
                                                    colSpan,
                                                    title,
                                                    GadgetColor.byName(colorName),
                                                    height));
                                }
                            }
                        });

                        column++;
                    }
                });
            }
        });
    }

    /**
     * The view is wrapped in a DashboardData root, matching parse(Document), which starts from the
     * document element.
     */
    public Document toXML() throws TVCException {
        try {
            Document document = XMLUtils.newDocument();

            XMLWriter writer = XMLWriterFactory.newWriter(document);
            writer.startElement("DashboardData");

            write(writer);

            writer.endElement();
            writer.finish();

            return document;
        } catch (Exception e) {
            throw new TVCException(e);
        }
    }

    public void save(String config) throws TVCException {
        if (logger.isDebugEnabled()) {
            logger.debug("Saving user data for config: " + config);
        }
        getStorageHandler(config).store(this);
    }

    /**
     * Storage failures are logged and turned into null, so a dashboard can still be built from its
     * default view.
     */
    public static DashboardUserData load(String config) {
        if (logger.isDebugEnabled()) {
            logger.debug("Loading user data for config: " + config);
        }

        try {
            return getStorageHandler(config).read();
        } catch (TVCException e) {
            logger.error("Could not load dashboard data", e);
            return null;
        }
    }

    public static void clear(String config) throws TVCException {
        getStorageHandler(config).delete();
    }

    private static StorageHandler<DashboardUserData> getStorageHandler(String config) {
        String dataObjectName = configToDataObject(config);

        if (logger.isDebugEnabled()) {
            logger.debug("User dataobject name: " + dataObjectName);
        }

        // The handler is bound to the user from TxManager.getCurrentUser, so each user keeps a
        // separate object per config.
        return new DataObjectStorageHandler<DashboardUserData>(new DashboardSerializer(),
                TxManager.getCurrentUser(), dataObjectName);
    }

    private static String configToDataObject(String config) {
        // Trims the name, then turns every non-word character into an underscore; e.g. "
        // sales-overview.xml " maps to "Dashboard_sales_overview_xml".
        return "Dashboard_" + config.trim().replaceAll("\\W", "_");
    }

    private static class DashboardSerializer implements Serializer<DashboardUserData> {

        public boolean isBinary() {
            return true;
        }

        /**
         * Input is inflated before XML parsing, mirroring write, which deflates the serialized
         * XML.
         */
        public DashboardUserData read(InputStream in) throws Exception {
            in = IOUtils.inflate(in);
            Document doc = XMLUtils.parse(in);
            in.close();

            DashboardUserData data = new DashboardUserData();
            data.parse(doc);

            return data;
        }

        public void write(DashboardUserData data, OutputStream out) throws Exception {
            Document document = data.toXML();
            out = IOUtils.deflate(out);
            XMLUtils.serialize(document, out);
            out.close();
        }
    }
}
