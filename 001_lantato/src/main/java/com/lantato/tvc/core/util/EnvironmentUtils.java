/*
 * Decides whether expandable nodes are evaluated: a present environment entry wins, otherwise a
 * system property applies, defaulting to false.
 */
package com.lantato.tvc.core.util;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.env.Environment;

public class EnvironmentUtils {
	public static boolean isEvaluateExpandableNodes(Environment e) {
		Object o = e.get("evaluateExpandableNodes");
		return o != null && e.getBoolean("evaluateExpandableNodes", false) 
				|| o == null && TVCSystem.getInstance().getBooleanProperty("tvc.core.structure.evaluate.expandable.node", false);
	}
}
