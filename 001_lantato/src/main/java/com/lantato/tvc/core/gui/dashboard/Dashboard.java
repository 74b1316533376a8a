/*
 * Holds one live dashboard built from a DashboardDef: an ordered list of columns that each hold
 * gadgets, plus filters and a resolved title, all tied to a DashboardContext. DashboardDef.create
 * builds it, applies the column layout, fills the columns and then calls init, which runs the
 * configured loader and writes the resulting IDs into the context parameters. User changes go
 * through applyColumnLayout and rearrange. saveUserData stores the current gadget placement under
 * the dashboard name, and clearUserData and reset delete it again.
 */
package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.dashboard.loader.DashboardLoaderContext;
import com.lantato.tvc.core.gui.dashboard.loader.Loader;
import com.lantato.tvc.core.gui.dashboard.loader.LoaderFactory;
import com.lantato.tvc.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Dashboard {

    /**
     * Context parameter naming which parameter ("objectId" or "relId") init filled, so reset knows
     * which entry to remove.
     */
    public static final String LOADED_PARAM = "tvc.dashboard.internal.initially_loaded";

    private final DashboardDef definition;
    private final DashboardContext context;
    /**
     * Keyed by whatever key addFilter receives, but getFilters(Locale) looks entries up by each
     * filter definition's localized label, so only filters added under that label are returned
     * there.
     */
    private final Map<String, Filter> filters = new HashMap< String, Filter>();
    private final List<Column> columns = new ArrayList<Column>();
    private String title;

    public Dashboard(DashboardContext context, DashboardDef definition) {
        this.definition = definition;
        this.context = context;
    }

    public boolean hasFilters() {
        return definition.getFilters() != null;
    }

    /**
     * True as soon as one filter definition declares default includes or excludes; false when
     * there are no filter definitions at all.
     */
    public Boolean hasFiltersDefault() {
        if(hasFilters()) {
            for(FilterDef f : definition.getFilters()) {
                if(f.getDefaultExcludes() != null || f.getDefaultIncludes() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public DashboardContext getContext() {
        return context;

    }

    public String getName() {
        return definition.getName();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DashboardDef getDefinition() {
        return definition;
    }

    /**
     * Sum of the weights of all column configs; e.g. three columns weighted 1, 2 and 1 give 4, and
     * no columns give 0.
     */
    public double getTotalWeight() {
        double total = 0d;
        for(Column column : columns) {
            total += column.getConfig().getWeight();
        }
        return total;
    }

    public List<Column> getColumns() {
        return columns;
    }

    /**
     * Applies the column layout to this dashboard. If the layout is null a
     * NullPointerException is thrown. If the new column layout contains
     * a different number of columns than the old layout, then the appropriate
     * number of columns will be added or removed.
     *
     * Any gadgets in columns that are being deleted will be moved to the
     * last column, preserving their relative order.
     *
     * @param layout The new column layout
     * @see DashboardFactory
     */
    public void applyColumnLayout(ColumnLayout layout) {
        if (layout == null) {
            throw new NullPointerException("layout is null");
        }
        List<ColumnConfig> c = layout.getConfigs();
        // Existing columns are reused position by position and only get the new config, so their
        // gadgets stay put; configs beyond the current count add new empty columns.
        for (int i = 0; i < c.size(); i++) {
            if (i < columns.size()) {
                columns.get(i).setConfig(c.get(i));
            } else {
                columns.add(new Column(c.get(i)));
            }
        }

        int length = c.size();
        // Surplus columns are always removed at index length, so the list shrinks from the end;
        // e.g. going from 3 columns to 1 first moves column 2's gadgets onto column 1, then column
        // 3's.
        while (columns.size() > length) {
            Column drop = columns.remove(length);
            Column last = columns.get(length - 1);

            last.getGadgets().addAll(drop.getGadgets());
        }
    }

    /**
     * Takes one array of gadget IDs per column, in column order, and rebuilds every column from
     * them; a count different from the current column count throws IllegalArgumentException before
     * anything changes.
     */
    public void rearrange(GadgetID[]... gadgets) {
        if (gadgets.length != columns.size()) {
            throw new IllegalArgumentException(gadgets.length + " != " + columns.size());
        }
        // Every gadget is indexed by ID before the columns are cleared; removing on use means an
        // ID listed twice is placed only once, at its first occurrence.
        Map<GadgetID, Gadget> all = new HashMap<GadgetID, Gadget>();

        // collect all gadgets and clear the columns
        for (Column column : columns) {
            for (Gadget widget : column.getGadgets()) {
                all.put(widget.getID(), widget);
            }
            column.getGadgets().clear();
        }
        // add back gadgets in new order
        for (int i = 0; i < gadgets.length; i++) {
            // Null arrays, null IDs and unknown IDs are skipped, and any gadget whose ID appears
            // in no array ends up in no column.
            Column column = columns.get(i);
            if (gadgets[i] != null) {
                for (GadgetID id : gadgets[i]) {
                    if (id != null) {
                        Gadget gadget = all.remove(id);
                        if (gadget != null) {
                            column.getGadgets().add(gadget);
                        }
                    }
                }
            }
        }
    }

    /**
     * Columns are searched left to right and the first match wins; null when no column holds the
     * ID.
     */
    public Gadget getGadget(GadgetID id) {
        for(Column column : columns) {
            Gadget widget = column.getGadget(id);
            if(widget != null) {
                return widget;
            }
        }
        return null;
    }

    /**
     * Dashboards without a name store nothing. The column counter gives each gadget's appearance
     * the index of its column, so the saved view reproduces both placement and order on the next
     * load.
     */
    public void saveUserData() throws TVCException {
        if (getName() != null) {
            DashboardUserData data = new DashboardUserData();

            int col = 0;
            for( Column column : this.columns ) {
                for( Gadget g : column.getGadgets() ) {
                    data.getView().addGadget(col, new GadgetAppearance(g.getGadgetDefID(), g.getColumnSpan(), g.getTitle(), g.getColor(), g.getHeight()) );
                }
                col ++;
            }

            data.save(getName());
        }
    }

    public void clearUserData() throws TVCException {
        if(getName() != null) {
            DashboardUserData.clear(getName());
        }
    }


    public void addFilter(String key, Filter filter)  {
        this.filters.put(key, filter);
    }

    public boolean hasFilter(String key) {
        return this.filters.containsKey(key);
    }

    /**
     * Result follows the order of the filter definitions rather than insertion order, and is empty
     * when the definition has no filters.
     */
    public Collection<Filter> getFilters(Locale locale) {
        List<Filter> filters = new ArrayList<Filter>();
        if(hasFilters()){
            for(FilterDef filterDef : this.definition.getFilters()){
                String label = filterDef.getLabel(locale);
                Filter f = this.filters.get(label);
                if(f!=null){
                    filters.add(f);
                }
            }
        }
        return filters;
    }

    public Filter getFilter(String key) {
        return this.filters.get(key);
    }

    /**
     * Does nothing when the loader name is null or blank. Otherwise the loader gets a separate
     * context with the same dashboard ID whose parameters also include the request map, and the
     * IDs it returns are written into this dashboard's own context.
     */
    public void init() throws TVCException {
        String loader = this.getDefinition().getLoader();
        if(!StringUtils.isOnlyWhitespaceOrEmpty(loader)) {
            Loader l = LoaderFactory.getInstance().getLoader(loader);
            final DashboardContext ctx = new DashboardContext(this.getContext().getDashboardID(), this.getContext().asEnvironment());
            ctx.getParameters().putAll(this.getContext().asEnvironment().getRequestMap());

            DashboardLoaderContext dlctx = new DashboardLoaderContext() {

                public boolean isUsesBusinessObject() {
                    return Dashboard.this.getDefinition().isLoaderUsingBusinessObjects();
                }

                public Gadget getGadget() {
                    return null;
                }

                public DashboardContext getDashboardContext() {
                    return ctx;
                }
            };
            Collection<String> oids = l.getIds(dlctx);

            // The IDs go under "objectId" when the definition says the loader uses business
            // objects, otherwise under "relId", replacing any earlier values of that parameter.
            String paramName = this.getDefinition().isLoaderUsingBusinessObjects() ? "objectId" : "relId";

            this.getContext().getParameters().put(paramName, oids.toArray(new String[oids.size()]));
            this.getContext().getParameters().put(LOADED_PARAM, new String[] {paramName});
        }
    }

    /**
     * Deletes the stored personalization, then removes the parameter init filled together with its
     * marker, so later reads of that name fall back to the environment.
     */
    public void reset() throws TVCException {
        this.clearUserData();
        String param = this.getContext().getParameter(LOADED_PARAM);
        if(param != null) {
            // Remove the previously loaded parameters
            this.getContext().getParameters().remove(param);
            this.getContext().getParameters().remove(LOADED_PARAM);
        }
    }

}
