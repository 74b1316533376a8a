package com.lantato.tvc.core.gui.toppanel.form;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.access.AccessController;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.definition.SectionDef;
import com.lantato.tvc.core.gui.toppanel.form.definition.TopPanelFormDef;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * The form table model. This is the 'root' of the model layer, and can
 * be accessed (directly) from the JSP layer if necessary.
 */
public class TopPanelForm
{
  /**
   * The form parameter ("form") which identifies which form is being
   * submitted.
   */
  public static final String FORM_PARAMETER = "form";

  /**
   * A log4j logger instance
   */
  private static final Logger logger = Logger.getLogger(TopPanelForm.class);

  /** Sections in form */
  private final List<Section> sections = new ArrayList<Section>();

  /** Table used for representing, rendering and evaluating the form */
  private final FormTable table;

  /** Id of form */
  private final String id;

  /** Name of topPanelForm */
  private final String name;
  /**
   * Id of the object the form is built for; the constructor rejects null, so it is never null.
   */
  private final String objectId;
  private final Environment env;

  /** whether or not the form is editable */
  private boolean editable;
  
  /**
   * Builds the sections and the backing table from a definition. Only sections the environment has
   * access to and that end up with at least one field are kept, numbered from 1 without gaps.
   */
  public TopPanelForm(TopPanelFormDef form, String objectId, Environment env)
      throws TVCException
  {
    if (form == null)
      throw new NullPointerException();
    
    if (objectId == null)
      throw new NullPointerException("no objectId available in the toppanel form");
    
    // The id is the "form" prefix plus a nanosecond timestamp, such as "form83129004512", so
    // separate instances normally get distinct ids.
    this.id = FORM_PARAMETER + System.nanoTime();
    this.name = form.getName();
    this.objectId = objectId;
    this.env = env;
    // A null env leaves the form view-only here, but the env.setObjectId call below would still
    // fail on null.
    if (env != null) {
      this.editable = env.getBoolean("edit", false);
    }
    
    /*
     * Enable caching to improve performance when using access expressions
     */
    AccessController.enableCaching();
    // The access cache is cleared in finally so that a failing section check does not leave
    // caching switched on.
    try
    {
      /*
       * Initialize the environment
       */
      env.setObjectId(objectId); 
      
      // The index only advances for kept sections, so with three definitions where the second is
      // dropped, the kept ones get 1 and 2.
      int sectionIndex = 1;
      for (SectionDef section : form.getSections()) {
        if (AccessController.hasAccess(section.getAccessDef(), env)) {
          Section s = new Section(this, section, env, sectionIndex);
          if (s.getHasFields()) {
            sections.add(s);
            sectionIndex++;
          }
        }
      }
      
    }
    finally
    {
      AccessController.clearCache();
    }
    
    /*
     * Build the table from the form
     */
    List<Column> columns = new ArrayList<Column>();
    // Columns are added in section order and then field order, so the table column order matches
    // the rendered form.
    for (Section section : sections) {
      for (Field field : section.getFields()) {
        columns.add(field.getColumn());
      }
    }
    this.table = new FormTable(columns);
  }

  /**
   * @param request
   *          JSP request object to lookup top panel form for
   * @return top panel form for the specified request (or null if not
   *         found)
   */
  public static TopPanelForm lookup(HttpServletRequest request)
  {
    // Returns null when the request has no top panel; the "form" parameter is only read once a
    // panel exists.
    TopPanel topPanel = TopPanel.lookup(request);
    if (topPanel != null)
    {
      String form = request.getParameter(FORM_PARAMETER);
      return topPanel.getForm(form);
    }
    return null;
  }

  /**
   * Returns a field in the form by its id
   * @param fieldId the id of the field to search for
   * @return the field or null if not present
   */
  public Field getFieldById(String fieldId)
  {
    for (Section section : getSections())
    {
      for (Field currentField : section.getFields())
      {
        // Field ids from the form are compared against the argument, so a null fieldId just yields
        // no match.
        if (currentField.getFieldId().equals(fieldId))
        {
          return currentField;
        }
      }

    }
    return null;
  }

  /**
   * Check if the table contains at least one editable field.
   * 
   * @return true if the table contains at least one editable field
   */
  public boolean getHasEditableField() {
    for (Section section : getSections()) {
      for (Field currentField : section.getFields()) {
        Cell cell = currentField.getValue();
        if (cell.isEditable()) {
          return true;
        }
      }
    }

    return false;
  }
  
  /**
   * @return the form id
   */
  public String getId()
  {
    return id;
  }
  
  /**
   * @return the locale to use for this form
   */
  public Locale getLocale()
  {
    // Fails with a NullPointerException if the form was built without an environment.
    return env.getLocale();
  }

  /**
   * @return the form name
   */
  public String getName()
  {
    return name;
  }

  /**
   * @return object id
   */
  public String getObjectId()
  {
    return objectId;
  }
  
  /**
   * @return environment used for the form
   */
  public Environment getEnv()
  {
    return env;
  }
  /**
   * @param index
   *          index of section
   * @return section
   */
  public Section getSection(int index)
  {
    // Index is zero-based into the kept sections, unlike the one-based numbers handed to Section.
    return sections.get(index);
  }

  /**
   * @return the sections in this form
   */
  public List<Section> getSections()
  {
    // Callers get a read-only view, so sections can only be changed inside this class.
    return Collections.unmodifiableList(sections);
  }
  
  /**
   * @return true if the form is editable, false if it is a view-only display
   */
  public boolean isEditable()
  {
    return editable;
  }
  /**
   * Set true if you want this form to be editable, or false if you want it to
   * be view-only
   * 
   * @param value
   *          true to make the form editable, false to make the form read-only
   */
  public void setEditable(boolean value)
  {
    editable = value;
  }
  
  /**
   * Update range values of all the form table columns
   *
   * @throws TVCException
   */
  private void updateRangeValues() throws TVCException
  {
    List<com.lantato.tvc.core.gui.table.Column> columns = table.getColumns();
    for (com.lantato.tvc.core.gui.table.Column column : columns)
    {
      column.updateRangeValues();
    }
  }
  
  /**
   * Validates the form. This will populate cell data based on AEF data
   * and configuration. 
   * 
   * @throws TVCException
   */
  public void validate() throws TVCException {
    long begin = 0L;
    if (logger.isDebugEnabled())
    {
      logger.debug("Validating top panel form: " + getName());
      begin = System.currentTimeMillis();
    }
    
    /*
     * Update range values if editable
     */
    if (editable) {
      // Range values are refreshed before evaluation so editable cells see current choices;
      // view-only forms skip this work.
      updateRangeValues();
    }
    table.evaluate(new FormClient(this), env);
    
    if (logger.isDebugEnabled())
    {
      long end = System.currentTimeMillis();
      logger.debug("Validated form in " + (end- begin) + " millisec: " + getName());
    }

  }
  
  /**
   * Validate the top panel form
   * @param reload true to force reload of data
   * @throws TVCException
   */
  public void validate(boolean reload) throws TVCException  {
    // Forcing reload marks every field for evaluation before the normal validate runs.
    if (reload) {
      for (Section section : getSections()) {
        for (Field field : section.getFields()) {
          field.setEvaluationRequired(true);
        }
      }
    }
    
    validate();
  }

  
}
