/*
 * Holds one LDAP user entry. The DN is fixed by the constructor, and the name and e-mail fields
 * are filled in afterwards through setters. Each of those fields stays null until its setter is
 * called.
 */
package com.lantato.tvc.core.gui.login.ldap;

/**
 * The user entry found in LDAP: its DN and the user information read from its attributes.
 */
public class LDAPUser {

	private final String dn;
	private String userName;
	private String fullName;
	private String lastName;
	private String firstName;
	private String email;

	public LDAPUser(final String dn) {
		this.dn = dn;
	}

	public String getDn() {
		return dn;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(final String fullName) {
		this.fullName = fullName;
	}

	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	public void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		// Every field is printed, including first and last name. A field not yet set appears as
		// the text null, because string concatenation renders a null reference that way.
		return "LDAPUser [dn=" + dn + ", userName=" + userName + ", fullName=" + fullName + ", lastName=" + lastName
				+ ", firstName=" + firstName + ", email=" + email + "]";
	}
}
