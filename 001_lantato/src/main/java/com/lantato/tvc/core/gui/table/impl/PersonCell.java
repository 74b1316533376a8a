package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.types.Person;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.util.StringUtils;

/**
 * A cell with user name values.
 */
public class PersonCell extends StringCell {

    /**
     * Resolved once, when the class loads, and shared by every person value.
     */
    private static final String PERSON_OBJECT_TYPE = Person.getPersonObjectTypeName();

    /**
     * Creates a person cell without updater.
     */
    public PersonCell(Column column) {
        super(column);
    }

    /**
     * Creates a person cell.
     */
    public PersonCell(Column column, Updater updater) {
        super(column, updater);
    }

    /**
     * Creates a person value. The supplied value shall be a username. The full name
     * of the person shall be fetched from the server. The same function applies for
     * objectId.
     */
    @Override
    public CellValue addValue(String userName) {
        return addValue(userName, null, null, null, null, null);
    }

    /**
     * Creates a person value. The username is given in value.
     */
    @Override
    public CellValue addValue(String userName, String fullName, String relationshipId, String objectId, String objectType) {
        return addValue(userName, fullName, null, relationshipId, objectId, objectType);
    }

    /**
     * Creates a person value. The username is given in value.
     */
    public CellValue addValue(String userName, String fullName, String email, String relationshipId, String objectId,
            String objectType) {

        String personObjectId = null;
        // Blank user names skip both lookups and leave the person object id null.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(userName)) {
            try {
                if (PersonInfo.exists(userName)) {
                    // The person is looked up only when a full name or email is missing; values
                    // passed in by the caller are never overwritten.
                    if ((fullName == null) || (email == null)) {
                        PersonInfo person = PersonInfo.getInstance(userName);

                        if (fullName == null) {
                            fullName = person.getFullname();
                        }

                        if (email == null) {
                            email = person.getEmail();
                        }
                    }
                }
            } catch (TVCException e) {
                // do nothing. Invalid users does not have full names.
            }
            // The person object id is resolved on its own, so it can be set even when the name
            // lookup above failed.
            try {
                personObjectId = Person.getPersonObjectID(userName);
            } catch (TVCException e) {
                // do nothing
            }
        }

        return add(new PersonCellValue(personObjectId, userName, fullName, email, relationshipId, objectId, objectType));
    }

    /**
     * A CellValue with a username.
     */
    public class PersonCellValue extends StringCellValue {

        private final String personObjectId;
        private final String email;

        protected PersonCellValue(String personObjectId, String userName, String fullName, String email, String relationshipId,
                String objectId, String objectType) {

            super(userName, fullName, relationshipId, objectId, objectType);

            this.personObjectId = personObjectId;
            this.email = email;
        }

        public String getName() {
            return getValue();
        }

        /**
         * The full name is stored as the display value, so the cell shows it instead of the user
         * name.
         */
        public String getFullName() {
            return getDisplayValue();
        }

        public String getEmail() {
            return email;
        }

        public String getPersonObjectID() {
            return personObjectId;
        }

        public String getPersonObjectType() {
            return PERSON_OBJECT_TYPE;
        }
    }
}
