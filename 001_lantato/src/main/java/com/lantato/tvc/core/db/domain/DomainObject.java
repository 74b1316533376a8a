package com.lantato.tvc.core.db.domain;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.domain.to.DomainObjectTO;
import com.lantato.tvc.core.db.domain.to.FileTO;
import com.lantato.tvc.core.db.domain.to.TOFactory;
import com.lantato.tvc.core.db.model.PolicyInfo;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.ExpansionWithSelect;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.StringList;

/**
 * Representation of a MatrixOne Business Object.
 * <p>
 * This class represents a MatrixOne Business Object and allows the user to
 * manipulate such objects in an elegant way. Accessing and updating
 * attributes, descriptions, owner and other fields is done simply by setting
 * the value on this object and then call {@link #save()} which will only
 * update fields that are modified.
 * <p>
 * This class also provides methods to traverse related objects using its
 * {@link #expandFrom(String, String, short)} and
 * {@link #expandTo(String, String, short)} methods. This generates instances
 * of type {@link ExpandConnection} which is a sub-class of {@link Connection}
 * along with a {@link DomainObject} on the other end of the connection.
 * 
 * @see Connection
 * @see Attributes
 * @see FileTO
 * @see DomainObjectTO
 * 
 */
public class DomainObject {
    /**
     * Logger shared by all instances; debug messages are built only after isDebugEnabled so the
     * string concatenation is skipped when debug is off.
     */
    private static final Logger logger = Logger.getLogger( DomainObject.class );

    /**
     * Indexes into SELECTS and values; each constant must match the position of its select in
     * SELECTS, so reordering one without the other mixes up fields.
     */
    private static final int TYPE = 0;
    private static final int NAME = 1;
    private static final int REVISION = 2;
    private static final int VAULT = 3;
    private static final int DESCRIPTION = 4;
    private static final int OWNER = 5;
    private static final int ORIGINATED = 6;
    private static final int MODIFIED = 7;
    private static final int POLICY = 8;
    private static final int CURRENT = 9;
    
   /**
    * Basic selects fetched in one round trip whenever any cached basic field is missing or stale.
    * The order must stay aligned with the index constants above.
    */
   private static StringList SELECTS = StringUtils.toStringList(
          "type", "name", "revision", "vault", "description", "owner",
          "originated", "modified", "policy", "current");

    /**
     * Selects that expand always enforces on the business object side; newInstance needs id and
     * type to pick the mapped subclass.
     */
    static final StringList MINIMAL = StringUtils.toStringList( "id", "type" );

    private final String mqlObjectId;
    private final Attributes attributes = new Attributes();
    /**
     * Lazily filled cache, one slot per entry in SELECTS; a null slot means the field has never
     * been loaded or set.
     */
    private final Value[] values = new Value[SELECTS.size()];

    /**
     * Create a domain object from an existing MatrixOne object id.
     * @param mqlObjectId The MatrixOne object id.
     */
    public DomainObject(String mqlObjectId) {
        if( mqlObjectId == null )
            throw new NullPointerException();

        // The id is the only identity of this object; equals and hashCode rely on it and it never
        // changes.
        this.mqlObjectId = mqlObjectId;
        // Attributes start stale so the first attribute read triggers a select.
        attributes.setStale();
    }

    /**
     * Create a domain object and uniquely identify it by the four
     * tuple: type,name,rev,vault
     * @param type
     * @param name
     * @param rev
     * @param vault
     * @throws TVCException 
     */
    public DomainObject(String type, String name, String rev, String vault) throws TVCException {
        // Resolves the id from type, name, revision and vault up front; no field values are
        // cached, so they are still loaded lazily on first access.
        this.mqlObjectId = BusinessObjectUtils.getObjectId(type, name, rev, vault);
        attributes.setStale();
    }
    
    /**
     * Should be overridden by sub-classes of {@link DomainObject}.
     * @param ctx
     * @return 0
     * @throws TVCException
     */
    public int onTrigger(TriggerContext ctx) throws TVCException {
        // Default result of 0 for objects that do not handle triggers.
        return 0;
    }
    
    public String toString() {
        return getClass().getName() + "[objectId=" + getObjectId() + "]";
    }

    /**
     * Returns <tt>true</tt> if object is a <tt>DomainObject</tt> and has the
     * same MatrixOne object id.
     */
    public boolean equals(Object o) {
        // Equality uses only the object id, so two instances of different DomainObject subclasses
        // for the same id are equal.
        if( o == this )
            return true;
        else if( o instanceof DomainObject )
            return getObjectId().equals( ((DomainObject)o).getObjectId() );
        else
            return false;
    }

    public int hashCode() {
        return getObjectId().hashCode();
    }

    public Basics getBasics() throws TVCException {
        return new Basics(this);
    }

    public String getObjectId() {
        return mqlObjectId;
    }
    
    /**
     * Marks all fetched values as stale.
     */
    public void refresh() {
        // Stale values keep their slot so unmodified ones are refreshed in place by loadValues on
        // the next read.
        for( Value value : values ) {
            if( value != null )
                value.setStale();
        }

        attributes.setStale();
    }
    
    /**
     * Is any of the values have been modified?
     */
    public boolean isModified() {
        // A slot counts as modified only after a setter was called and not yet saved.
        for( Value value : values ) {
            if( value != null && value.isModified() )
                return true;
        }
        
        return attributes.isModified();
    }
    
    /**
     * Persist inline changes in the core. Only modified values are
     * actually updated.
     * @return <tt>true</tt> if any values were actually modified, false otherwise.
     * @throws TVCException
     */
    public boolean save() throws TVCException {
        // Only description and owner can be written back; a null here means unchanged.
        String description = null;
        String owner = null;
        
        for( int i=0; i < values.length; i++ ) {
            if( values[i] == null || !values[i].isModified() )
                continue;

            // Any other modified basic field means setValue was used on a read-only index, which
            // is a programming error, so it fails hard rather than silently dropping the change.
            switch( i ) {
                case DESCRIPTION:
                    description = values[i].getValue();
                    break;
                case OWNER:
                    owner = values[i].getValue();
                    break;
                case TYPE:
                case NAME:
                case REVISION:
                case VAULT:
                case ORIGINATED:
                case MODIFIED:
                case POLICY:
                case CURRENT:
                    throw new InternalError( "not supported" );
            }
        }

        // Passing true collects only modified attributes, so untouched attributes are not
        // rewritten.
        AttributeList att = attributes.toAttributeList( true );

        // Nothing changed: skip the database call entirely and report false.
        if( description == null && owner == null && att.isEmpty() )
            return false;

        if( logger.isDebugEnabled() )
            logger.debug("About to save [objectId=" + mqlObjectId + ", description=" + description + ", owner=" + owner + ", attribute={" + Attributes.toString(att) + "}]");

        // One update carries the attributes, description and owner together.
        BusinessObjectUtils.update( getObjectId(), att, description, owner );
        
        // After saving, everything is marked stale so the next read picks up values computed by
        // the database, such as modified.
        refresh();
        
        return true;
    }
    
    public String getType() throws TVCException {
        return getString( TYPE );
    }
    
    public TypeInfo getTypeInfo() throws TVCException {
        return TypeInfo.getInstance( getType() );
    }
    
    public String getName() throws TVCException {
        return getString( NAME );
    }
    
    public String getRevision() throws TVCException {
        return getString( REVISION );
    }
    
    public String getVault() throws TVCException {
        return getString( VAULT );
    }
    
    public String getDescription() throws TVCException {
        return getString( DESCRIPTION );
    }
    
    public void setDescription( String description ) {
        setValue( DESCRIPTION, description );
    }
    
    public String getOwner() throws TVCException {
        return getString( OWNER );
    }
    
    public void setOwner( String owner ) {
        setValue( OWNER, owner );
    }
    
    public Date getOriginated() throws TVCException {
        return getDate( ORIGINATED );
    }
    
    public Date getModified() throws TVCException {
        return getDate( MODIFIED );
    }
    
    public String getPolicy() throws TVCException {
        return getString( POLICY );
    }
    
    public PolicyInfo getPolicyInfo() throws TVCException {
        return PolicyInfo.getInstance( getPolicy() );
    }
    
    public PolicyInfo.StateInfo getStateInfo() throws TVCException {
        // Looks up the current state inside the policy; this reads both policy and current, which
        // a single select fetches together.
        return getPolicyInfo().getStateInfo( getCurrent() );
    }
    
    public String getCurrent() throws TVCException {
        return getString( CURRENT );
    }

    public FileTO[] getFiles() throws TVCException {
        return TOFactory.createFiles( getObjectId() );
    }

    /**
     * Promotes this object.
     * @throws TVCException
     */
    public void promote() throws TVCException {
        BusinessObjectUtils.promote( getObjectId() );
        // Promote changes current and modified in the database, so cached values are marked stale.
        refresh();
    }
    
    /**
     * Demotes this object.
     * @throws TVCException
     */
    public void demote() throws TVCException {
        BusinessObjectUtils.demote( getObjectId() );
        refresh();
    }

    /**
     * Evaluates an expression on this object. The expression is executed as
     * an <tt>escape evaluate expression ...</tt>. The returned value is the
     * result returned from the command.
     * @param expression
     * @return Value returned or <tt>null</tt>.
     * @throws TVCException
     */
    public String evaluate( String expression ) throws TVCException {
        // Both the expression and the id are escaped and quoted so embedded quotes cannot break
        // the MQL command.
        return MQLUtils.mql( "escape evaluate expression \"" + MQLUtils.escapeString( expression ) + "\" on businessobject \""+ MQLUtils.escapeString( getObjectId() ) + "\"" );
    }
    
    /**
     * Evaluates an expression on this object and returns the result as a
     * Boolean.
     * @param expression
     * @return
     * @throws TVCException
     * @see #evaluate(String)
     */
    public Boolean evaluateToBoolean( String expression ) throws TVCException {
        // Any result other than a case-insensitive "true", including null, gives FALSE.
        return "true".equalsIgnoreCase( evaluate( expression ) ) ? Boolean.TRUE : Boolean.FALSE;
    }
    
    /**
     * Evaluates an expression on this object and returns the result as an
     * Integer.
     * @param expression
     * @return
     * @throws TVCException
     * @see #evaluate(String)
     */
    public Integer evaluateToInteger( String expression ) throws TVCException {
        String s = evaluate( expression );
        
        try {
            // Whitespace around the result is trimmed; a non-numeric result gives null instead of
            // an exception.
            return Integer.valueOf( s.trim() );
        }
        catch( NumberFormatException e ) {
            return null;
        }
    }
    
    /**
     * Evaluates an expression on this object and returns the result as a
     * Double.
     * @param expression
     * @return
     * @throws TVCException
     * @see #evaluate(String)
     */
    public Double evaluateToDouble( String expression ) throws TVCException {
        String s = evaluate( expression );
        
        try {
            // A comma decimal separator is accepted, so "3,5" parses as 3.5.
            return new Double( s.trim().replace( ',', '.' ) );
        }
        catch( NumberFormatException e ) {
            return null;
        }
    }
    
    /**
     * Executes a select statement.
     * @param statement The select statement in MQL syntax.
     * @return Data returned
     * @throws TVCException
     */
    public String select( String statement ) throws TVCException {
        return BusinessObjectUtils.select( getObjectId(), statement );
    }
    
    public String select( Statement statement ) throws TVCException {
        return BusinessObjectUtils.select( getObjectId(), statement );
    }

    /**
     * Same as {@link #select(String)} but allows selecting multiple statements
     * at once.
     * @param statement
     * @return
     * @throws TVCException
     */
    public String[] select( String[] statement ) throws TVCException {
        return BusinessObjectUtils.select( getObjectId(), statement );
    }
    
    public String[] select( Statement[] statement ) throws TVCException {
        return BusinessObjectUtils.select( getObjectId(), statement );
    }
    
    /**
     * Performs a select and returns the result as a List. Each element
     * contained in the list is String value of the respective line returned
     * by the select.
     * @param statement
     * @return
     * @throws TVCException
     * @see #select(String)
     */
    public List<String> selectList( String statement ) throws TVCException {
        return BusinessObjectUtils.selectList( getObjectId(), statement );
    }
    
    public List<String> selectList( Statement statement ) throws TVCException {
        return BusinessObjectUtils.selectList( getObjectId(), statement );
    }
    
    public List<String>[] selectList( String[] statement ) throws TVCException {
        return BusinessObjectUtils.selectList( getObjectId(), statement );
    }
    
    public List<String>[] selectList( Statement[] statement ) throws TVCException {
        return BusinessObjectUtils.selectList( getObjectId(), statement );
    }
    
    public DomainObjectTO getTransferObject() throws TVCException {
        return TOFactory.createObject( getObjectId() );
    }
    
    public DomainObject createClone( String name ) throws TVCException {
        return createClone( name, null, null );
    }
    
    public DomainObject createClone( String name, String rev ) throws TVCException {
        return createClone( name, rev, null );
    }
    
    public DomainObject createClone( String name, String rev, String vault ) throws TVCException {
        // A missing revision defaults to the first revision in the policy's sequence, not to this
        // object's revision.
        if( rev == null )
            rev = getPolicyInfo().getFirstRevisionInSequence();

        // A missing vault defaults to this object's vault.
        if( vault == null )
            vault = getVault();

        return newInstance( BusinessObjectUtils.clone( BusinessObjectUtils.newBusinessObject( getObjectId() ), name, rev, vault ) );
    }

    public DomainObject revise() throws TVCException {
        return revise(null);
    }

    public DomainObject revise( String rev ) throws TVCException {
        return revise(rev, null);
    }

    public DomainObject revise( String rev, String vault ) throws TVCException {
        // A null rev is passed through as is; only the vault gets a default.
        return newInstance( BusinessObjectUtils.revise( getObjectId(), rev, (vault == null ? getVault() : vault) ) );
    }

    public DomainObject[] getRevisions() throws TVCException {
        // Each line returned by the select is one revision id, in the order the database lists
        // them.
        List<String> revs = selectList( "revisions.id" );

        DomainObject[] revisions = new DomainObject[revs.size()];
        for( int i=0; i < revs.size(); i++ )
            revisions[i] = newInstance( revs.get(i) );

        return revisions;
    }

    public DomainObject getLastRevision() throws TVCException {
        // These assume a result is always present; unlike getNextRevision there is no empty check.
        return newInstance( select( "last.id" ) );
    }

    public DomainObject getFirstRevision() throws TVCException {
        return newInstance( select( "first.id" ) );
    }

    public DomainObject getNextRevision() throws TVCException {
        String nextOID = select( "next.id" );

        // The last revision has no next one, so an empty select result maps to null.
        if( StringUtils.isOnlyWhitespaceOrEmpty( nextOID ) )
            return null;
        else
            return newInstance( nextOID );
    }

    public DomainObject getPreviousRevision() throws TVCException {
    	String nextOID = select( "previous.id" );

        // The first revision has no previous one, so an empty result maps to null.
        if( StringUtils.isOnlyWhitespaceOrEmpty( nextOID ) )
        	return null;
        else
        	return newInstance( nextOID );
    }

    /**
     * Returns the latest revision of this object in the given state or <tt>null</tt>.
     * @param state The state to search for.
     * @return The object in the state or <tt>null</tt>
     * @throws TVCException 
     */
	public DomainObject getLatestRevisionInState(String state) throws TVCException {
        String latestOID = BusinessObjectUtils.getLatestRevisionInState(getObjectId(), state);
        if (latestOID != null)
            return newInstance(latestOID);
        else
            return null;
	}

	/**
     * Returns the latest revision of this object in one of the given states or <tt>null</tt>.
     * @param state The states to search for.
     * @return The object in one of the states or <tt>null</tt>
     * @throws TVCException 
     */
	public DomainObject getLatestRevisionInState(String[] state) throws TVCException {
        String latestOID = BusinessObjectUtils.getLatestRevisionInState(getObjectId(), state);
        if (latestOID != null)
            return newInstance(latestOID);
        else
            return null;
	}

	public void lock() throws TVCException {
        BusinessObjectUtils.lock( getObjectId() );
    }

    public void unlock() throws TVCException {
        BusinessObjectUtils.unlock( getObjectId() );
    }

    public Connection connect( DomainObject to, String relId, boolean fromThis ) throws TVCException {
        return connect( to.getObjectId(), relId, fromThis, null );
    }

    public Connection connect( DomainObject to, String relId, boolean fromThis, Attributes attributes ) throws TVCException {
        return connect( to.getObjectId(), relId, fromThis, attributes );
    }

    public Connection connect( String oid, String relId, boolean fromThis ) throws TVCException {
        return connect( oid, relId, fromThis, null );
    }

    public Connection connect( String oid, String relId, boolean fromThis, Attributes attributes ) throws TVCException {
        // fromThis decides the direction: true connects this object to oid, false connects oid to
        // this object.
        String from = fromThis ? getObjectId() : oid;
        String to = fromThis ? oid : getObjectId();

        // Passing false converts all given attributes, not only the modified ones, because the
        // relationship is new.
        Relationship rel = BusinessObjectUtils.connect( from, to, relId, (attributes == null ? null : attributes.toAttributeList( false )) );
        // Connecting changes the object's modified date, so only that cached field is invalidated.
        setStale(MODIFIED);

        return Connection.newInstance(rel.getName(), relId);
    }

    public List<ExpandConnection> expandTo( String type, String relId, short levels ) throws TVCException {
        return expand( type, relId, true, false, levels );
    }

    public List<ExpandConnection> expandFrom( String type, String relId, short levels ) throws TVCException {
        return expand( type, relId, false, true, levels );
    }

    public List<DomainObject> getRelatedObjects( String type, String relation, boolean fromRel, boolean toRel ) throws TVCException {
        // The order of the direction flags is swapped here: expand takes to before from.
        List<ExpandConnection> l = expand( type, relation, toRel, fromRel, (short)1 );

        List<DomainObject> ret = new ArrayList<DomainObject>( l.size() );

        for( int i=0; i < l.size(); i++ ) {
            ExpandConnection conn = l.get(i);
            ret.add( conn.getTarget() );
        }

        return ret;
    }

    public List<ExpandConnection> expand( String type, String relId, boolean to, boolean from, short levels ) throws TVCException {
        return expand( type, relId, to, from, null, null, levels );
    }

    public List<ExpandConnection> expand( String type, String relId, boolean to, boolean from, String where, String relWhere, short levels ) throws TVCException {
        // Default selects load attributes and basic fields of each related object, so the returned
        // targets need no extra query for them.
        StringList bsel = new StringList();
        bsel.addAll(Attributes.SELECTS);
        bsel.addAll(SELECTS);

        StringList rsel = new StringList();
        rsel.addAll(Attributes.SELECTS);
        rsel.addAll(Connection.SELECTS);

        return expand( type, relId, to, from, where, relWhere, levels, bsel, rsel );
    }

    public List<ExpandConnection> expand( String type, String relId, boolean to, boolean from, String where, String relWhere, short levels, List<String> busSelects, List<String> relSelects ) throws TVCException {
        // Caller-supplied selects are extended with the minimal ones so id, type and to.id are
        // always available below.
        StringList bsel = Util.enforceRequired(busSelects, MINIMAL);
        StringList rsel = Util.enforceRequired(relSelects, Connection.MINIMAL);

        if( logger.isDebugEnabled() )
           logger.debug( "Expand [objectId=" + mqlObjectId + ", typePattern=" + type + ", relationshipPattern=" + relId + ", to=" + to + ", from=" + from + ", objectWhere=" + where + ", relationshipWhere=" + relWhere + ", levels=" + levels + "]" );

        ExpansionWithSelect ews = BusinessObjectUtils.expandSelect( getObjectId(), relId, type, bsel, rsel, to, from, levels, where, relWhere, false );
        RelationshipWithSelectList rwsl = ews.getRelationships();

        List<ExpandConnection> l = new ArrayList<ExpandConnection>(rwsl.size());

        Iterator<?> i = rwsl.iterator() ;

        while( i.hasNext() ) {
           RelationshipWithSelect rws = (RelationshipWithSelect) i.next();

           String targetOID = rws.getTarget().getObjectId();
           // to.id decides direction: when the target is on the to end, the connection leads away
           // from this object.
           String toOID = rws.getSelectData( "to.id" );
           // isFrom can only be true when expanding in the from direction.
           boolean isFrom = from && toOID.equals( targetOID );

           // Target is built from the returned row, so it gets the mapped subclass and has its
           // selected data preloaded.
           DomainObject target = newInstance( rws.getTarget() );

           ExpandConnection connection = new ExpandConnection( rws.getName(), rws.getLevel(), isFrom, target );
           connection.load(rws);

           l.add( connection );
        }

        // Rows are already copied into ExpandConnection objects, so the raw list is cleared after
        // the loop.
        rwsl.clear();

        return l;
    }

    public void delete() throws TVCException {
        BusinessObjectUtils.delete( getObjectId() );
        // The object is gone after this; marking the values stale makes any later read go back to
        // the database.
        refresh();
    }

    /**
     * Returns the value of an attribute or <tt>null</tt> if the value is
     * empty or the attribute is unknown to MatrixOne.
     * 
     * @param name
     *            The name of the attribute.
     */
    public String getAttributeValue( String name ) throws TVCException {
        checkAttribute(name);
        return attributes.getValue( name );
    }

    /**
     * Returns the date value of an attribute or <tt>null</tt> if the value is
     * empty or the attribute is unknown to MatrixOne.
     * 
     * @see #getDate(int)
     */
    public Date getAttributeDateValue( String name ) throws TVCException {
        checkAttribute(name);
        return attributes.getDateValue( name );
    }

    /**
     * Returns the integer value of an attribute or <tt>null</tt> if the value
     * is empty or the attribute is unknown to MatrixOne.
     */
    public Integer getAttributeIntegerValue( String name ) throws TVCException {
        checkAttribute(name);
        return attributes.getIntegerValue( name );
    }

    /**
     * Returns the double value of an attribute or <tt>null</tt> if the value
     * is empty or the attribute is unknown to MatrixOne.
     */
    public Double getAttributeDoubleValue( String name ) throws TVCException {
        checkAttribute(name);
        return attributes.getDoubleValue( name );
    }

    /**
     * Returns the Boolean value of an attribute or <tt>null</tt> if the value
     * is empty or the attribute is unknown to MatrixOne.
     */
    public Boolean getAttributeBooleanValue( String name ) throws TVCException {
        checkAttribute(name);
        return attributes.getBooleanValue(name);
    }

    public void setAttributeValue( String name, String value ) {
        attributes.setValue( name, value );
    }

    public void setAttributeDateValue( String name, Date value ) {
        attributes.setDateValue( name, value );
    }

    public void setAttributeIntegerValue( String name, Integer value ) {
        attributes.setIntegerValue( name, value );
    }

    public void setAttributeDoubleValue( String name, Double value ) {
        attributes.setDoubleValue( name, value );
    }

    public void setAttributeBooleanValue( String name, Boolean value ) {
        attributes.setBooleanValue(name, value);
    }

    /**
     * Returns a copy, so changing it does not affect this object until it is passed to
     * setAttributes.
     */
    public Attributes getAttributes() throws TVCException {
        if( attributes.isStale() )
            loadAttributes();
        
        return new Attributes(attributes);
    }

    /**
     * Values are merged into the current attributes rather than replacing the whole set.
     */
    public void setAttributes( Attributes attributes ) {
        this.attributes.importFrom(attributes);
    }

    private void checkAttribute( String name ) throws TVCException {
        // Staleness is checked per attribute; any stale one reloads all attributes in a single
        // select.
        if( attributes.isStale( name ) )
            loadAttributes();
    }

    private void loadAttributes() throws TVCException {
        attributes.load( doSelect(Attributes.SELECTS) );
    }

    private String getString( int i ) throws TVCException {
        return getValue(i).getValue();
    }

    private Date getDate( int i ) throws TVCException {
        String str = getString(i);
        
        if( str != null )
            return DateUtils.parse(str);
        else
            return null;
    }

    private Value getValue( int i ) throws TVCException {
        if( values[i] == null || values[i].isStale() ) {
            // One missing or stale field reloads all basic fields in a single select.
            loadValues( doSelect(SELECTS) );
        }

        return values[i];
    }

    private void loadValues( BusinessObjectWithSelect bows ) throws TVCException {
        for( int j=0; j < SELECTS.size(); j++ ) {
            // A null select result leaves the slot untouched, so getValue may still return null
            // for that index.
            String str = bows.getSelectData( (String) SELECTS.get(j) );
            if( str != null ) {
                if( values[j] == null )
                    values[j] = new Value(str);
                else if( !values[j].isModified() )
                    values[j].valueUpdated(str);
            }
        }
    }
    
    private void load( BusinessObjectWithSelect bows ) throws TVCException {
        loadValues( bows );
        attributes.load( bows );
    }
    
    private void setValue( int i, String newValue ) {
        // Null is rejected; an empty string is the way to clear a description or owner.
        if( newValue == null )
            throw new NullPointerException();

        if( values[i] == null )
            values[i] = new Value();
        
        values[i].setValue( newValue );
    }

    private void loadValue( int i, String newValue ) {
        // Unlike loadValues this overwrites even a modified slot; it is used only on freshly
        // created instances.
        if( newValue != null ) {
            if( values[i] == null )
                values[i] = new Value(newValue);
            else
                values[i].valueUpdated(newValue);
        }
    }
    
    private void setStale( int i ) {
        if( values[i] != null )
            values[i].setStale();
    }
    
    private BusinessObjectWithSelect doSelect( StringList sl ) throws TVCException {
        if( logger.isDebugEnabled() )
            logger.debug( "Select [objectId=" + mqlObjectId + ", selects=" + sl + "]" );

        BusinessObjectWithSelect bows = BusinessObjectUtils.select( getObjectId(), sl );
        return bows;
    }

    /**
     * Executes a select statement against multiple domain objects and returns
     * the result.
     * 
     * @param domainObjects
     *            The objects to stress the statement against.
     * @param statement
     *            The statement to evaluate.
     * @return The result of the statement or <tt>null</tt>.
     * @throws TVCException
     */
    public static String[] select( DomainObject[] domainObjects, String statement ) throws TVCException {
        // One select over all the ids; the results come back in the same order as the input
        // objects.
        return BusinessObjectUtils.select(getObjectIds(domainObjects), statement);
    }
    
    public static String[] getObjectIds( DomainObject[] domainObjects ) {
        String[] oids = new String[domainObjects.length];
        for( int i=0; i < domainObjects.length; i++ )
            oids[i] = domainObjects[i].getObjectId();

        return oids;
    }

    /**
     * Given a MatrixOne object id, returns a <tt>DomainObject</tt> instance
     * that matches the type of the object identified by the object id.
     * 
     * @param objectId The object id to create a domain object for.
     * @return New DomainObject 
     * @throws TVCException
     */
    public static DomainObject newInstance( String objectId ) throws TVCException {
        return newInstance(objectId, null, (Class<? extends DomainObject>)null);
    }
    
    public static DomainObject newInstance( String type, String name, String revision ) throws TVCException {
    	return newInstance(type, name, revision, null);
    }
    
    public static DomainObject newInstance( String type, String name, String revision, String vault ) throws TVCException {
    	String objectId = BusinessObjectUtils.getObjectId(type, name, revision, vault);
    	// Name, revision and vault are already known, so they are cached to save a later select.
    	return newInstance(objectId, type, name, revision, vault);
    }
    
    public static DomainObject newInstance( String objectId, String type, String name, String revision, String vault ) throws TVCException {
    	DomainObject domainObj = newInstance(objectId, type, (Class<? extends DomainObject>)null);
    	domainObj.loadValue(NAME, name);
    	domainObj.loadValue(REVISION, revision);
    	domainObj.loadValue(VAULT, vault);
    	return domainObj;
    }
    
    public static DomainObject newInstance( BusinessObject object ) throws TVCException {
        String objectId = object.getObjectId();
    	// Objects returned by a select query may lack a direct id, so the selected id is tried
    	// first before a database lookup.
    	if( StringUtils.isOnlyWhitespaceOrEmpty( objectId ) && object instanceof BusinessObjectWithSelect ) {
    	    objectId = ((BusinessObjectWithSelect) object).getSelectData("id");
    	}
    	if( StringUtils.isOnlyWhitespaceOrEmpty(objectId)) {
    		objectId = BusinessObjectUtils.getObjectId(object);
    	}
        String type = object.getTypeName();
        // Type comes from the selected data when the object has no type name, so the subclass
        // lookup can often avoid a query.
        if( StringUtils.isOnlyWhitespaceOrEmpty( type ) && object instanceof BusinessObjectWithSelect ) {
            type = ((BusinessObjectWithSelect) object).getSelectData("type");
        }
        DomainObject domainObj = newInstance(objectId, type, (Class<? extends DomainObject>)null);
        if( object instanceof BusinessObjectWithSelect ) {
            domainObj.load((BusinessObjectWithSelect) object);
        }
        return domainObj;
    }

    private static DomainObject newInstance( String objectId, String type, Class<? extends DomainObject> domainType ) throws TVCException {
        if( domainType != null && !DomainObject.class.isAssignableFrom(domainType) )
            throw new IllegalArgumentException( domainType.getName() );
        
        if( domainType == null ) {
            // No type was given: one select fetches it. If it fails, the code falls back to a
            // plain DomainObject rather than failing.
            if( StringUtils.isOnlyWhitespaceOrEmpty( type ) ) {
                try {
                    type = BusinessObjectUtils.select( objectId, "type" );
                }
                catch( TVCException e ) {
                    logger.debug( "Error getting object type: " + objectId );
                }
            }
            
            if( !StringUtils.isOnlyWhitespaceOrEmpty( type ) )
                domainType = Mappings.getInstance().getMapping( TypeInfo.getInstance(type) );
        }

        // Subclasses are built by reflection; each mapped class must have a public constructor
        // taking the object id.
        if( domainType != null && domainType != DomainObject.class ) {
            try {
                Constructor<? extends DomainObject> constr = domainType.getConstructor(String.class);
                if( !constr.isAccessible() )
                    constr.setAccessible(true);
                
                DomainObject object = constr.newInstance( objectId );
                // The type already known is cached so getType needs no query; a null type leaves
                // the slot empty.
                object.loadValue(TYPE, type);
                return object;
            }
            catch( SecurityException e ) {
                logger.fatal( "Failed to create instance of: " + domainType.getName(), e );
                throw new TVCException(e);
            }
            catch( NoSuchMethodException e ) {
                logger.fatal( "Failed to create instance of: " + domainType.getName(), e );
                throw new TVCException(e);
            }
            catch( IllegalArgumentException e ) {
                logger.fatal( "Failed to create instance of: " + domainType.getName(), e );
                throw new TVCException(e);
            }
            catch( InstantiationException e ) {
                logger.fatal( "Failed to create instance of: " + domainType.getName(), e );
                throw new TVCException(e);
            }
            catch( IllegalAccessException e ) {
                logger.fatal( "Failed to create instance of: " + domainType.getName(), e );
                throw new TVCException(e);
            }
            catch( InvocationTargetException e ) {
                // Logs the constructor's own exception, which is more useful than the reflection
                // wrapper.
                logger.fatal( "Failed to create instance of: " + domainType.getName(), e.getTargetException() );
                throw new TVCException(e);
            }
        }
        else {
            return new DomainObject(objectId);
        }
    }

    public static class Factory {
        public static DomainObject create( String type, String name, String revision, String vault, String policy, String owner, Attributes attributes ) throws TVCException {
            return create(type, name, revision, vault, policy, owner, attributes, null);
        }
        
        public static DomainObject create( String type, String name, String revision, String vault, String policy, String owner, Attributes attributes, Class<? extends DomainObject> cls ) throws TVCException {
            // The class is checked before creating anything, so a bad class never leaves a new
            // object behind in the database.
            if( cls != null && !DomainObject.class.isAssignableFrom(cls) )
                throw new IllegalArgumentException( cls.getName() );

            BusinessObject object = BusinessObjectUtils.create( type, name, revision, vault, policy, owner, (attributes == null ? null : attributes.toAttributeList( false )) );
            String objectId = BusinessObjectUtils.getObjectId(object);

            // A null type makes newInstance select it when no class is given.
            return DomainObject.newInstance( objectId, null, cls );
        }
    }
}
