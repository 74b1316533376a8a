/*
 * Enumerates the events a trigger can fire on, each paired with a text name, and maps incoming
 * event text to a constant.
 */
package com.lantato.tvc.core.db.domain;

public enum TriggerEvent {
	ADDINTERFACE("addinterface"),
	APPROVE("approve"),
	CHANGEVAULT("changevault"),
	CHANGENAME("changename"),
	CHANGEOWNER("changeowner"),
	CHANGEPOLICY("changepolicy"),
	CHANGETYPE("changetype"),
	CHECKIN("checkin"),
	CHECKOUT("checkout"),
	CONNECT("connect"),
	COPY("copy"),
	CREATE("create"),
	GRANT("grant"),
	DELETE("delete"),
	DEMOTE("demote"),
	DISABLE("disable"),
	DISCONNECT("disconnect"),
	ENABLE("enable"),
	FREEZE("freeze"),
	IGNORE("ignore"),
	LOCK("lock"),
	MODIFY("modify"),
	MODIFYATTRIBUTE("modifyattribute"),
	MODIFYDESCRIPTION("modifydescription"),
	MODIFYTO("modifyto"),
	MODIFYFROM("modifyfrom"),
	OVERRIDE("override"),
	PROMOTE("promote"),
	REJECT("reject"),
	REMOVEFILE("removefile"),
	REMOVEINTERFACE("removeinterface"),
	REVISION("revision"),
	REVOKE("revoke"),
	SCHEDULE("schedule"),
	THAW("thaw"),
	TRANSACTION("transaction"),
	UNLOCK("unlock"),
	UNSIGN("unsign"),
	UNKNOWN("_unknown_");
	
	/**
	 * Matches name() apart from case for every constant except UNKNOWN, whose text is _unknown_.
	 */
	private final String name;
	
	private TriggerEvent(String name) {
		this.name = name;
	}
	
	/**
	 * Compares case-insensitively, so "Checkin" yields CHECKIN; null or unmatched text returns
	 * UNKNOWN instead of throwing.
	 */
	public static TriggerEvent parse(String s) {
		for(TriggerEvent event : values()) {
			if(event.name.equalsIgnoreCase(s)) {
				return event;
			}
		}
		return UNKNOWN;
	}
}
