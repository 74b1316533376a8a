/*
 * Static helpers for CDM versioning: whether the framework supports it at all, whether a given
 * type takes part in it, creating a new version, and deleting the newest version object. Support
 * is decided once, when the class loads, from the framework version. isTypeVersionable fills a
 * shared per-type cache under a lock on that cache. deleteVersionObject accepts only the last
 * revision of a version object, then rolls the files and the Latest/Active Version links on the
 * main object back to the previous revision.
 */
package com.lantato.tvc.core.db.aef.cdm;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.PropertyUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.StringList;

public class CDMUtils {

    private static final Logger logger = Logger.getLogger(CDMUtils.class);

    /**
     * Computed once during class initialisation, so isCDMAvailable never re-checks the framework
     * version afterwards.
     */
    private static final boolean CDM_AVAILABLE = findCDMAvailability();

    /**
     * Shared by all threads; entries are written only inside the synchronized block on this object
     * in isTypeVersionable.
     */
    private static ObjectCache<String, Boolean> typeVersionableCache = new ObjectCache<String, Boolean>(
            1);

    private CDMUtils() {
    }

    /**
     * Returns false only when the framework is older than 10.5; every other case counts as CDM
     * support.
     */
    private static final boolean findCDMAvailability() {

        if (!AEFUtils.isTenFiveOrLater()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Framework version is less than 10.5 -> No CDM support");
            }
            return false;
        }

        return true;
    }

    public static boolean isCDMAvailable() {
        return CDM_AVAILABLE;
    }

    /**
     * A type is versionable when it derives from the type behind symbolic name type_DOCUMENTS and
     * its DISALLOW_VERSIONING property is not "true" (case-insensitive). For example, a document
     * subtype with DISALLOW_VERSIONING=TRUE gives false, and a non-document type gives false. The
     * answer is cached per type.
     */
    public static boolean isTypeVersionable(String type) {

        Boolean b = typeVersionableCache.get(type);
        if (b == null) {

            synchronized (typeVersionableCache) {

                // Read again under the lock so that a value stored by another thread while this
                // one waited is not recomputed.
                b = typeVersionableCache.get(type);
                if (b == null) {

                    Naming n = Naming.getInstance();
                    try {

                        String documentType = n.getRealName("type_DOCUMENTS");
                        // If the document type resolves to an empty or blank name, nothing can
                        // derive from it, so the answer is false.
                        if (StringUtils.isOnlyWhitespaceOrEmpty(documentType)) {
                            b = Boolean.FALSE;
                        } else {
                            TypeInfo ti = TypeInfo.getInstance(type);
                            if (ti.isDerivedFrom(documentType)) {

                                PropertyUtils.Property p = PropertyUtils.printPropertyOn(
                                        "type", type,
                                        "DISALLOW_VERSIONING");
                                if (p != null && "true".equalsIgnoreCase(p.getValue())) {
                                    // versioning is explicitly disallowed on the type
                                    b = Boolean.FALSE;
                                }
                            } else {
                                // not a document
                                b = Boolean.FALSE;
                            } // end of if: document
                        } // end of if: has document type

                    } catch (TVCException e) {
                        logger.error(e, e);
                    }

                    // Still null when the type is a document with versioning allowed, and also
                    // when a TVCException stopped the checks early; both cases end up TRUE.
                    if (b == null) {
                        b = Boolean.TRUE;
                    }

                    // The result is cached whatever path produced it, so later calls for this type
                    // query nothing.
                    typeVersionableCache.set(type, b);
                }
            }
        }

        return b;
    }

    /**
     * Delegates to the CDMObject for the target; its TVCException, CDMNotSupported and
     * ObjectIsNotVersionable pass straight to the caller.
     */
    public static void createCDMVersions(String targetObject, String fileName)
            throws TVCException, CDMNotSupported, ObjectIsNotVersionable {

        CDMObject main = CDMObject.getInstance(targetObject);
        main.createNewVersionObject(fileName);
    }

    /**
     * Indexes of values: 0 is-version flag, 1 id of the last revision, 2 title (the file name on
     * the main object), 3 main object holding Latest Version to the last revision, 4 previous
     * revision id. Returns the previous revision's id, or null when none was left.
     */
    public static String deleteVersionObject(String objectId) throws TVCException {

        final String statements[] = {
                String.format("attribute[%s]",
                        SchemaConstants.attribute_IsVersionObject.get()), "last.id",
                String.format("attribute[%s]", SchemaConstants.attribute_Title.get()),
                String.format("last.to[%s].from.id",
                        SchemaConstants.relationship_LatestVersion.get()), "previous.id" };
        String[] values = BusinessObjectUtils.select(objectId, statements);

        if (!StringUtils.isTrue(values[0])) {
            throw new TVCException("Object is not a version object!");
        }

        // Only the newest revision may be deleted; deleting revision B while C exists fails here.
        if (CompareUtils.compare(objectId, values[1]) != 0) {
            throw new TVCException("Cannot delete version, since there exists newer versions!");
        }

        // Removes the main object's copy of this version's file, matched by title.
        if (BusinessObjectUtils.hasFile(values[3], values[2])) {
            BusinessObjectUtils.deleteFile(values[3], values[2]);
        }

        if (!StringUtils.isOnlyWhitespaceOrEmpty(values[4])) {

            // Has previous version, connect, and swap file rev

            final String[] fileFormatSelectables = { "format.file.format", "format.file.name" };
            // The format and name lists are index-aligned, so entry i of each describes the same
            // file.
            BusinessObjectWithSelect bows = BusinessObjectUtils
                    .select(values[4], StringUtils.toStringList(fileFormatSelectables));

            StringList formats = bows.getSelectDataList(fileFormatSelectables[0]);
            StringList fileNames = bows.getSelectDataList(fileFormatSelectables[1]);

            final int size = formats.size();

            for (int i = 0; i < size; i++) {
                String format = (String) formats.get(i);
                String fileName = (String) fileNames.get(i);
                // Moves every file of the previous revision onto the main object, so the main
                // object carries the version that becomes current.
                BusinessObjectUtils.moveFile(values[4], values[3], format, fileName);
            }
            BusinessObjectUtils.delete(objectId);
            // Once this object is deleted, the main object is linked to the previous revision as
            // both latest and active version.
            BusinessObjectUtils.connect(values[3], values[4],
                    SchemaConstants.relationship_LatestVersion.get());
            BusinessObjectUtils.connect(values[3], values[4],
                    SchemaConstants.relationship_ActiveVersion.get());

            return values[4];

        } else {
            // Just delete this
            BusinessObjectUtils.delete(objectId);
            return null;
        }

    }

}
