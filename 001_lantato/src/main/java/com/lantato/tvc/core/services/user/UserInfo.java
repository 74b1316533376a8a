/*
 * Carries the logged-in user's name, e-mail, assignments and administrator flag, set once in the
 * constructor and only read afterwards.
 */
package com.lantato.tvc.core.services.user;

import java.util.List;

/**
 * The user that logged in, as returned to the client by {@link UserService#login}.
 */
public class UserInfo {

  private final String fullName;
  private final String email;
  private final List<String> assignments;
  private final boolean administrator;

  public UserInfo(String fullName, String email, List<String> assignments, boolean administrator) {
    this.fullName = fullName;
    this.email = email;
    // The list is kept as given and the getter returns that same list, so the caller and this
    // object share it.
    this.assignments = assignments;
    this.administrator = administrator;
  }

  public String getFullName() {
    return fullName;
  }

  public String getEmail() {
    return email;
  }

  public List<String> getAssignments() {
    return assignments;
  }

  public boolean isAdministrator() {
    return administrator;
  }
}
