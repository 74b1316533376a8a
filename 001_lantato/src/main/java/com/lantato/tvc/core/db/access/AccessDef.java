/*
 * Holds an item's access restrictions (a list of users, groups or roles, access masks, an
 * expression and a program) and exposes them through AccessControllable. An instance is filled by
 * the add and set methods, or by initialize, which routes each known XML child element to those
 * same methods. After setReadOnly, every mutator and initialize throw IllegalStateException. The
 * copy constructor, used by clone, copies the lists and the program, so the copy can change apart
 * from its source; readOnly is not copied, so the copy starts writable.
 */
package com.lantato.tvc.core.db.access;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.UserUtils;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.stax.XMLException;
import com.lantato.tvc.core.xml.stax.XMLReadable;
import com.lantato.tvc.core.xml.stax.XMLReader;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccessDef implements AccessControllable, XMLReadable, Cloneable {

	private static final Logger logger = Logger.getLogger(AccessDef.class);

	private List<String> users;

	private List<String> accessMasks;

	private String accessExpression;

	private JPOName accessProgram;

	private boolean readOnly;

	public AccessDef() {
	}

	public AccessDef(AccessDef from) {
		if (from.users != null) {
			users = new ArrayList<>(from.users);
		}
		if (from.accessMasks != null) {
			accessMasks = new ArrayList<>(from.accessMasks);
		}
		this.accessExpression = from.accessExpression;
		if (from.accessProgram != null) {
			this.accessProgram = new JPOName(from.accessProgram);
		}
	}

	@Override
	protected Object clone() {
		return new AccessDef(this);
	}

	public void addRole(String role) throws TVCException {
		addUser(role);
	}

	public void addGroup(String group) throws TVCException {
		addUser(group);
	}

	public void addPerson(String person) throws TVCException {
		addUser(person);
	}

	/**
	 * The name is resolved through Naming, falling back to the name itself, and is kept only if
	 * UserUtils recognises it as a group, role or person; otherwise a warning is logged and
	 * nothing is added. The public add methods all end here, so the kind they name is not
	 * enforced, and duplicates are not checked.
	 */
	private void addUser(String user) throws TVCException {

		ensureWriteable();

		if (users == null) {
			users = new ArrayList<String>();
		}

		String realName = Naming.getInstance().getRealName(user, user);

		if (UserUtils.isGroup(realName)) {
			users.add(realName);
		} else if (UserUtils.isRole(realName)) {
			users.add(realName);
		} else if (UserUtils.isPerson(realName)) {
			users.add(realName);
		} else {
			logger.warn("Unknown user: " + realName);
		}

	}

	/**
	 * Masks accumulate across calls, and a comma-separated value adds several entries; for
	 * example, "read,modify" adds two masks.
	 */
	public void addAcessMask(String accessMask) {

		ensureWriteable();

		if (accessMasks == null) {
			accessMasks = new ArrayList<String>();
		}

		accessMasks.addAll(StringUtils.splitToList(accessMask, ","));

	}

	/**
	 * Blank input clears the expression; any other text is stored after macro parsing, replacing
	 * any earlier value.
	 */
	public void setAccessExpression(String expression) {
		ensureWriteable();
		if (StringUtils.isOnlyWhitespaceOrEmpty(expression)) {
			accessExpression = null;
		} else {
			accessExpression = SelectExpressionMacroResolver.parse(expression);
		}
	}

	/**
	 * A blank program name clears the program whatever methodName is.
	 */
	public void setAccessProgram(String programName, String methodName) {
		ensureWriteable();
		if (StringUtils.isOnlyWhitespaceOrEmpty(programName)) {
			accessProgram = null;
		} else {
			accessProgram = new JPOName(programName, methodName);
		}
	}

	public void setReadOnly() {
		this.readOnly = true;
	}

	private void ensureWriteable() {
		if (this.readOnly) {
			throw new IllegalStateException("Instance is readonly");
		}
	}

	@Override
	public List<String> getAccessControlList() {
		return users;
	}

	@Override
	public String getAccessExpression() {
		return accessExpression;
	}

	@Override
	public String[] getAccessMask() {
		// Returns null rather than an empty array when no mask was added; AccessController treats
		// both as having no mask restriction.
		return accessMasks != null ? StringUtils.toStringArray(accessMasks) : null;
	}

	@Override
	public JPOName getAccessProgram() {
		return accessProgram;
	}

	/**
	 * A blank expression counts as unset here.
	 */
	public boolean isEmpty() {
		return CollectionUtils.isEmpty(users) && CollectionUtils.isEmpty(accessMasks)
				&& StringUtils.isOnlyWhitespaceOrEmpty(accessExpression) && accessProgram == null;
	}

	@Override
	public String toString() {
		return "AccessDef [users=" + users + ", accessMasks=" + accessMasks + ", accessExpression=" + accessExpression
				+ ", accessProgram=" + accessProgram + ", readOnly=" + readOnly + "]";
	}

	@Override
	public void initialize(XMLReader reader) throws XMLException {

		ensureWriteable();

		try {

			// Each child element is dispatched by its local name, then skipToEndElement moves past
			// the rest of that element before the next tag is read.
			while (reader.nextTag()) {

				switch (reader.getLocalName()) {

				case "Program":

					Map<String, String> attributes = reader.getAttributes();

					String programName = attributes.get("name");
					String methodName = attributes.get("method");

					this.setAccessProgram(programName, methodName);

					break;

				case "Role":
					this.addRole(reader.getElementText());
					break;

				case "Group":
					this.addGroup(reader.getElementText());
					break;

				case "User":
				case "Person": // Alias of "User"
					this.addPerson(reader.getElementText());
					break;

				case "Mask":
					this.addAcessMask(reader.getElementText());
					break;

				case "Expression":
					this.setAccessExpression(reader.getElementText());
					break;

				default:
					reader.badElement();
					break;

				}

				reader.skipToEndElement();

			}

		} catch (TVCException e) {
			// A TVCException from resolving a user is rethrown as an XMLException; the
			// IllegalStateException for a read-only instance passes through unwrapped.
			throw new XMLException(e);
		}
	}

}
