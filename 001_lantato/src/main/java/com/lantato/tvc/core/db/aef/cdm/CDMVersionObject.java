/*
 * Holds one revision of a version object that belongs to a CDMObject, the main document. The
 * identity fields are fixed at construction, while cdmObject is set by package code and must be
 * assigned before most methods run, since they dereference it. delete drops this revision and
 * moves the previous one, with its files, back onto the main object. createNewVersion revises the
 * latest revision and then tells the CDMObject about the new active and latest versions.
 * getRevisions loads the sibling revisions once and gives each the same CDMObject.
 */
package com.lantato.tvc.core.db.aef.cdm;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.File;
import matrix.util.StringList;

public class CDMVersionObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(CDMVersionObject.class);

    // Mandatory.

    private final String objectId;

    private final String revision;

    private final String title;

    private final String checkinReason;

    private final String originator;

    // Lazy-loaded.
    private CDMVersionObject[] revisions;

    /**
     * Package-private and not final. Used without a null check by isLatestVersion,
     * isActiveVersion, delete, createNewVersion and paramString.
     */
    CDMObject cdmObject;

    /**
     * Leaves cdmObject null; the creating code in this package assigns it.
     */
    CDMVersionObject(String objectId, String revision, String title, String checkinReason,
            String originator) {
        super();
        this.objectId = objectId;
        this.revision = revision;
        this.title = title;
        this.checkinReason = checkinReason;
        this.originator = originator;
    }

    public boolean isLatestVersion() {
        return cdmObject.isLatestVersion(this);
    }

    public boolean isActiveVersion() {
        return cdmObject.isActiveVersion(this);
    }

    public CDMObject getCDMObject() {
        return cdmObject;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getOriginator() {
        return originator;
    }

    public String getCheckinReason() {
        return checkinReason;
    }

    public String getRevision() {
        return revision;
    }

    /**
     * Returns the id of the previous revision, which becomes the main object's active and latest
     * version, or null if there was none.
     */
    public String delete() throws TVCException {

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("About to delete version object [id=%s, title=%s]",
                    getObjectId(), getTitle()));
        }

        // Read before the delete, since the object can no longer be selected afterwards.
        // nullIfEmpty turns an empty result into null for the check further down.
        String previousRevisionId = StringUtils.nullIfEmpty(BusinessObjectUtils.select(
                getObjectId(), "previous.id"));

        // Delete current file on mainobject before deleting.

        File[] existingFiles = BusinessObjectUtils.getFiles(cdmObject.getObjectId());

        // Removes the main object's file whose name equals this version's title.
        for (File existingFile : existingFiles) {

            if (existingFile.getName().equals(getTitle())) {
                BusinessObjectUtils.deleteFile(cdmObject.getObjectId(), getTitle());
            }
        }

        BusinessObjectUtils.delete(getObjectId());

        if (previousRevisionId != null) {

            // Add relationship Active Version to previous.

            BusinessObjectUtils.connect(cdmObject.getObjectId(), previousRevisionId,
                    SchemaConstants.relationship_ActiveVersion.get());
            BusinessObjectUtils.connect(cdmObject.getObjectId(), previousRevisionId,
                    SchemaConstants.relationship_LatestVersion.get());

            // Move files from previous to cdm object.

            File[] files = BusinessObjectUtils.getFiles(previousRevisionId);
            for (File file : files) {
                BusinessObjectUtils.moveFile(previousRevisionId, cdmObject.getObjectId(),
                        file.getFormat(), file.getName());
            }
        }

        return previousRevisionId;
    }

    /**
     * Only the active version may be revised. The new revision is made from the latest version,
     * which need not be this one. The main object's current file moves onto that former latest
     * revision, and the CDMObject's active and latest markers move to the new version.
     */
    public CDMVersionObject createNewVersion(String newFileName) throws TVCException {

        boolean isActive = "true".equalsIgnoreCase(BusinessObjectUtils.select(getObjectId(),
                new StatementBuilder().to(SchemaConstants.relationship_ActiveVersion.get())
                        .toStatement()));
        if (!isActive) {
            throw new TVCException(
                    "Can not make a new version from a non active version [objectId="
                            + getObjectId() + "]");
        }

        // Two index-aligned lists over all revisions: each revision's title, and whether it has a
        // Latest Version connection.
        StringList[] result = BusinessObjectUtils.selectList(
                getObjectId(),
                new Statement[] {
                        new StatementBuilder().revisions()
                                .attribute(SchemaConstants.attribute_Title.get()).toStatement(),
                        new StatementBuilder().revisions()
                                .to(SchemaConstants.relationship_LatestVersion.get()).toStatement() });

        String latestTitle = null;

        // Takes the first revision flagged true. For flags false, false, true, that is the third
        // revision's title; with no flag, latestTitle stays null.
        for (int i = 0; latestTitle == null && i < result[0].size(); i++) {
            if ("true".equalsIgnoreCase((String) result[1].get(i))) {
                latestTitle = (String) result[0].get(i);
            }
        }

        CDMVersionObject latest = cdmObject.getLatestVersion(latestTitle);
        if (latest == null) {
            throw new TVCException("Could not find the latest version ?? [latestTitle="
                    + latestTitle + ", activeVersion=" + getObjectId() + "]");
        }

        BusinessObject latestBO = BusinessObjectUtils.newBusinessObject(latest.getObjectId());
        BusinessObject newVerBO = BusinessObjectUtils.revise(latestBO);

        // Set the title of the new version only when a new file name is given.

        if (newFileName != null) {

            if (logger.isDebugEnabled()) {
                logger.debug("Renaming version object [previousTitle=" + getTitle()
                        + ", newTitle=" + newFileName + "]");
            }

            BusinessObjectUtils.setAttribute(newVerBO,
                    SchemaConstants.attribute_Title.get(), newFileName);
        }

        // Moves the file named by the latest version's title, in its current format, from the main
        // object onto the former latest revision, so that revision keeps its own file.
        BusinessObjectUtils.moveFile(cdmObject.getObjectId(), latest.getObjectId(),
                BusinessObjectUtils.getFileFormat(cdmObject.getObjectId(), latest.getTitle()),
                latest.getTitle());

        // Set new as latest

        CDMVersionObject newVer = CDMObject.newVersionObject(newVerBO, cdmObject);
        // Clears this instance's cache so the next getRevisions reloads the list, new revision
        // included.
        revisions = null;

        cdmObject.updateActiveVersions(this, newVer);
        cdmObject.updateLatestVersion(latest, newVer);

        return newVer;
    }

    /**
     * Loads once under a lock on this object; later calls return the same array.
     */
    public CDMVersionObject[] getRevisions() throws TVCException {

        if (revisions == null) {

            synchronized (this) {

                if (revisions == null) {
                    revisions = findRevisions();
                }

            } // end of sync

        } // end of if: cache is null

        return revisions;
    }

    private CDMVersionObject[] findRevisions() throws TVCException {

        Statement revisionIds = new StatementBuilder().append(Statement.REVISIONS).id()
                .toStatement();

        Statement revisionRevs = new StatementBuilder().append(Statement.REVISIONS).revision()
                .toStatement();

        Statement revisionTitles = new StatementBuilder().append(Statement.REVISIONS)
                .attribute(SchemaConstants.attribute_Title.get()).toStatement();

        Statement revisionCheckinReasons = new StatementBuilder().append(Statement.REVISIONS)
                .attribute(SchemaConstants.attribute_CheckinReason.get()).toStatement();

        Statement revisionOriginators = new StatementBuilder().append(Statement.REVISIONS)
                .attribute(SchemaConstants.attribute_Originator.get()).toStatement();

        // Five index-aligned lists; position i in each describes the same revision.
        StringList[] result = BusinessObjectUtils.selectList(objectId, new Statement[] {
                revisionIds, revisionRevs, revisionTitles, revisionCheckinReasons,
                revisionOriginators });

        List<CDMVersionObject> revisions = new ArrayList<CDMVersionObject>();

        // A null id list yields an empty array.
        for (int i = 0; result[0] != null && i < result[0].size(); i++) {

            String id = (String) result[0].get(i);
            String rev = (String) result[1].get(i);
            String title = (String) result[2].get(i);
            String reason = (String) result[3].get(i);
            String originator = (String) result[4].get(i);

            // Reuses this instance for its own id, so the array holds one object per revision.
            if (id.equals(objectId)) {
                // Replace the value with this instance to not create many
                // instances for the same object.
                revisions.add(this);
            } else {
                revisions.add(new CDMVersionObject(id, rev, title, reason, originator));

            }
        }

        CDMVersionObject ret[] = revisions.toArray(new CDMVersionObject[revisions.size()]);

        // Push cdm to other entries

        for (int i = 0; i < ret.length; i++) {
            // Every entry, including this one, shares the same CDMObject, so the created instances
            // can call their cdmObject-dependent methods.
            ret[i].cdmObject = cdmObject;
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Hashes only objectId, matching equals.
        return objectId.hashCode();
    }

    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }

        if (!(o instanceof CDMVersionObject)) {
            return false;
        }

        // Two instances are equal when their object ids match, whatever their other fields hold.
        return ((CDMVersionObject) o).objectId.equals(objectId);
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + paramString() + "]";
    }

    protected String paramString() {
        // Shows "<unknown>" for revisions until getRevisions has loaded them.
        return "mainObject=" + cdmObject.getObjectId() + ", objectId=" + objectId + ", revision="
                + revision + ", title=" + title + ", checkinReason=" + checkinReason
                + ", originator=" + originator + ", revisions="
                + (revisions == null ? "<unknown>" : "{" + revisionIdsString() + "}");
    }

    private String revisionIdsString() {
        StringBuilder sb = new StringBuilder();
        for (CDMVersionObject r : revisions) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(r.objectId);
        }
        return sb.toString();
    }

    /**
     * Resolves the CDMObject for the id and asks it for the matching version object; its
     * exceptions propagate unchanged.
     */
    public static CDMVersionObject getInstance(String objectId) throws TVCException,
            CDMNotSupported, ObjectIsNotVersionable {

        CDMObject cdmObject = CDMObject.getInstance(objectId);
        return cdmObject.findVersionObject(objectId);
    }

}
