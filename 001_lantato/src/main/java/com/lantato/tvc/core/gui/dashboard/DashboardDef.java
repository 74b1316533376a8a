/*
 * Holds one parsed dashboard definition: name, modification time, column layout, default gadget
 * view, gadget library, title template, filter definitions and loader settings. create turns it
 * into a Dashboard for a given context. It resolves the title, applies the layout and places
 * gadgets from the user's saved view, or from the default view when there is none. Last it runs
 * the dashboard's init, so the loader fills the context after the gadgets exist.
 */
package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.macro.BusinessObjectMacroResolver;
import com.lantato.tvc.core.db.aef.macro.DefaultMacroBounds;
import com.lantato.tvc.core.db.aef.macro.MacroParser;
import com.lantato.tvc.core.db.aef.macro.MacroResolver;
import com.lantato.tvc.core.gui.dashboard.xml.HasGadgetLibrary;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;
import com.lantato.tvc.log4j.Logger;

import java.util.Date;
import java.util.List;

public class DashboardDef implements ResourceSource, HasGadgetLibrary {

    private final static Logger logger = Logger.getLogger(DashboardDef.class);

    private final String name;
    /**
     * Reported through getResourceLastModified as the resource's last-modified time.
     */
    private final Date lastModified;

    private ColumnLayout layout;
    private DefaultView view;
    private final GadgetLibrary library = new GadgetLibrary();
    private String title;
    private List<FilterDef> filters;
    private String loader;
    /**
     * Defaults to true with a null loader, so a definition without loader settings makes init skip
     * loading entirely.
     */
    private boolean usesBusinessObject;

    public DashboardDef(String name, Date lastModified) {
        this.name = name;
        this.lastModified = lastModified;

        // Defaults for loader
        this.usesBusinessObject = true;
        this.loader = null;
    }

    public List<FilterDef> getFilters(){
        return this.filters;
    }

    public void setFilters(List<FilterDef> filters){
        this.filters = filters;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getResourceLastModified() {
        return lastModified;
    }

    /**
     * An unset layout falls back to ColumnLayout.DEFAULT, so create always has a layout to apply.
     */
    public ColumnLayout getLayout() {
        if (layout == null) {
            return ColumnLayout.DEFAULT;
        }
        return layout;
    }

    public void setLayout(ColumnLayout layout) {
        this.layout = layout;
    }

    /* (non-Javadoc)
     * @see com.lantato.tvc.core.gui.dashboard.xml.HasGadgetLibrary#getLibrary()
     */
    public GadgetLibrary getLibrary() {
        return library;
    }

    public void setDefaultView(DefaultView view) {
        this.view = view;
    }

    public DefaultView getDefaultView() {
        return view;
    }

    /**
     * Sets the loader info for this dashboard. Set to true if using business objects
     * within the loader, and set loader to null if no loader should be used.
     * @param usesBusinessObject
     * @param loader
     */
    public void setLoader(boolean usesBusinessObject, String loader) {
        this.loader = loader;
        this.usesBusinessObject = usesBusinessObject;
    }

    public String getLoader() {
        return this.loader;
    }

    public boolean isLoaderUsingBusinessObjects() {
        return this.usesBusinessObject;
    }

    public Dashboard create(DashboardContext context, DashboardUserData data) throws TVCException {

        if (logger.isDebugEnabled()) {
            logger.debug("Creating dashboard");
        }

        final Dashboard dashboard = new Dashboard(context, this);

        // A macro such as @{name} is recognized only when that context parameter has a value, and
        // resolves to its first value; when the context holds an objectId, a business object
        // resolver is added as well.
        if (title != null) {
            MacroParser parser = new MacroParser();

            class DashboardContextMacroResolver implements MacroResolver {

                private final MacroBounds BOUNDS = new DefaultMacroBounds("@{", "}");
                private final DashboardContext context;

                public DashboardContextMacroResolver(DashboardContext context) {
                    this.context = context;
                }

                @Override
                public MacroBounds[] getBounds() {
                    return new MacroBounds[]{BOUNDS};
                }

                @Override
                public boolean isRecognizedMacro(String token, MacroBounds bounds) {
                    return context.getParameter(token) != null;
                }

                @Override
                public String resolve(String token, MacroBounds bounds) {
                    return context.getParameter(token);
                }
            }
            ;
            parser.add(new DashboardContextMacroResolver(context));

            String objectId = context.getObjectId();
            if (objectId != null) {
                parser.add(new BusinessObjectMacroResolver(objectId));
            }

            dashboard.setTitle(parser.parse(title));
        }

        // build dashboard layout
        dashboard.applyColumnLayout(getLayout());

        // find column appearances
        DefaultView view = getDefaultView();
        // Saved user data replaces the default view entirely; the two are never merged.
        if (data != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Has personalized view information");
            }
            view = data.getView();
        }
        // add personalized gadgets
        if (view != null) {
            List<Column> columns = dashboard.getColumns();
            // Only columns present in both the view and the dashboard are filled; e.g. a 4-column
            // view on a 3-column layout drops the fourth column's gadgets.
            int length = Math.min(view.getColumnCount(), columns.size());

            for (int i = 0; i < length; i++) {
                Column column = columns.get(i);

                for (GadgetAppearance gadApp : view.getGadgets(i)) {
                    // References are looked up in this definition's library; an unknown one is
                    // logged and skipped while the rest of the column is still built.
                    GadgetDef def = library.getGadget(gadApp.getGadgetRef());
                    if (def != null) {
                        Gadget gadget = def.create(context);

                        // Span, height and color from the appearance override the created gadget
                        // only when set, meaning positive numbers and a non-null color.
                        int colSpan = gadApp.getColumnSpan();
                        if (colSpan > 0) {
                            gadget.setColumnSpan(colSpan);
                        }

                        int height = gadApp.getHeight();
                        if (height > 0) {
                            gadget.setHeight(height);
                        }

                        GadgetColor color = gadApp.getColor();
                        if (color != null) {
                            gadget.setColor(color);
                        }

                        column.getGadgets().add(gadget);
                    } else {
                        logger.error("Could not find gadget with id: " + gadApp.getGadgetRef());
                    }
                }
            }
        }

        // Run init
        dashboard.init();

        return dashboard;
    }
}
