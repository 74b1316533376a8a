/*
 * Chooses how a column's raw values become localized display text. findLocalizer returns null when
 * the column has no settings, localization is off system-wide or the settings do not ask for
 * translation; otherwise it picks a localizer from the settings' admin type, then, if that gives
 * nothing, from the column expression. The fixed localizers are shared singletons that look up
 * localized admin names through AEFUtils with the column locale. A symbolic attribute admin type
 * in strict mode instead gets a new AEFRangeLocalizer bound to the resolved attribute name.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.commons.lang.ObjectUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;

/**
 * Helper class that identifies which localizer to use for a specific column
 */
public class ColumnLocalizationHelper {

	/**
	 * Determines from the system properties if table values are localized
	 */
	private static final boolean ENABLE_LOCALIZATION = TVCSystem.getInstance().getBooleanProperty("tvc.core.db.table.enableLocalization", TVCSystemProperties.ENABLE_TABLE_LOCALIZATION_DEFAULT);

	/**
	 * Determines from the system properties if symbolic attribute admin types are resolved to a dedicated range localizer
	 */
	private static final boolean STRICT_LOCALIZATION = TVCSystem.getInstance().getBooleanProperty("tvc.core.db.table.strictLocalization", TVCSystemProperties.STRICT_TABLE_LOCALIZATION_DEFAULT);

	private static final Logger logger = Logger.getLogger(ColumnLocalizationHelper.class);

	public static Column.Localizer findLocalizer(Column column) {
		ColumnSettings settings = column.getSettings();
		if (settings == null) {
			return null;
		}
		// Both property flags are static final, read once when the class loads, so later property
		// changes take effect only after a restart.
		if (!ENABLE_LOCALIZATION) {
			return null;
		}
		if (!settings.getTranslate()) {
			return null;
		}

		// Try to decide from settings if present
		String adminType = settings.getAdminType();
		if (!StringUtils.isOnlyWhitespaceOrEmpty(adminType)) {
			// Admin type names match case-sensitively, unlike the expression check below, which
			// lowercases first.
			if (adminType.equals("Type")) {
				return AEF_TYPE;
			} else if (adminType.equals("Relationship")) {
				return AEF_RELATIONSHIP;
			} else if (adminType.equals("Role")) {
				return AEF_ROLE;
			} else if (adminType.equals("Policy")) {
				return AEF_POLICY;
			} else if (adminType.equals("State")) {
				return AEF_STATE;
			} else if (adminType.equals("Vault")) {
				return AEF_VAULT;
			} else if (adminType.startsWith("attribute_")) {
				if (STRICT_LOCALIZATION ) {
					// Resolve the symbolic attribute name
					try {
						String att = Naming.resolve(adminType);
						if (att != null) {
							return new AEFRangeLocalizer(att);
						} else {	
							logger.warn("Unknown attribute: " + null);
						}
					} catch (TVCException e) {
						logger.error("Failed to resolve symbolical name: " + adminType, e);
					}
				}
				return CELL_RANGE;
			} else {
				// An unrecognized admin type does not end the search; control falls through to the
				// expression rules.
				logger.warn("Unknown Admin Type: " + adminType);
			}
		}

		// Try to determine from expression
		String expr = column.getExpression();
		if ( expr != null ) {
			// Attribute expressions get CELL_RANGE whether or not the column uses business
			// objects.
			if ( column.isAttributeExpression() ) {
				return CELL_RANGE;
			} else {
				// Lowercased and trimmed, so " Current " becomes "current" and maps to AEF_STATE
				// for a business-object column.
				expr = expr.toLowerCase().trim();
				if ( column.usesBusinessObject() ) {
					if ( "type".equals( expr ) ) {
						return AEF_TYPE;
					} else if ( "vault".equals( expr ) ) {
						return AEF_VAULT;
					}else if ( "current".equals( expr ) ) {
						return AEF_STATE;
					} else if ( "policy".equals( expr ) ) {
						return AEF_POLICY;
					}
				} else {
					// For a column not using business objects only type is mapped, to relationship
					// names; any other expression returns null.
					if ( "type".equals( expr ) ) {
						return AEF_RELATIONSHIP;
					}
				}
			}
		}
		return null;
	}

	private static final Column.Localizer 	AEF_TYPE 			= new Column.Localizer() {
		public String localize(Cell cell, String value) {
			return AEFUtils.getLocalizedTypeName(value, cell.getColumn().getLocale());
		}
	};	
	private static final Column.Localizer 	AEF_VAULT 			= new Column.Localizer() {
		public String localize(Cell cell, String value) {
			return AEFUtils.getLocalizedVaultName(value, cell.getColumn().getLocale());
		}
	};
	private static final Column.Localizer 	AEF_RELATIONSHIP 	= new Column.Localizer() {
		public String localize(Cell cell, String value) {
			return AEFUtils.getLocalizedRelationshipName(value, cell.getColumn().getLocale());
		}
	};
	private static final Column.Localizer 	AEF_POLICY 			= new Column.Localizer() {
		public String localize(Cell cell, String value) {
			return AEFUtils.getLocalizedPolicyName(value, cell.getColumn().getLocale());
		}
	};	
	private static final Column.Localizer 	AEF_ROLE 			= new Column.Localizer() {
		public String localize(Cell cell, String value) {
			return AEFUtils.getLocalizedRoleName(value, cell.getColumn().getLocale());
		}
	};
	private static final Column.Localizer 	AEF_STATE 			= new Column.Localizer() {
		public String localize(Cell cell, String value) {
			// The cell must be attached to a row, since state names are localized within the row's
			// object policy.
			return AEFUtils.getLocalizedStateName(cell.getRow().getObjectPolicy(), value, cell.getColumn().getLocale());
		}
	};
	// Uses the cell's range values; falls back to the AEF range name when the cell has none.
	private static final Column.Localizer CELL_RANGE = new Column.Localizer() {
		public String localize(Cell cell, String value) {
			Iterator<RangeValue> i = cell.getRangeValues();
			if (!i.hasNext() ) {
				return AEFUtils.getLocalizedRangeName(cell.getColumn().getAttribute(), value, cell.getColumn().getLocale()); 
			} else {
				// The first range whose getValue equals the raw value supplies the label, and an
				// unmatched value comes back unchanged: ranges [("A","Alpha")] give "Alpha" for
				// "A" and "B" for "B".
				while (i.hasNext()) {
					RangeValue range = i.next();
					if (ObjectUtils.equals(range.getValue(), value)) {
						return range.getDisplayValue();
					}
				}
				return value;
			}
		}
	};

	/**
	 * Bound to an attribute resolved from a symbolic name, so it ignores the column's own
	 * attribute and takes only the locale from the cell's column.
	 */
	private static class AEFRangeLocalizer implements Column.Localizer {

		private final String attribute;

		public AEFRangeLocalizer(String attribute) {
			this.attribute = attribute;
		}

		public String localize(Cell cell, String value) {
			return AEFUtils.getLocalizedRangeName(attribute, value, cell.getColumn().getLocale());
		}
	}


}
