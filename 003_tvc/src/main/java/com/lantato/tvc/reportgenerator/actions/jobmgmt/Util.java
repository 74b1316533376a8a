/*
 * Maps a job state to its localized label by appending the enum constant's name to a fixed
 * message-key prefix.
 */
package com.lantato.tvc.reportgenerator.actions.jobmgmt;

import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.reportgenerator.console.JobInfo;

import java.util.Locale;

abstract class Util {

   private Util() {
   }

   static String toString(final JobInfo.JobState state, final Locale locale) {
      return MessageUtils.getMessage(locale, "tvc.reportgenerator.jobctrl.label.state." + state.name());
   }

}
