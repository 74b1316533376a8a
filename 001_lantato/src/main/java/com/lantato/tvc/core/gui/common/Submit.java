package com.lantato.tvc.core.gui.common;

/**
 * A link that can submit the current form, optionally with object IDs and a confirmation prompt.
 */
public interface Submit extends Hyperlink
{
    /**
     * Returns wether the form with this link should be submitted or not.
     *
     * @return <code>true</code> if the form should be submitted,
     * <code>false</code> otherwise
     */
    boolean getSubmitForm();

    /**
     * @return boolean
     */
    boolean getSubmitOID();


    /**
     * @return boolean
     */
    boolean getSubmitParentOID();

    /**
     * @return The row select type.
     */
    RowSelectType getRowSelectType();

    /**
     * @return String
     */
    String getConfirmMessage();
}
