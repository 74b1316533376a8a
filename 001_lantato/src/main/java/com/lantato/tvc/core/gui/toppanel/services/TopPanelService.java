package com.lantato.tvc.core.gui.toppanel.services;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.transaction.ActionWithTransaction;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.toppanel.Control;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.definition.ControlType;
import com.lantato.tvc.core.gui.toppanel.form.Field;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldCellRenderer;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;
import com.lantato.tvc.log4j.Logger;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Ajax service to load a given control.
 * 
 */
@SuppressWarnings("CanBeFinal")
@AjaxService(value = "topPanel")
public class TopPanelService {
  
  private static final Logger logger = Logger.getLogger(TopPanelService.class);
  
  /**
   * Finds the TopPanel based on the current Ajax request.
   * 
   * @param topPanelId The TopPanel id
   * @return The TopPanel
   * @throws IllegalStateException if no TopPanel was found.
   */
  protected TopPanel findTopPanel(String topPanelId) {
    // Looks the panel up in the request of the current Ajax call, so this only works while an Ajax
    // context is active on this thread.
    TopPanel topPanel = TopPanel.lookup(AjaxEngine.getAjaxContext().getRequest(), topPanelId);
    // A missing panel is treated as a broken client state, not bad input, hence
    // IllegalStateException rather than IllegalArgumentException.
    if (topPanel == null) {
      throw new IllegalStateException("No TopPanel with ID: " + topPanelId);
    }
    return topPanel;
  }
  
  /**
   * Activates the given control.
   * 
   * @param topPanelId The TopPanel id
   * @param controlId The Control id
   * @return A {@link ControlData} instance
   */
  @AjaxMethod(useContext = true, txType = TxType.INACTIVE, async = false)
  public ControlData activateControl(String topPanelId, String controlId) {
    TopPanel topPanel = findTopPanel(topPanelId);
    Control control = topPanel.getControlById(controlId);
    if (control == null) {
      throw new IllegalArgumentException("No Control with ID: " + controlId);
    }
    
    if (logger.isDebugEnabled()) {
      logger.debug("Loading control: " + control.getLabel());
    }
    
    // Store current view
    if (control.getType() == ControlType.VIEW) {
      // Only VIEW controls are remembered as the current view; other control types are returned
      // without touching panel state.
      topPanel.setView(control);
      // A failed save is logged and swallowed, so the client still gets the control data and the
      // in-memory view stays changed even when persisting fails.
      try {
        topPanel.saveState();
      } catch (TVCException e) {
        logger.error("Could not save TopPanel state", e);
      }
    }
    
    // Runs with an inactive transaction and synchronously, so the reply is built before the caller
    // continues.
    return new ControlData(control);
  }
  
  /**
   * Changes the expanded state
   * 
   * @param topPanelId The TopPanel id
   * @param expanded True if expanded, else false
   */
  @AjaxMethod(useContext = true, txType = TxType.INACTIVE)
  public void changeExpandedState(String topPanelId, boolean expanded) {
    if (logger.isDebugEnabled()) {
      logger.debug("Changing expanded state: " + (expanded ? "expanded" : "collapsed"));
    }
    TopPanel topPanel = findTopPanel(topPanelId);
    // The in-memory flag is set before saving; if saving fails it is only logged, so the session
    // keeps the new state while the stored one does not.
    topPanel.setExpanded(expanded);
    try {
      topPanel.saveState();
    } catch (TVCException e) {
      logger.error("Could not save TopPanel state", e);
    }
  }
  
  /**
   * Edits the field
   * 
   * @param topPanelId The TopPanel id
   * @param formId The TopPanel form id
   * @param fieldId The Field id
   * @param valueIndex The value index to edit
   * @param newValue The new value
   * @return The output with the new values
   * @throws Exception
   */
  @AjaxMethod(useContext = true, txType = TxType.INACTIVE, async = true)
  public EditOutput editField(String topPanelId, final String formId, String fieldId,
      final int valueIndex, final String newValue) throws Exception {
    
    TopPanel topPanel = findTopPanel(topPanelId);
    
    final TopPanelForm tpf = topPanel.getForm(formId);
    if (tpf == null) {
      throw new IllegalArgumentException("No such form in TopPanel: " + formId);
    }
    
    if (logger.isDebugEnabled()) {
      logger.debug("Editing field [field=" + fieldId + "@" + valueIndex + ", value=" + newValue
          + "]");
    }
    
    // No null check here: an unknown field id fails on the next line rather than with a clear
    // message.
    final Field field = tpf.getFieldById(fieldId);
    
    final Cell cell = field.getValue();
    // The environment is built once outside the action so the same object id and locale are used
    // whether or not a transaction wraps the update.
    final Environment env = new Environment(tpf.getObjectId(), null, tpf.getLocale());
    TxExecAction updateAction = new TxExecAction() {
      @Override
      public void exec() throws TVCException {
        // valueIndex selects which of the cell's values is written; an index outside the cell's
        // value count fails inside getValueAt.
        cell.getValueAt(valueIndex).update(new Field.FieldEntry(tpf.getObjectId()), newValue, env);
      }
    };
    // The column setting decides whether the write runs inside an UPDATE transaction; without it
    // the update runs in whatever transaction state the caller has, which is inactive here.
    if (field.getColumn().getSettings().getUseTransactionOnEdit()) {
      new ActionWithTransaction(TxType.UPDATE, updateAction).run();
    } else {
      updateAction.run();
    }
    
    List<Field> fields = new ArrayList<Field>();
    fields.add(field);
    // Linked fields are included because their values may derive from the edited one and must be
    // re-evaluated and returned too.
    fields.addAll(field.getLinkedFields());
    
    // Require all cells to be re-evaluated (update values with custom method)
    for (Field aField : fields) {
      // Flags must be set before validate() so the edited and linked cells are recomputed rather
      // than served from their cached values.
      aField.setEvaluationRequired(true);
    }
    
    // Evaluate
    tpf.validate();
    
    // Evaluate title form also
    if (topPanel.hasTitleForm()) {
      // The title form is revalidated because the returned title may be built from fields that
      // were just edited.
      topPanel.getTitleForm().validate(true);
    }
    
    List<ValueData> values = new LinkedList<ValueData>();
    for (Field aField : fields) {
      Cell aCell = aField.getValue();
      // Changes made not visible for current context
      if (aCell == null) {
        // A null cell means the field is not visible in this context, so it contributes no values
        // to the reply.
        continue;
      }
      
      FieldCellRenderer renderer = aField.getField().getFieldCellRenderer();
      // One ValueData per cell value; a field with 3 values yields 3 entries whose ids come from
      // the renderer so the client can match its inputs.
      for (int i = 0; i < aCell.getValueCount(); i++) {
        CellValue value = aCell.getValueAt(i);
        
        String id = renderer.getInputId(aField, value);
        values.add(new ValueData(id, value.getValue(), value.getDisplayValue()));
      }
    }
    // The title is read after both validations so it reflects the edited values.
    return new EditOutput(topPanel.getTitle(), values.toArray(new ValueData[values.size()]));
  }
  
  /**
   * Output DTO for edit operations.
   * 
   */
  public static class EditOutput {
    
    private final String title;
    private final ValueData[] values;
    
    /**
     * Constructor for {@link EditOutput}
     * 
     * @param title The new title
     * @param values The list of values, including linked Fields
     */
    public EditOutput(String title, ValueData[] values) {
      this.title = title;
      this.values = values;
    }
    
    /**
     * @return The title
     */
    public String getTitle() {
      return title;
    }
    
    /**
     * @return The list of values, including linked Fields
     */
    public ValueData[] getValues() {
      return values;
    }
  }
  
  /**
   * A DTO holding a single field value.
   * 
   */
  public static class ValueData {
    private final String id;
    private final String value;
    private final String displayValue;
    
    /**
     * Constructor for {@link ValueData}
     * 
     * @param id The value id
     * @param value The updated value
     * @param displayValue The updated display value
     */
    public ValueData(String id, String value, String displayValue) {
      this.id = id;
      this.value = value;
      this.displayValue = displayValue;
    }
    
    /**
     * @return The value
     */
    public String getValue() {
      return value;
    }
    
    /**
     * @return The display value
     */
    public String getDisplayValue() {
      return displayValue;
    }
    
    /**
     * @return the id
     */
    public String getId() {
      return id;
    }
  }
  
  /**
   * Output DTO for loading controls.
   * 
   */
  public static class ControlData {
    
    private final String type;
    /**
     * Not final because it is first set to the raw href and then possibly replaced by the resource
     * URL.
     */
    private String href;
    private final int height;
    private final int width;
    
    /**
     * Constructor for {@link ControlData}
     * 
     * @param control
     */
    public ControlData(Control control) {
      // Lower-cased with Locale.US so the enum name maps the same way under any default locale,
      // e.g. VIEW gives "view".
      this.type = control.getType().name().toLowerCase(Locale.US);
      this.href = control.getHref();
      // Try to load through the common resource servlet
      try {
        // Outside AEF the lookup throws and the raw href is kept unchanged.
        this.href = AEFUtils.getCommonResourceURL(AjaxEngine.getAjaxContext().getRequest(), href);
      } catch (AEFUnavailableException e) {
        // ignore, not using AEF
      }
      
      // Size
      Dimension size = control.getPopupSize();
      // A popup size supplies both dimensions; otherwise only the control height is used and width
      // is -1, meaning no width was given.
      if (size != null) {
        this.height = size.height;
        this.width = size.width;
      } else {
        this.height = control.getHeight();
        this.width = -1;
      }
    }
    
    /**
     * @return the type
     */
    public String getType() {
      return type;
    }
    
    /**
     * @return the href
     */
    public String getHref() {
      return href;
    }
    
    /**
     * @return the height
     */
    public int getHeight() {
      return height;
    }
    
    /**
     * @return the width
     */
    public int getWidth() {
      return width;
    }
  }
  
}
