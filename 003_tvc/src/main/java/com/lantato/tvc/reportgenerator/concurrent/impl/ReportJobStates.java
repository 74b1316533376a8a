/*
 * Holds the four state names of the Job policy, read once through privileged MQL and kept in a
 * lazily created singleton. QueuePoller uses the waiting state to filter the jobs it polls.
 */
package com.lantato.tvc.reportgenerator.concurrent.impl;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.util.StringUtils;

public class ReportJobStates {

  private static volatile ReportJobStates instance;

  private final String[] stateNames;

  /**
   * Double-checked locking on a volatile field, so createInstance runs at most once even when
   * several threads call this together.
   */
  public static ReportJobStates getInstance() {
    if (instance == null) {
      synchronized (ReportJobStates.class) {
        if (instance == null) {
          instance = createInstance();
        }
      }
    }
    return instance;
  }

  /**
   * The policy's states are dumped separated by "|". Any exception, or a count other than four,
   * falls back to the built-in names.
   */
  private static ReportJobStates createInstance() {
    String[] names = null;
    try {
      names = StringUtils.split(MQLUtils.doPrivilegedMQL( //
          "escape pri policy \"" + MQLUtils.escapeString(SchemaConstants.policy_Job.get()) + "\" select state.name dump |" //
      ), "|");
    }
    catch (Exception ignore) {}
    // fall back to the default state names if the policy couldn't be read
    if (names == null || names.length != 4) {
      names = new String[] {"Created", "Waiting", "In Work", "Done"};
    }
    return new ReportJobStates(names);
  }

  private ReportJobStates(String[] stateNames) {
    this.stateNames = stateNames;
  }

  public String getCreatedState() {
    return stateNames[0];
  }

  public String getWaitingState() {
    return stateNames[1];
  }

  public String getInWorkState() {
    return stateNames[2];
  }

  public String getDoneState() {
    return stateNames[3];
  }

  public int getStateIndex(final String state) {
    return StringUtils.indexOf(stateNames, state);
  }
}
