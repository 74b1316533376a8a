package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.aef.types.Person;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.gui.autocomplete.Result;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Autocomplete handler for persons: offers user names and full names, drops excluded and inactive
 * persons and can filter on assignments.
 */
public class PersonHandler extends SchemaHandler<PersonInfo> {
  
  /*
   * The request argument key for whether the flow should return object id of persons or actual names.
   */
  public static final String RETURN_OID_ARG = "returnOid";
  
  /*
   * The request argument key for filtering autocomplete results to only incorporate persons with the 
   * specified assignments.
   */
  public static final String ASSIGNMENTS_ARG = "assignments";
  
  
  /*
   * A collection of persons that should be excluded from resulting autocomplete.
   */
  private static final Collection<FilterEntry> EXCLUDED_PERSONS = asFilterEntries(
      Arrays.asList(StringUtils.split(TVCSystem.getInstance().getProperty(
          "tvc.core.autoComplete.excludedPersons", "creator,guest,TVC Shadow Agent"), ",")));                                                                       //$NON-NLS-1$ //$NON-NLS-2$
  
  
  /*
   * The logger instance.
   */
  private static final Logger logger = Logger.getLogger(PersonHandler.class);

  @Override
  protected Collection<FilterEntry> getExcludedSchemas() {
    return EXCLUDED_PERSONS;
  }

  @Override
  protected PersonInfo getInstance(String name) throws TVCException {
    return PersonInfo.getInstance(name);
  }

  @Override
  protected Iterator<FilterEntry> getSchemaNames(AutoCompleteContext ctx) throws TVCException {
    return getUserNames(ctx);
  }
  
  @Override
  protected boolean canExclude(PersonInfo pi) {
    // Inactive persons are always excluded, on top of whatever the superclass excludes.
    return super.canExclude(pi) || pi.isInactive();
  }
  
  /**
   * Builds up a listing of username-fullname pairs from the current user directory.
   * 
   * @param ctx the autocomplete context
   * @return a collection of username/fullname tuples from the user directory
   * @throws TVCException if retrieving the list of usernames fail
   */
  protected Iterator<FilterEntry> getUserNames(AutoCompleteContext ctx) throws TVCException {
    Map<String,String> fullnames = PersonInfo.getPersonFullNames();
    return getUserNames(ctx, fullnames); 
  }

  /**
   * Builds up a listing of user names from a username-fullname map.
   * 
   * The listing is built up as follows:
   * 
   * Each username is added on its own. If the person has a fullname, the fullname is
   * added as well, with the username as the actual value.
   * 
   * Additionally, comma separated fullnames are reversed and added as alternative
   * entries. The actual value will be the same as key of the username-fullname pair.
   * 
   * @param ctx the autocomplete context
   * @param fullnames the map of username-fullname pairs
   * @return the key-value pairs of username-name as described above 
   */
  protected Iterator<FilterEntry> getUserNames(AutoCompleteContext ctx, Map<String,String> fullnames) {
    // build up the collection of entries: the username, the fullname and, for fullnames
    // written as "last, first", also the "first last" form
    Collection<FilterEntry> entries = new ArrayList<FilterEntry>();
    // Every user name is added even without a full name; a blank full name adds only the user name
    // entry.
    for(String name : fullnames.keySet()) {
      String fullname = fullnames.get(name);
      entries.add(new FilterEntry(name));
      if(StringUtils.isNotBlank(fullname)) {
        entries.add(new FilterEntry(fullname, name));
        
        // Only a full name of exactly two parts joined by ", " gets a reversed entry, so "Smith,
        // John" also yields "John Smith" mapped to the same user name; other shapes add nothing
        // extra.
        String[] nameArr = fullname.split(", ");
        if(nameArr.length==2)
          entries.add(new FilterEntry(String.format("%s %s", nameArr[1], nameArr[0]), name));
      }
    }
    return entries.iterator();
  }
  
  /**
   * Keeps a person if they hold at least one of the given assignments; an empty array therefore
   * excludes everyone.
   */
  public static final class OnlyAssigned implements Predicate<PersonInfo> {
    
    private final String[] assignments;
    
    public OnlyAssigned(String[] assignments) {
      this.assignments = assignments;
    }
    
    @Override
    public boolean evaluate(PersonInfo pi) {
      List<String> list = pi.getAssignments();
      for(String assignment : assignments) {
        if(list.contains(assignment))
          return true;
      }
      if(logger.isDebugEnabled())
        logger.debug(String.format("Excluding person: '%s', did not have any of the specified assigments: '%s'",  //$NON-NLS-1$
            pi.getName(), StringUtils.concat(assignments, ", ")));                                                  //$NON-NLS-1$
      return false;
    }
  }
  
  @Override
  protected void addMatchPredicate(AutoCompleteContext ctx, PredicateList<PersonInfo> target) throws TVCException {
    super.addMatchPredicate(ctx, target);
    // The assignment filter is added only when the argument holds at least one value, and names
    // are mapped to real names before matching.
    String[] assignments = StringUtils.toStringArray(ctx.getArgList(ASSIGNMENTS_ARG));
    if(assignments!=null && assignments.length>0)
      target.add(new OnlyAssigned(Naming.getInstance().getRealNames(assignments)));
  }

  @Override
  protected boolean process(String actualName, String displayName, Result result) {
    // No extra data is attached to person options.
    return result.add(actualName, displayName, null);
  }

  @Override
  protected String getActualName(boolean returnOid, PersonInfo personInfo) throws TVCException {
    // With returnOid the value sent back is the person object id, otherwise the user name.
    return returnOid ? Person.getPersonObjectID(personInfo.getName()) : personInfo.getName();
  }
  
  @Override
  protected String getDisplayName(PersonInfo personInfo) throws TVCException {
    return personInfo.getFullname();
  }
}
