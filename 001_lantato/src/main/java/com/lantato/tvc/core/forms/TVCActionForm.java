/*
 * Empty subclass of ActionForm whose only member fixes the serialization version.
 */
package com.lantato.tvc.core.forms;

import com.lantato.tvc.struts.action.ActionForm;

public class TVCActionForm extends ActionForm {
	private static final long serialVersionUID = 1L;
}
