/*
 * Collects, for one person, every role and group they hold, including all parent roles and parent
 * groups, and answers whether a given user name is among them. newInstance reads the person's
 * direct assignments and sorts each into the role or group set. It then adds that entry's
 * ancestors from UserUtils and freezes both sets into arrays. isAssigned compares names exactly,
 * against the plain or symbolic name. isAssignedMatch uses StringUtils.match instead, trying the
 * person first, then the roles, then the groups.
 */
package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.db.model.UserInfo;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.util.AdminObjectName;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Assignments {

	public static Assignments getInstance() throws TVCException {
		// Uses the user of the current local transaction context.
		return getInstance(TxManager.getLocalTxContext().getUser());
	}

	/**
	 * No caching: each call reads the assignments and parent hierarchy again.
	 */
	public static Assignments getInstance(String person) throws TVCException {
		return newInstance(person);
	}

	private static Assignments newInstance(String person) throws TVCException {
		// Sets drop duplicates when a role or group is reached both directly and as another
		// entry's parent.
		Set<AdminObjectName> roles = new HashSet<AdminObjectName>();
		Set<AdminObjectName> groups = new HashSet<AdminObjectName>();
		PersonInfo pi = PersonInfo.getInstance(person);
		// A person with no PersonInfo still gets an instance, with the person's name and empty
		// role and group arrays.
		if (pi != null) {
			Iterator<String> itr = pi.getAssignments().iterator();
			while (itr.hasNext()) {
				UserInfo u = UserInfo.getInstance(itr.next());
				// An assignment that is neither a group nor a role adds nothing.
				if (u.isGroup()) {
					groups.add(AdminObjectName.getGroupName(u.getName()));
					Iterator<String> parents = UserUtils.getAllParentGroups(u.getName()).iterator();
					while (parents.hasNext()) {
						groups.add(AdminObjectName.getGroupName(parents.next()));
					}
				} else if (u.isRole()) {
					roles.add(AdminObjectName.getRoleName(u.getName()));
					Iterator<String> parents = UserUtils.getAllParentRoles(u.getName()).iterator();
					while (parents.hasNext()) {
						roles.add(AdminObjectName.getRoleName(parents.next()));
					}
				}
			}
		}
		return new Assignments(AdminObjectName.getPersonName(person), toArray(roles), toArray(groups));
	}

	private static AdminObjectName[] toArray(Collection<AdminObjectName> c) {
		// Empty results share one zero-length array. The getters return the stored arrays
		// themselves, not copies.
		if (c == null || c.isEmpty()) {
			return EMPTY;
		}
		return (AdminObjectName[]) c.toArray(new AdminObjectName[c.size()]);
	}

	private static final AdminObjectName[] EMPTY = new AdminObjectName[0];

	private final AdminObjectName person;
	private final AdminObjectName[] roles;
	private final AdminObjectName[] groups;

	private Assignments(
			AdminObjectName person,
			AdminObjectName[] roles,
			AdminObjectName[] groups)
	{
		this.person = person;
		this.roles = roles;
		this.groups = groups;
	}

	public AdminObjectName getPerson() {
		return person;
	}

	public AdminObjectName[] getRoles() {
		return roles;
	}

	public AdminObjectName[] getGroups() {
		return groups;
	}

	/**
	 * Returns true on the first exact hit among the person, roles and groups. A null user returns
	 * false.
	 */
	public boolean isAssigned(String user) {
		if (user == null) {
			return false;
		}
		if (isEqual(user, person)) {
			return true;
		}
		for (AdminObjectName role : roles) {
			if (isEqual(user, role)) {
				return true;
			}
		}
		for (AdminObjectName group : groups) {
			if (isEqual(user, group)) {
				return true;
			}
		}
		return false;
	}

	public boolean isAssignedMatch(String user) {
		if (user == null) {
			return false;
		}
		if (isMatch(user, person)) {
			return true;
		}
		for (AdminObjectName role : roles) {
			if (isMatch(user, role)) {
				return true;
			}
		}
		for (AdminObjectName group : groups) {
			if (isMatch(user, group)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The symbolic name is compared without a presence check. If it is null, equals simply returns
	 * false.
	 */
	private boolean isEqual(String user, AdminObjectName name) {
		if (user == null || name == null) {
			return false;
		} else if (
				user.equals(name.getName()) ||
				user.equals(name.getSymbolicName()))
		{
			return true;
		}
		return false;
	}

	/**
	 * The user is passed as the second argument to StringUtils.match. The symbolic name is tried
	 * only when hasSymbolicName reports one.
	 */
	private boolean isMatch(String user, AdminObjectName name) {
		if (user == null || name == null) {
			return false;
		}
		if (StringUtils.match(name.getName(), user)) {
			return true;
		}
		if (name.hasSymbolicName() &&
				StringUtils.match(name.getSymbolicName(), user))
		{
			return true;
		}
		return false;
	}

	/**
	 * Lists the person and comma-separated roles and groups for toString, for example "person=x,
	 * roles={a,b}, groups={}".
	 */
	protected String paramString() {
		StringBuilder sb = new StringBuilder()
			.append("person=").append(person)
			.append(", roles={");
			for (int i = 0; i < roles.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(roles[i]);
			}
			sb.append("}, groups={");
			for (int i = 0; i < groups.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(groups[i]);
			}
			sb.append("}");
		return sb.toString();
	}

	@Override
	public String toString() {
		return getClass().getName() + " [" + paramString() + "]";
	}

}
