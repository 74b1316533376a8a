/*
 * Represents one relationship, identified by its id. Its type, from id and to id are loaded lazily
 * in a single select, and its attributes are held in an Attributes set that is loaded separately.
 * Getters reload whatever is stale, while setters only record local changes. save writes the
 * changed endpoints, type and attributes to the server and then marks everything stale. The static
 * newInstance methods resolve the relationship type, look up a subclass mapped to it through
 * Mappings and create that subclass reflectively, falling back to a plain Connection.
 */
package com.lantato.tvc.core.db.domain;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.RelationshipUtils;
import com.lantato.tvc.core.db.model.RelationshipInfo;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import matrix.db.AttributeList;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

/**
 * Implements Connection.
 * 
 * <pre>
 * {@link #getType getType} []
 * {@link #getFromId getFromId} []
 * {@link #getToId getToId} []
 * </pre>
 * 
 */
public class Connection {

	/**
	 * Returns 0 in this class with no side effect; subclasses created by newInstance can override
	 * it.
	 */
	public int onTrigger(TriggerContext ctx) throws TVCException {
		return 0;
	}

	private static final Logger logger = Logger.getLogger(Connection.class);

	/**
	 * Not final because changing an endpoint returns a relationship id that replaces this one for
	 * all later calls.
	 */
	private String connectionId;
	/**
	 * Three slots holding the type, from id and to id, addressed by TYPE, FROM_ID and TO_ID; a
	 * slot stays null until it is loaded or set.
	 */
	private final Value[] values;
	private final Attributes attributes;

	public Connection(String connectionId) {
		super();
		this.attributes = new Attributes();
		this.values = new Value[3];
		this.connectionId = connectionId;
	}

	/**
	 * Gets the connection MqlId.
	 * 
	 * @return the connectionId
	 */
	public String getConnectionId() {
		return connectionId;
	}

	/**
	 * Reloads this connection.<br>
	 * <br>
	 * <br>
	 * The connection will be reloaded when required when using a getter, but
	 * modified values will not be refreshed. To allow refresh of modified values
	 * use this method.
	 */
	public void refresh() {
		for (Value value : values) {
			if (value != null) {
				value.setStale();
			}
		}
		attributes.setStale();
	}

	public boolean isModified() {
		// A modified value in any of the three slots or in the attributes makes the whole
		// connection modified.
		for (Value value : values) {
			if (value != null && value.isModified()) {
				return true;
			}
		}
		return attributes.isModified();
	}

	/**
	 * Commit modified data to Matrix.
	 * 
	 * @return <code>true</code> if data was committed
	 * @throws TVCException
	 */
	public boolean save() throws TVCException {
		String fromId = null;
		String toId = null;
		String type = null;
		// The slot index decides which local change is picked up; an unmodified slot leaves its
		// variable null, and nothing is written for it.
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null && values[i].isModified()) {
				switch (i) {
				case TYPE:
					type = values[i].getValue();
					break;
				case FROM_ID:
					fromId = values[i].getValue();
					break;
				case TO_ID:
					toId = values[i].getValue();
					break;
				default:
				}
			}
		}

		// attributes
		AttributeList att = attributes.toAttributeList(true);

		// Nothing changed locally, so no server call is made and false is returned.
		if (type == null && fromId == null && toId == null && att.isEmpty()) {
			return false;
		}

		// The endpoints are changed before the type and attributes; the id returned by each
		// endpoint change is used for the calls that follow.
		if (fromId != null) {
			connectionId = RelationshipUtils.modifyFrom(getConnectionId(), fromId);
		}
		if (toId != null) {
			connectionId = RelationshipUtils.modifyTo(getConnectionId(), toId);
		}

		if (type != null) {
			RelationshipUtils.modifyType(getConnectionId(), type);
		}

		// For example, if only one attribute was set, att holds that single entry, and this is the
		// only server call made.
		if (!att.isEmpty()) {
			RelationshipUtils.modifyAttributes(getConnectionId(), att);
		}

		// Marks all values and attributes stale so the next getter selects fresh data from the
		// server.
		refresh();
		return true;
	}

	public String getType() throws TVCException {
		return getString(TYPE);
	}
	
	public RelationshipInfo getRelationshipInfo() throws TVCException {
		// Loads the type first if it is stale, so this call may cause a select.
		return RelationshipInfo.getInstance( getType() );
	}

	public void setType(String type) {
		setValue(TYPE, type);
	}

	public String getFromId() throws TVCException {
		return getString(FROM_ID);
	}

	public DomainObject getFromObject() throws TVCException {
		return DomainObject.newInstance(getFromId());
	}

	public void setFromId(String fromId) {
		setValue(FROM_ID, fromId);
	}

	public String getToId() throws TVCException {
		return getString(TO_ID);
	}

	public DomainObject getToObject() throws TVCException {
		return DomainObject.newInstance(getToId());
	}

	public void setToId(String toId) {
		setValue(TO_ID, toId);
	}

	public void delete() throws TVCException {
		RelationshipUtils.delete(getConnectionId());
		refresh();
	}

	public String getAttributeValue(String name) throws TVCException {
		// Loads the whole attribute set first when this name or the set is stale; each typed
		// getter below follows the same pattern.
		checkAttribute(name);
		return attributes.getValue(name);
	}

	public Date getAttributeDateValue(String name) throws TVCException {
		checkAttribute(name);
		return attributes.getDateValue(name);
	}

	public Integer getAttributeIntegerValue(String name) throws TVCException {
		checkAttribute(name);
		return attributes.getIntegerValue(name);
	}

	public Double getAttributeDoubleValue(String name) throws TVCException {
		checkAttribute(name);
		return attributes.getDoubleValue(name);
	}

	public Boolean getAttributeBooleanValue(String name) throws TVCException {
		checkAttribute(name);
		return attributes.getBooleanValue(name);
	}

	public void setAttributeValue(String name, String value) {
		attributes.setValue(name, value);
	}

	public void setAttributeDateValue(String name, Date value) {
		attributes.setDateValue(name, value);
	}

	public void setAttributeIntegerValue(String name, Integer value) {
		attributes.setIntegerValue(name, value);
	}

	public void setAttributeDoubleValue(String name, Double value) {
		attributes.setDoubleValue(name, value);
	}

	public void setAttributeBooleanValue(String name, Boolean value) {
		attributes.setBooleanValue(name, value);
	}

	public Attributes getAttributes() throws TVCException {
		// Reloads before copying, so the copy holds current server values together with any local
		// edits.
		if (attributes.isStale()) {
			loadAttributes();
		}
		// Returns a copy, so changes made to it do not reach this connection until they are passed
		// back through setAttributes.
		return new Attributes(attributes);
	}

	public void setAttributes(Attributes attributes) {
		// Merges into the held set by name; attributes absent from the argument keep their current
		// values.
		this.attributes.importFrom(attributes);
	}

	private void checkAttribute(String name) throws TVCException {
		if (attributes.isStale(name)) {
			loadAttributes();
		}
	}

	private void loadAttributes() throws TVCException {
		// Selects only attribute values, separately from the select for the type and endpoints.
		attributes.load(doSelect(Attributes.SELECTS));
	}

	private String getString(int i) throws TVCException {
		return getValue(i).getValue();
	}

	private Value getValue(int i) throws TVCException {
		// If any one slot is missing or stale, all three slots are reloaded in a single select.
		if (values[i] == null || values[i].isStale()) {
			loadValues(doSelect(SELECTS));
		}
		return values[i];
	}

	private void loadValue(int i, String newValue) {
		// A null value is ignored; unlike loadValues, this method does not check isModified before
		// calling valueUpdated.
		if (newValue != null) {
			if (values[i] == null) {
				values[i] = new Value(newValue);
			} else {
				values[i].valueUpdated(newValue);
			}
		}
	}

	void loadValues(RelationshipWithSelect rws) throws TVCException {
		// Slot j receives the j-th select, so the order of SELECTS must match the index constants;
		// slots modified locally are kept.
		for (int j = 0; j < SELECTS.size(); j++) {
			String data = rws.getSelectData((String) SELECTS.get(j));
			if (values[j] == null) {
				values[j] = new Value(data);
			} else if (!values[j].isModified()) {
				values[j].valueUpdated(data);
			}
		}
	}

	void load(RelationshipWithSelect rws) throws TVCException {
		loadValues(rws);
		// Fills the type, endpoints and attributes from one select result, as used when the
		// factory receives a RelationshipWithSelect.
		attributes.load(rws);
	}

	private void setValue(int i, String newValue) {
		// Attribute setters store null as an empty string, but here a null value is rejected.
		if (newValue == null)
			throw new NullPointerException();
		
		if (values[i] == null) {
			values[i] = new Value();
		}
		values[i].setValue(newValue);
	}

	private RelationshipWithSelect doSelect(StringList sl) throws TVCException {
		// The debug message is built only when debug logging is enabled.
		if (logger.isDebugEnabled()) {
			logger.debug("Select [connectionId=" + getConnectionId() + ", selects=" + sl + "]");
		}
		RelationshipWithSelect rws = RelationshipUtils.select(getConnectionId(), sl);
		return rws;
	}

	// ------------------------------------------------------------
	// Domain callbacks
	// ------------------------------------------------------------

	static final StringList SELECTS = StringUtils.toStringList("type", "from.id", "to.id");
	static final StringList MINIMAL = StringUtils.toStringList("id", "from.id", "to.id");

	/**
	 * Indexes into values and positions in SELECTS; loadValues relies on these being 0, 1 and 2 in
	 * this order.
	 */
	private static final int TYPE = 0;
	private static final int FROM_ID = 1;
	private static final int TO_ID = 2;

	public void replaceFrom(DomainObject object) throws TVCException {
		// The server change comes first; the slot is then seeded with the new object's id, so
		// getFromId does not need to select again.
		connectionId = RelationshipUtils.modifyFrom(getConnectionId(), object.getObjectId());
		loadValue(FROM_ID, object.getObjectId());
	}

	public void replaceTo(DomainObject object) throws TVCException {
		connectionId = RelationshipUtils.modifyTo(getConnectionId(), object.getObjectId());
		loadValue(TO_ID, object.getObjectId());
	}

	public static Connection newInstance(String relationshipId) throws TVCException {
		return newInstance(relationshipId, null, null);
	}

	public static Connection newInstance(String relationshipId, String type) throws TVCException {
		return newInstance(relationshipId, type, null);
	}

	public static Connection newInstance(Relationship object) throws TVCException {
		// The relationship name is used as its id; if the name is blank and select data exists,
		// the "id" select is used instead, and with neither an exception is thrown.
		String id = object.getName();
		if (StringUtils.isOnlyWhitespaceOrEmpty(id)) {
			if (object instanceof RelationshipWithSelect) {
				id = ((RelationshipWithSelect) object).getSelectData("id");
			}
		}
		if (StringUtils.isOnlyWhitespaceOrEmpty(id)) {
			throw new TVCException("no id on object...");
		}

		// The same fallback applies to the type, so a known type avoids the extra server lookup in
		// the private factory.
		String type = object.getTypeName();
		if (StringUtils.isOnlyWhitespaceOrEmpty(type)) {
			if (object instanceof RelationshipWithSelect) {
				type = ((RelationshipWithSelect) object).getSelectData("type");
			}
		}
		Connection c = newInstance(id, type, null);
		if (object instanceof RelationshipWithSelect) {
			c.load((RelationshipWithSelect) object);
		}
		return c;
	}

	private static Connection newInstance(String id, String type, Class<? extends Connection> domainType)
			throws TVCException {
		if (domainType != null) {
			// Rejects a class that is not a Connection subtype.
			if (!Connection.class.isAssignableFrom(domainType)) {
				throw new IllegalArgumentException(domainType.getName());
			}
		}
		if (domainType == null) {
			if (StringUtils.isOnlyWhitespaceOrEmpty(type)) {
				// A failed type lookup is logged at debug level and ignored, which leaves a plain
				// Connection as the result.
				try {
					type = RelationshipUtils.select(id, "type");
				} catch (TVCException e) {
					logger.debug("Error getting object type: " + id);
				}
			}

			// Only a non-blank type is looked up; when Mappings returns null for it, the default
			// class below applies.
			if (!StringUtils.isOnlyWhitespaceOrEmpty(type)) {
				// Try mappings
				domainType = Mappings.getInstance().getMapping(RelationshipInfo.getInstance(type));
			}
		}

		if (domainType == null) {
			domainType = Connection.class;
		}

		Connection object = null;
		if (domainType != Connection.class) {
			try {

				// getConstructor finds only public constructors, so a mapped subclass needs a
				// public constructor that takes the id string.
				Constructor<? extends Connection> constr = domainType.getConstructor(new Class[] { String.class });
				if (!constr.isAccessible()) {
					constr.setAccessible(true);
				}
				object = constr.newInstance(new Object[] { id });
				// The resolved type is seeded so that getType on the subclass does not need a
				// select.
				object.loadValue(TYPE, type);

			} catch (SecurityException e) {
				logger.fatal("Failed to create instance of: " + domainType.getName(), e);
				throw new TVCException(e);
			} catch (NoSuchMethodException e) {
				logger.fatal("Failed to create instance of: " + domainType.getName(), e);
				throw new TVCException(e);
			} catch (IllegalArgumentException e) {
				logger.fatal("Failed to create instance of: " + domainType.getName(), e);
				throw new TVCException(e);
			} catch (InstantiationException e) {
				logger.fatal("Failed to create instance of: " + domainType.getName(), e);
				throw new TVCException(e);
			} catch (IllegalAccessException e) {
				logger.fatal("Failed to create instance of: " + domainType.getName(), e);
				throw new TVCException(e);
			} catch (InvocationTargetException e) {
				// The exception thrown inside the constructor is logged as the cause, while the
				// wrapper is passed on to TVCException.
				logger.fatal("Failed to create instance of: " + domainType.getName(), e.getTargetException());
				throw new TVCException(e);
			}
		}

		// Reached for the default class; the plain Connection gets no type seeded, so its first
		// getType call selects the type.
		if (object == null) {
			object = new Connection(id);
		}
		return object;
	}
}
