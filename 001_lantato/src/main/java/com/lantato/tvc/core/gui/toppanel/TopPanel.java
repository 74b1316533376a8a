package com.lantato.tvc.core.gui.toppanel;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DataObjectUtils;
import com.lantato.tvc.core.db.access.AccessController;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.macro.DirectoryMacroResolver;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.toppanel.definition.ControlDef;
import com.lantato.tvc.core.gui.toppanel.definition.ControlType;
import com.lantato.tvc.core.gui.toppanel.definition.TopPanelDef;
import com.lantato.tvc.core.gui.toppanel.form.Field;
import com.lantato.tvc.core.gui.toppanel.form.Section;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelFormFactory;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Representation of the top panel used in the application.
 * 
 */
public class TopPanel {

    /** The logger. */
    private static final Logger logger = Logger.getLogger(TopPanel.class);

    /** The name of the parameter used to fetch the panel */
    public static final String PANEL_PARAMETER = "panel";
    /** The name of the data object used to store panel states */
    public static final String DATAOBJECT_NAME = "TVCTopPanelState";

    /** The unique ID of the top panel. */
    private final String id;
    /** The name of the top panel. May be {@code null}. */
    private final String name;
    /** The environment used */
    private final Environment env;
    /** The ID of the object connected to this top panel */
    private final String objectId;
    /** The ID of the view control */
    private String viewControlId;
    /** The name of the menu used to create the tab menu. */
    private final String tabMenu;
    /** The tab provider attached to this panel. May be {@code null}. */
    private final TopPanelTabProvider tabProvider;
    /** Flag that determines whether the panel is expanded. */
    private boolean expanded;

    /** The list of controls that are active for this panel. */
    private final List<Control> controls = new ArrayList<Control>();

    /** The form that holds the contents of the title. May be {@code null}. */
    private final String titleFormName;
    /** The form names mapped to the form ids */
    private final Map<String, String> formNameById = new HashMap<String, String>();
    /** The defined forms mapped to their names */
    private final Map<String, TopPanelForm> forms = new HashMap<String, TopPanelForm>();

    /**
     * Construct a top panel based on the provided definition.
     * 
     * @param panel The definition of the panel.
     * @param objectId The ID of the object connected to the panel.
     * @param env The environment used for this instance.
     * 
     * @throws TVCException If any activity fails.
     */
    public TopPanel(TopPanelDef panel, String objectId, Environment env) throws TVCException {
        // nanoTime makes the id practically unique per instance. The id is also the session
        // attribute key used by bind() and lookup().
        this.id = "tp." + System.nanoTime();
        this.name = panel.getName();
        this.objectId = objectId;
        this.env = env;

        this.tabMenu = panel.getTabMenu();
        this.tabProvider = panel.getTabProvider();

        // Numbering starts at 1 and counts only controls the user can access. For example, if the
        // second of three definitions is denied, the ids become TopPanelControl_1 and
        // TopPanelControl_2, so an id can shift when access changes.
        int index = 1;
        for (ControlDef control : panel.getControls()) {
            if (AccessController.hasAccess(control.getAccessDef(), env)) {
                controls.add(new TopPanelControl(this, control, index++));
            }
        }
        this.titleFormName = panel.getTitleForm();
        // Runs last because it needs name to be set, and it may overwrite expanded and
        // viewControlId.
        loadState();
    }

    /**
     * Look up the top panel defined for the provided request.
     * 
     * @param request The request.
     * 
     * @return The panel or {@code null}.
     */
    public static TopPanel lookup(HttpServletRequest request) {
        return lookup(request, getTopPanelID(request));
    }

    public static String getTopPanelID(HttpServletRequest request) {
        // The request attribute is checked first and the parameter is cached there, so later calls
        // within the same request skip the parameter.
        String id = (String) request.getAttribute("id");
        if (id == null) {
            id = request.getParameter(TopPanel.PANEL_PARAMETER);
            if (id == null) {
                return null;
            }
            request.setAttribute("id", id);
        }
        return id;
    }

    public static TopPanel lookup(HttpServletRequest request, String id) {
        // Returns null when the id is null or has not been bound in this session.
        return id == null ? null : (TopPanel) request.getSession().getAttribute(id);
    }

    public void bind(HttpServletRequest request) {
        request.setAttribute("id", id);
        request.getSession().setAttribute(id, this);
    }

    /**
     * Fetch the unique ID of the top panel.
     * 
     * @return The unique ID.
     */
    public String getId() {
        return id;
    }

    /**
     * Fetch the locale used by the top panel.
     * 
     * @return The locale.
     */
    public Locale getLocale() {
        return env.getLocale();
    }

    public String getObjectId() {
        return objectId;
    }

    public Environment getEnv() {
        return env;
    }

    /**
     * Fetch the form in this top panel by the name.
     * 
     * @param name The name of the form.
     * 
     * @return The form or {@code null} if not existing.
     */
    public TopPanelForm getForm(String name) {
        // The argument is first taken as a form name and only then as a form id, so a name that
        // equals some form's id takes priority.
        TopPanelForm form = forms.get(name);
        if (form == null) {
            // Fall back to treating the argument as a form ID
            name = formNameById.get(name);
            if (name != null) {
                form = forms.get(name);
            }
        }
        return form;
    }

    /**
     * Add a new form to the top panel.
     * 
     * @param name The name of the form to add.
     * 
     * @return The created form.
     * 
     * @throws TVCException If any activity fails.
     */
    public synchronized TopPanelForm addForm(String name) throws TVCException {
        // Synchronized so that concurrent requests on the same session panel create a form only
        // once and keep both maps consistent.
        TopPanelForm form = forms.get(name);
        if (form == null) {
            form = TopPanelFormFactory.getInstance().create(name, objectId, env);
            forms.put(name, form);
            formNameById.put(form.getId(), name);
        }
        return form;
    }

    /**
     * Fetch the title of the object based on the title form,
     * if any defined.
     * 
     * @return The title of the top panel. If no title form
     *         is defined the returned string is empty.
     */
    public String getTitle() {
        StringBuilder title = new StringBuilder(128);
        TopPanelForm titleForm = getTitleForm();
        if (titleForm != null) {
            for (Section section : titleForm.getSections()) {
                for (Field field : section.getFields()) {
                    ColumnSettings settings = field.getColumn().getSettings();
                    // The separator is written before every field, including the first, so a
                    // non-empty title starts with a separator or a space.
                    String separator = StringUtils.unquote(settings.getSetting("Separator"));
                    if (StringUtils.isOnlyWhitespaceOrEmpty(separator)) {
                        title.append(" ");
                    } else {
                        title.append(separator);
                    }
                    Cell cell = field.getValue();
                    if (cell != null) {
                        Iterator<CellValue> values = cell.getValues();
                        while (values.hasNext()) {
                            title.append(values.next().getDisplayValue());
                        }
                    }
                }
            }
        }
        return title.toString();
    }

    public TopPanelForm getTitleForm() {
        return getForm(titleFormName);
    }

    public void validate() throws TVCException {
        if (titleFormName != null) {
            // addForm creates the title form on first use, which is what makes getTitleForm() and
            // getTitle() return content afterwards.
            TopPanelForm form = addForm(titleFormName);
            form.setEditable(true);
            form.validate();
        }
    }

    /**
     * Fetch the control with the specified id.
     * 
     * @param id The identification of the control
     * 
     * @return The control or {@code null} if not existing.
     */
    public Control getControlById(String id) {
        if (id == null) {
            // Fails fast on null instead of returning null.
            throw new NullPointerException();
        }
        for (Control control : controls) {
            if (id.equals(control.getId())) {
                return control;
            }
        }
        return null;
    }

    /**
     * Fetch the current view control. This may be {@code null} if no view
     * should be shown.
     * 
     * @return The view control or {@code null}.
     */
    public Control getView() {
        Control view = null;
        if (viewControlId != null) {
            Control c = getControlById(viewControlId);
            // A stored view id that no longer exists, or that points at a non-view control, is
            // ignored and falls back to the first view control.
            if (c != null && c.getType() == ControlType.VIEW) {
                view = c;
            }
        }
        if (view == null) {
            // Try to find any view by default
            for (Control c : controls) {
                if (c.getType() == ControlType.VIEW) {
                    view = c;
                    break;
                }
            }
        }
        return view;
    }

    public boolean hasTitleForm() {
        return getTitleForm() != null;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Set whether the top panel is expanded.
     * 
     * @param expanded Flag that determines the expansion state.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Set the current view of this panel.
     * 
     * @param control The view control. May be {@code null}.
     */
    public void setView(Control control) {
        String id = null;
        // Passing null or a non-view control clears the selection, and getView() then falls back
        // to the first view.
        if (control != null && control.getType() == ControlType.VIEW) {
            id = control.getId();
        }
        this.viewControlId = id;
    }

    public List<Control> getControls() {
        return Collections.unmodifiableList(controls);
    }

    public String getTabMenu() {
        return tabMenu;
    }

    public TopPanelTabProvider getTabProvider() {
        return tabProvider;
    }

    /**
     * Nothing is saved for an unnamed panel. The state of all named panels is kept in one shared
     * properties data object under the keys name.state and name.view.
     */
    public void saveState() throws TVCException {
        if (name != null) {
            boolean exists = DataObjectUtils.exists(DATAOBJECT_NAME);
            Properties properties = new Properties();
            // Existing entries are loaded first so that other panels' states are kept when this
            // panel's keys are rewritten.
            if (exists) {
                // Load the current value of the data object first
                String value = DataObjectUtils.getValue(DATAOBJECT_NAME);
                try {
                    // Properties.load and store use ISO-8859-1, so the string is converted with
                    // the same charset to round-trip without loss.
                    byte[] data = value.getBytes("iso-8859-1");
                    properties.load(new ByteArrayInputStream(data));
                } catch (IOException e) {
                    // Proceed anyway with whatever could be loaded.
                    logger.error("Could not load Top Panel state", e);
                }
            }
            properties.setProperty(name + ".state", expanded ? "expanded" : "collapsed");
            // A null view leaves any previously stored view key in place rather than removing it.
            if (viewControlId != null) {
                properties.setProperty(name + ".view", viewControlId);
            }
            // Store the data object
            try {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                properties.store(data, "Top Panel State Information");
                String value = data.toString("iso-8859-1");
                if (exists) {
                    DataObjectUtils.modify(DATAOBJECT_NAME, value);
                } else {
                    DataObjectUtils.add(DATAOBJECT_NAME, value);
                }
            } catch (IOException e) {
                throw new TVCException("Could not store Top Panel state", e);
            }
        }
    }

    /**
     * Failures are only logged, so the panel falls back to collapsed with no chosen view instead
     * of failing construction.
     */
    private void loadState() {
        try {
            if (name != null && DataObjectUtils.exists(DATAOBJECT_NAME)) {
                String value = DataObjectUtils.getValue(DATAOBJECT_NAME);
                Properties properties = new Properties();
                properties.load(new ByteArrayInputStream(value.getBytes("iso-8859-1")));
                // Any value other than "expanded", including a missing key, gives collapsed.
                this.expanded = "expanded".equals(properties.getProperty(name + ".state"));
                this.viewControlId = properties.getProperty(name + ".view");
                if (logger.isDebugEnabled()) {
                    logger.debug("Loaded Top Panel state [expanded=" + expanded + ", view=" + viewControlId + "]");
                }
            }
        } catch (TVCException e) {
            logger.error("Could not load Top Panel state", e);
        } catch (IOException e) {
            logger.error("Could not load Top Panel state", e);
        }
    }

    protected static class TopPanelControl implements Control {

        private final String id;
        private final ControlType type;
        private final String href;
        private final String icon;
        private final String iconClass;
        private final String label;
        private final Dimension size;
        private final int height;
        private final ControlDef def;

        public TopPanelControl(TopPanel panel, ControlDef ctrl, int index) {
            // The id depends only on the index, so it is unique within one panel but repeats
            // across panels.
            this.id = "TopPanelControl_" + index;
            this.type = ctrl.getType();
            StringBuilder href = new StringBuilder();
            href.append(DirectoryMacroResolver.parse(ctrl.getHref()));
            String objectId = panel.getObjectId();
            if (objectId != null) {
                // objectId is added only when present, while the panel id is always appended so
                // that the target page can call lookup() to find this panel.
                URLUtils.addParam(href, "objectId", objectId);
            }
            URLUtils.addParam(href, PANEL_PARAMETER, panel.getId());
            this.href = href.toString();
            this.icon = DirectoryMacroResolver.parse(ctrl.getIcon());
            this.iconClass = ctrl.getIconClass();
            this.size = ctrl.getPopupSize();
            // The label is resolved once, with the locale in effect at construction.
            this.label = ctrl.getLabel(panel.getLocale());
            this.height = ctrl.getHeight();
            this.def = ctrl;
        }

        @Override
        public String getHref() {
            return href;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public ControlType getType() {
            return type;
        }

        @Override
        public String getIcon() {
            return icon;
        }

        @Override
        public String getIconClass() {
            return iconClass;
        }

        @Override
        public Dimension getPopupSize() {
            return size;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public ControlDef getDef() {
            return def;
        }
    }

}
