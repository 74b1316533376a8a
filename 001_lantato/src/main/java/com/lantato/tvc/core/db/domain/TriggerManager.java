package com.lantato.tvc.core.db.domain;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Map;

import matrix.db.Context;

/**
 * Utility class to handle and evaluate trigger methods defined in {@link DomainObject}.
 * 
 */
public class TriggerManager {
		
	/**
	 * Evaluates trigger methods from inside {@link DomainObject}.
	 * 
	 * @return The returned value is defined depending on the trigger invocation
	 * type or event. It is similar to how normal MQL triggers works.
	 */
	public static int perform(final Context context, final String[] args) throws Exception {
		// The trigger body runs through TVCSystem.execFromJPO as a TxAction, and its Integer
		// result is unboxed as the trigger's return value.
		return TVCSystem.execFromJPO(context, new TxAction<Integer>() {
			
			@Override
			public Integer run() throws Exception {
										
				// Reads the trigger environment from "list env" and parses it as one key=value
				// pair per line.
				Map<String, String> env = StringUtils.parseArgs(MQLUtils.mql("list env"), '=', '\n', true, false);
				
				String objectId = StringUtils.nullIfEmpty(env.get("OBJECTID"));
				String relId = StringUtils.nullIfEmpty(env.get("RELID"));
				String id = StringUtils.nullIfEmpty(env.get("ID"));
				String idType = StringUtils.nullIfEmpty(env.get("IDTYPE"));
				// When OBJECTID and RELID are both empty, the generic ID and IDTYPE pair is used
				// instead: IDTYPE "connection" (any case) sets relId, and any other IDTYPE sets
				// objectId.
				if(objectId == null && relId == null && id != null && idType != null) {
					if("connection".equalsIgnoreCase(idType)) {
						relId = id;
						
					} else {
						objectId = id;
						
					}
				}
				
				// An object id takes precedence, so a relationship id is only used when no object
				// id is present.
				if(objectId != null) {
					DomainObject dom = DomainObject.newInstance(objectId);
					// TriggerType.parse throws on a missing or unknown INVOCATION; an unknown
					// EVENT becomes TriggerEvent.UNKNOWN instead.
					return dom.onTrigger(new TriggerContext(TriggerEvent.parse(env.get("EVENT")), 
							TriggerType.parse(env.get("INVOCATION")), env, args));
				}
				
				if(relId != null) {
					Connection c = Connection.newInstance(relId, env.get("RELTYPE"));
					return c.onTrigger(new TriggerContext(TriggerEvent.parse(env.get("EVENT")), 
							TriggerType.parse(env.get("INVOCATION")), env, args));
				}
				
				// Returns 0 when the environment names neither an object nor a connection.
				return 0;
			}
		}).intValue();
	}
}
