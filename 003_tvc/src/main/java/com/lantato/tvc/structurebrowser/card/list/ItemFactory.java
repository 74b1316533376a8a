package com.lantato.tvc.structurebrowser.card.list;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.structurebrowser.card.list.config.ListConfig;

import java.util.List;
import java.util.Locale;

/**
 * Creates the items of a list page.
 */
public abstract class ItemFactory {

	/**
	 * Adds one item per object to items.
	 * 
	 * @param items the list to add to
	 * @param oids the ids of the objects
	 * @param config the list configuration
	 * @param showTypeIcon whether the items show the icon of the object type
	 * @param actions the actions each item offers
	 * @param locale the locale of the texts
	 */
	public abstract void createObjectItems(List<Item> items,
										   String[] oids,
										   ListConfig config,
										   boolean showTypeIcon,
										   ItemAction[] actions,
										   Locale locale) throws TVCException;
}
