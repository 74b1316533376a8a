package com.lantato.tvc.core.db.aef.cdm;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.RelationshipUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.model.PolicyInfo;
import com.lantato.tvc.core.db.numgen.NumberGenerator;
import com.lantato.tvc.core.db.numgen.NumberGenerators;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.File;
import matrix.util.StringList;

/**
 * A CDM Object holds the relationship to one or more CDM Version Objects,
 * note that the word "objects" in the version object name suggests there
 * might be more than one version object available at a time. A CDM Object
 * can have more than one active version, a typical example is a CAD Drawing
 * which has more than one file. Each version object is connected to the
 * CDM Object through the active/latest version relationships.
 * 
 */
public final class CDMObject implements Serializable {
   private static final long serialVersionUID = 1L;

   private static final Logger logger = Logger.getLogger(CDMObject.class);

   // The immutable object id
   private final String objectId;

   // Arrays of versions
   private CDMVersionObject[] activeVersionObjects;
   private CDMVersionObject[] latestVersionObjects;

   // The title
   private String title;

   /**
    * Creates a CDMObject.
    * 
    * @param objectId
    *            the immutable object id
    * @param title
    *            the title (not synced with the database)
    * @param activeVersionObjects
    *            the active version objects as an array
    * @param latestVersionObjects
    *            the latest version objects as an array
    */
   private CDMObject(String objectId, String title, CDMVersionObject[] activeVersionObjects, CDMVersionObject[] latestVersionObjects) {
      if (objectId == null)
         throw new NullPointerException();

      this.objectId = objectId;
      this.title = title;
      this.activeVersionObjects = activeVersionObjects;
      this.latestVersionObjects = latestVersionObjects;

      // Back-links every version object to this instance; refresh repeats this after swapping in
      // new arrays.
      setMainObject(this.activeVersionObjects, this);
      setMainObject(this.latestVersionObjects, this);
   }

   /**
    * The objectId, note that this value is immutable,
    * i.e. it will remain the same throughout the lifetime
    * of this CDM object.
    */
   public String getObjectId() {
      return this.objectId;
   }

   /**
    * The number of active versions. The
    * length of the array that is returned
    * by {@link #getActiveVersions()}.
    */
   public int getActiveVersionsCount() {
      return this.activeVersionObjects != null ? this.activeVersionObjects.length : 0;
   }

   /**
    * The number of latest versions. The
    * length of the array that is returned
    * by {@link #getLatestVersions()}.
    */
   public int getLatestVersionsCount() {
      return this.latestVersionObjects != null ? this.latestVersionObjects.length : 0;
   }

   /**
    * The currently active version objects.
    * 
    * @return an array (possibly zero-length)
    *         of all active versions.
    */
   public CDMVersionObject[] getActiveVersions() {
      return this.activeVersionObjects;
   }

   /**
    * The currently latest version objects.
    * 
    * @return an array (possibly zero-length)
    *         of all latest versions.
    */
   public CDMVersionObject[] getLatestVersions() {
      return this.latestVersionObjects;
   }

   /**
    * Determines if a version object is among the
    * latest versions.
    * 
    * @param versionObject
    *            the version object to test
    * @return <code>true</code> if the given version
    *         object is among the latest versions.
    */
   public boolean isLatestVersion(CDMVersionObject versionObject) {
      return contains(getLatestVersions(), versionObject);
   }

   /**
    * Determines if a version object is among the
    * active versions.
    * 
    * @param versionObject
    *            the version object to test
    * @return <code>true</code> if the given version
    *         object is among the active versions.
    */
   public boolean isActiveVersion(CDMVersionObject versionObject) {
      return contains(getActiveVersions(), versionObject);
   }

   /**
    * Finds a latest version object by title of the latest version object, note that
    * the latest version object does not need to be an active version object.
    * 
    * @param title
    *            the title
    * @param ignoreCase
    *            set to <code>true</code> to compare the title case insensitive.
    * @return an instance of the latest version object or <code>null</code> if the
    *         object can not be found among the latest versions.
    */
   public CDMVersionObject getLatestVersion(String title, boolean ignoreCase) {
      return findVersion(this.latestVersionObjects, title, ignoreCase);
   }

   /**
    * Finds a latest version object by title, note that
    * the latest version object does not need to be an active version object.
    * 
    * @param title
    *            the title (case sensitive)
    * @return an instance of the latest version object or <code>null</code> if the
    *         object can not be found among the latest versions.
    */
   public CDMVersionObject getLatestVersion(String title) {
      return findVersion(this.latestVersionObjects, title, false);
   }

   /**
    * Finds an active version object by title.
    * 
    * @param title
    *            the title
    * @param ignoreCase
    *            set to <code>true</code> to compare the title case insensitive.
    * @return an instance of the active version object or <code>null</code> if the
    *         object can not be found among the active versions.
    */
   public CDMVersionObject getActiveVersion(String title, boolean ignoreCase) {
      return findVersion(this.activeVersionObjects, title, ignoreCase);
   }

   /**
    * Finds an active version object by title (case sensitive)
    * 
    * @param title
    *            the title (case sensitive)
    * @return an instance of the active version object or <code>null</code> if the
    *         object can not be found among the active versions.
    */
   public CDMVersionObject getActiveVersion(String title) {
      return findVersion(this.activeVersionObjects, title, false);
   }

   private static boolean contains(CDMVersionObject[] arr, CDMVersionObject verObj) {
      for (int i = 0; arr != null && i < arr.length; i++) {
         // Matching uses equals on the version object, and a null array is treated as empty.
         if (arr[i].equals(verObj)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Creates a new CDM Object.
    * 
    * @param type
    *            the name of the type (symbolic names are resolved)
    * @param name
    *            the name of the main object
    * @param policy
    *            the name of the policy (symbolic names are resolved)
    * @param vault
    *            the name of the vault (symbolic names are resolved)
    * @param title
    *            the title of the main object
    * @return an instance of a new CDM object.
    * @throws TVCException
    *             if an unexpected error occurs
    * @throws CDMNotSupported
    *             if CDM is not available or the type is not versionable.
    */
   public static CDMObject createNew(String type, String name, String policy, String vault, String title) throws TVCException, CDMNotSupported {
      Naming n = Naming.getInstance();
      // The type name is resolved before the versionable check, since that check needs the real
      // name.
      type = n.getRealName(type, type);

      if (CDMUtils.isCDMAvailable() && CDMUtils.isTypeVersionable(type)) {
         policy = n.getRealName(policy, policy);

         PolicyInfo p = PolicyInfo.getInstance(policy);
         String revision = p.getFirstRevisionInSequence();

         // Checked before creation so an existing type/name/first-revision combination is reported
         // instead of created twice.
         if (BusinessObjectUtils.exists(type, name, revision)) {
            throw new TVCException("Object already exists [type=" + type + ", name=" + name + ", revision=" + revision + "]");
         }

         AttributeList al = new AttributeList();
         // The main object is marked as not a version object; getInstance relies on this flag to
         // tell main and version objects apart.
         al.addElement(new Attribute(new AttributeType(SchemaConstants.attribute_IsVersionObject.get()), "False"));
         al.addElement(new Attribute(new AttributeType(SchemaConstants.attribute_Title.get()), title != null ? title : ""));

         vault = n.getRealName(vault, vault);
         BusinessObject bo = BusinessObjectUtils.create(type, name, revision, vault, policy, null, al);

         return getCDMObject(BusinessObjectUtils.getObjectId(bo));
      }
      throw new CDMNotSupported();
   }

   /**
    * Creates a new version object that are associated to this CDMObject.
    * 
    * @param title
    *            the title of the CDMVersionObject
    * @return a new version object (this object is also contained in
    *         the result of {@link CDMObject#getActiveVersions()} and
    *         {@link CDMObject#getLatestVersions()}).
    * @throws TVCException
    *             if an unknown error occurs.
    */
   public CDMVersionObject createNewVersionObject(String title) throws TVCException {
      AttributeList al = new AttributeList(2, 0);
      al.addElement(new Attribute(new AttributeType(SchemaConstants.attribute_IsVersionObject.get()), "True"));
      al.addElement(new Attribute(new AttributeType(SchemaConstants.attribute_Title.get()), title));

      final String[] values = BusinessObjectUtils.select(getObjectId(), new Statement[] {Statement.TYPE, Statement.VAULT});

      String name = null;
      try {
         final NumberGenerators gen = NumberGenerators.get(values[0]);
         if (gen != null) {
            final NumberGenerator[] numGens = gen.getNumberGenerators();
            if (numGens != null && numGens.length > 0) {
               for (int i = 0; i < numGens.length; i++) {
                  // Only generators whose name starts with "VERSION-GENERATOR" and that still have
                  // numbers are used; the first match wins.
                  if (numGens[i].getName().startsWith("VERSION-GENERATOR") && !numGens[i].isExhausted()) {
                     name = numGens[i].allocate();
                     break;
                  }
               }
            }
         }
      } catch (Exception e) {
         logger.warn("Unable to use number generator to allocate number. Will use a generated number " + "based upon the System.currentTimeMillis() instead [error=" + e.getMessage() + "]");
      }

      if (name == null) {
         synchronized (CDMObject.class) {
            // Fallback name when no version generator is usable: milliseconds plus a class-wide
            // counter, e.g. "1700000000000-3". The lock keeps the counter increment atomic across
            // threads.
            name = Long.toString(System.currentTimeMillis()) + "-" + dummyCounter++;
         }
      }

      String revision = PolicyInfo.getInstance(SchemaConstants.policy_Version.get()).getFirstRevisionInSequence();
      // An empty first revision from the Version policy is replaced with "1".
      if (StringUtils.isOnlyWhitespaceOrEmpty(revision))
         revision = "1";

      BusinessObject ver = BusinessObjectUtils.create(values[0], name, revision, values[1], SchemaConstants.policy_Version.get(), null, al);

      BusinessObject main = BusinessObjectUtils.newBusinessObject(getObjectId());

      // The new version is connected through both relationships, which is why it is appended to
      // both cached arrays below.
      BusinessObjectUtils.connect(main, ver, SchemaConstants.relationship_ActiveVersion.get());
      BusinessObjectUtils.connect(main, ver, SchemaConstants.relationship_LatestVersion.get());

      // Arrays are rebuilt one element longer rather than modified in place; a null array counts
      // as length zero, e.g. 2 active versions become a new array of 3.
      int activeVersionCount = getActiveVersionsCount();
      CDMVersionObject[] newActive = new CDMVersionObject[activeVersionCount + 1];
      if (activeVersionCount > 0) {
         System.arraycopy(this.activeVersionObjects, 0, newActive, 0, activeVersionCount);
      }

      int latestVersionCount = getLatestVersionsCount();
      CDMVersionObject[] newLatest = new CDMVersionObject[latestVersionCount + 1];
      if (latestVersionCount > 0) {
         System.arraycopy(this.latestVersionObjects, 0, newLatest, 0, latestVersionCount);
      }

      CDMVersionObject newVer = newVersionObject(ver, this);
      newActive[activeVersionCount] = newVer;
      newLatest[latestVersionCount] = newVer;

      this.activeVersionObjects = newActive;
      this.latestVersionObjects = newLatest;

      return newVer;
   }

   static CDMVersionObject newVersionObject(BusinessObject verBO, CDMObject cdmObject) throws TVCException {
      Statement checkinReasonStmt = new StatementBuilder().attribute(SchemaConstants.attribute_CheckinReason.get()).toStatement();
      Statement originatorStmt = new StatementBuilder().attribute(SchemaConstants.attribute_Originator.get()).toStatement();
      Statement titleStmt = new StatementBuilder().attribute(SchemaConstants.attribute_Title.get()).toStatement();

      StringList[] data = BusinessObjectUtils.selectList(verBO, new Statement[] {Statement.ID, Statement.REVISION, titleStmt, checkinReasonStmt, originatorStmt});
      String id = (String) data[0].get(0);
      String rev = (String) data[1].get(0);
      String title = (String) data[2].get(0);
      String checkinReason = (String) data[3].get(0);
      String originator = (String) data[4].get(0);

      final CDMVersionObject ver = new CDMVersionObject(id, rev, title, checkinReason, originator);
      ver.cdmObject = cdmObject;
      return ver;
   }

   /**
    * Used to find a version by name.
    * 
    * @param versions
    *            the versions to search through.
    * @param title
    *            the title/name.
    * @return the version or <code>null</code> if
    *         no such version was found.
    */
   private CDMVersionObject findVersion(CDMVersionObject[] versions, String title, boolean ignoreCase) {
      if (versions != null) {
         for (final CDMVersionObject ver : versions) {
            // ver.getTitle() is compared, so a version with a null title throws here.
            if (ignoreCase && ver.getTitle().equalsIgnoreCase(title) || (!ignoreCase && ver.getTitle().equals(title))) {
               return ver;
            }
         }
      }
      return null;
   }

   /**
    * Gets the title of this CDMObject.
    */
   public String getTitle() {
      return this.title;
   }

   /** {@inheritDoc} */
   @Override
   public int hashCode() {
      return this.objectId.hashCode();
   }

   /**
    * Checks if the internal object id are
    * equal to the objectId of the test object.
    */
   @Override
   public boolean equals(Object o) {
      // Identity is the object id only; title and version arrays are ignored, consistent with
      // hashCode.
      return o instanceof CDMObject && ((CDMObject) o).objectId.equals(this.objectId);
   }

   /** {@inheritDoc} */
   @Override
   public String toString() {
      return getClass().getName() + "[" + paramString() + "]";
   }

   protected String paramString() {
      return "objectId=" + this.objectId + ", title=" + this.title + ", activeVersionObjects=" + (this.activeVersionObjects == null ? "<unknown>" : "{" + StringUtils.concat(this.activeVersionObjects, ", ") + "}") + ", latestVersionObjects=" + (this.latestVersionObjects == null ? "<unknown>" : "{" + StringUtils.concat(this.latestVersionObjects, ", ") + "}");
   }

   /**
    * Makes the "newObject" version the active
    * version for this CDM Object. This method
    * is idempotent, i.e, if the "newObject" already
    * is active this method does nothing.
    * 
    * @param versionObject
    *            the new active version object
    * @throws TVCException
    *             if an unexpected error occurs
    */
   public void makeActive(CDMVersionObject versionObject) throws TVCException {
      if (!isActiveVersion(versionObject)) {
         // The version being replaced is found by title, so the new version must share its title
         // with an existing active version.
         CDMVersionObject activeVersion = getActiveVersion(versionObject.getTitle());

         if (activeVersion == null) {
            throw new TVCException("There are no such active version [title=" + versionObject.getTitle() + ", cdmObject=" + getObjectId() + "]");
         }

         final String connectionId = RelationshipUtils.getRelationshipID(getObjectId(), activeVersion.getObjectId(), SchemaConstants.relationship_ActiveVersion.get());

         if (StringUtils.isOnlyWhitespaceOrEmpty(connectionId)) {
            throw new TVCException("No connection id available??? [from=" + getObjectId() + ", to=" + activeVersion.getObjectId() + ", rel=" + SchemaConstants.relationship_ActiveVersion.get() + "]");
         }

         // The existing Active Version connection is re-pointed to the new version instead of
         // disconnecting and reconnecting.
         RelationshipUtils.modifyTo(connectionId, versionObject.getObjectId());
         updateActiveVersions(activeVersion, versionObject);

         versionObject.cdmObject = this;
      }
   }

   /**
    * Replaces every matching entry in place; throws NullPointerException if the active array is
    * null.
    */
   void updateActiveVersions(CDMVersionObject currentVer, CDMVersionObject newVer) {
      for (int i = 0; i < activeVersionObjects.length; i++) {
         if (activeVersionObjects[i].equals(currentVer)) {
            activeVersionObjects[i] = newVer;
         }
      }
   }

   /**
    * Same in-place replacement for the latest array; not called from within this class.
    */
   void updateLatestVersion(CDMVersionObject currentVer, CDMVersionObject newVer) {
      for (int i = 0; i < latestVersionObjects.length; i++) {
         if (latestVersionObjects[i].equals(currentVer)) {
            latestVersionObjects[i] = newVer;
         }
      }
   }

   /**
    * Attempts to find a version object with the given objectId
    * among the following version objects:
    * 1) Active Versions,
    * 2) Latest Versions,
    * 3) Any other revision among the revisions of the latest versions.
    * 
    * @param objectId
    *            the id of the DPO/Version object.
    * @return the CDMVersionObject with the specified object id or
    *         <code>null</code> if no such object is found.
    */
   @SuppressWarnings("null")
   public CDMVersionObject findVersionObject(String objectId) throws TVCException {
      CDMVersionObject[] cvo = getActiveVersions();
      for (int i = 0; cvo != null && i < cvo.length; i++) {
         if (cvo[i].getObjectId().equals(objectId)) {
            return cvo[i];
         }
      }
      cvo = getLatestVersions();
      for (int i = 0; cvo != null && i < cvo.length; i++) {
         if (cvo[i].getObjectId().equals(objectId)) {
            return cvo[i];
         }
      }
      // Falls through to revisions of the latest versions; cvo still holds the latest array here,
      // so a null latest array would fail in this loop.
      for (CDMVersionObject element : cvo) {
         CDMVersionObject[] versionRevisions = element.getRevisions();
         if (versionRevisions != null) {
            for (CDMVersionObject versionRevision : versionRevisions) {
               if (versionRevision.getObjectId().equals(objectId))
                  return versionRevision;
            }
         }
      }
      if (logger.isDebugEnabled()) {
         logger.debug("The CDM object does not contain any version object [versionId=" + objectId + ", cdmObjectId=" + getObjectId() + "]");
      }
      return null;
   }

   /**
    * Refreshes the data contained within this object. Note that
    * all data is reloaded, which makes this an expensive method.
    * 
    * @throws TVCException
    *             if a unexpected error occurs.
    */
   public void refresh() throws TVCException {
      CDMObject cdm = CDMObject.getCDMObject(getObjectId());
      this.activeVersionObjects = cdm.activeVersionObjects;
      this.latestVersionObjects = cdm.latestVersionObjects;
      // Fields are copied from a freshly loaded instance so existing references to this object see
      // the new data.
      this.title = cdm.title;

      setMainObject(this.activeVersionObjects, this);
      setMainObject(this.latestVersionObjects, this);
   }

   /**
    * Gets the CDMObject for the object with the given id, which may be
    * either the main object or one of its version objects.
    * 
    * @param objectId
    *            the id of the main object or a version object.
    * @return the CDMObject, or <code>null</code> if the object does not
    *         exist or its main object could not be found.
    * @throws TVCException
    *             if a unexpected error occurs
    * @throws CDMNotSupported
    *             if CDM is not available.
    * @throws ObjectIsNotVersionable
    *             if the type of the object is not versionable, or if the
    *             version object does not belong to a CDM object.
    */
   public static CDMObject getInstance(String objectId) throws TVCException, CDMNotSupported, ObjectIsNotVersionable {
      if (!CDMUtils.isCDMAvailable()) {
         throw new CDMNotSupported();
      }

      Statement isVersionObject = new StatementBuilder().attribute(SchemaConstants.attribute_IsVersionObject.get()).toStatement();

      StringList[] result = BusinessObjectUtils.selectList(objectId, new Statement[] {Statement.EXISTS, Statement.TYPE, isVersionObject});

      String exists = (String) result[0].get(0);

      // A non-existing object yields null rather than an exception.
      if ("FALSE".equalsIgnoreCase(exists)) {
         if (logger.isDebugEnabled()) {
            logger.debug(String.format("The object %s does not exist??", objectId));
         }

         return null;
      }

      String typeName = (String) result[1].get(0);

      if (!CDMUtils.isTypeVersionable(typeName)) {
         throw new ObjectIsNotVersionable();
      }

      boolean versionObject = "true".equalsIgnoreCase((String) result[2].get(0));

      if (versionObject) {
         if (logger.isDebugEnabled()) {
            logger.debug("The object seem to be a version object [id=" + objectId + "]");
         }

         // From the version object, walks its revisions back across Active or Latest Version to
         // the main object ids; the first non-blank id is taken.
         Statement s1 = new StatementBuilder().append(Statement.REVISIONS).to(SchemaConstants.relationship_ActiveVersion, SchemaConstants.relationship_LatestVersion).from().id().toStatement();

         StringList sl = BusinessObjectUtils.selectList(objectId, s1);

         if (sl == null) {
            logger.warn(String.format("Could not find the main CDM object for '%s'.", objectId));
            return null;
         }

         for (int i = 0; i < sl.size(); i++) {
            String s = (String) sl.get(i);
            if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
               if (logger.isDebugEnabled()) {
                  logger.debug(String.format("Found a CDM object for the version [id=%s, cdmObjectId=%s]", objectId, s));
               }
               return CDMObject.getCDMObject(s);
            }
         }

         if (logger.isDebugEnabled()) {
            logger.debug("The object does not belong to a CDM object assuming the " + "object is non versionable... [id=" + objectId + "]");
         }

         // A version-flagged object with no connected main object is treated as not versionable.
         throw new ObjectIsNotVersionable();
      }
      return CDMObject.getCDMObject(objectId);
   }

   private static CDMObject getCDMObject(String objectId) throws TVCException {
      final String latestVersionRel = SchemaConstants.relationship_LatestVersion.get();
      final String activeVersionRel = SchemaConstants.relationship_ActiveVersion.get();

      final String titleAttr = SchemaConstants.attribute_Title.get();
      final String checkinReasonAttr = SchemaConstants.attribute_CheckinReason.get();
      final String originatorAttr = SchemaConstants.attribute_Originator.get();

      Statement titleAttribute = new StatementBuilder().attribute(titleAttr).toStatement();

      Statement latestVersion = new StatementBuilder().from(latestVersionRel).to().id().toStatement();
      Statement latestVersionTitles = new StatementBuilder().from(latestVersionRel).to().attribute(titleAttr).toStatement();
      Statement latestVersionCheckinReasons = new StatementBuilder().from(latestVersionRel).to().attribute(checkinReasonAttr).toStatement();
      Statement latestVersionOriginators = new StatementBuilder().from(latestVersionRel).to().attribute(originatorAttr).toStatement();
      Statement latestVersionRev = new StatementBuilder().from(latestVersionRel).to().revision().toStatement();

      Statement activeVersion = new StatementBuilder().from(activeVersionRel).to().id().toStatement();
      Statement activeVersionTitles = new StatementBuilder().from(activeVersionRel).to().attribute(titleAttr).toStatement();
      Statement activeVersionCheckinReasons = new StatementBuilder().from(activeVersionRel).to().attribute(checkinReasonAttr).toStatement();
      Statement activeVersionOriginators = new StatementBuilder().from(activeVersionRel).to().attribute(originatorAttr).toStatement();
      Statement activeVersionRev = new StatementBuilder().from(activeVersionRel).to().revision().toStatement();

      StringList[] result = BusinessObjectUtils.selectList(objectId, new Statement[] {titleAttribute, latestVersion, latestVersionRev, latestVersionTitles, latestVersionCheckinReasons, latestVersionOriginators, activeVersion, activeVersionRev, activeVersionTitles, activeVersionCheckinReasons, activeVersionOriginators});

      String title = (String) result[0].get(0);

      List<CDMVersionObject> latest = new ArrayList<CDMVersionObject>();
      List<CDMVersionObject> active = new ArrayList<CDMVersionObject>();

      for (int l = 0; l < 2; l++) {
         List<CDMVersionObject> list = (l == 0) ? latest : active;
         // Column layout of the select: index 0 is the main title, 1..5 hold latest id, revision,
         // title, checkin reason and originator, 6..10 hold the same five for active versions.
         // Reordering the Statement array breaks this offset.
         int start = (l == 0) ? 1 : 6;

         if (result[start] != null) {
            int count = result[start].size();
            for (int i = 0; i < count; i++) {
               String id = (String) result[start].get(i);
               // The five columns for one relationship are read by the same index i, so each list
               // is assumed to be as long as the id list.
               String rev = (String) result[start + 1].get(i);
               String title1 = (String) result[start + 2].get(i);
               String checkinReason = (String) result[start + 3].get(i);
               String originator = (String) result[start + 4].get(i);
               list.add(new CDMVersionObject(id, rev, title1, checkinReason, originator));
            }
         }
      }

      // A mismatch is only logged, not rejected, so callers must not assume the active and latest
      // arrays pair up by index.
      if (active.size() != latest.size()) {
         logger.info(String.format("Found a mismatch between the number of active (%d) " + "vs the number of latest versions (%d) on object %s", active.size(), latest.size(), objectId));
         if (logger.isDebugEnabled()) {
            Set<String> a = new HashSet<String>(active.size());
            for (final CDMVersionObject ver : active) {
               a.add(ver.getTitle());
            }
            Set<String> l = new HashSet<String>(latest.size());
            for (final CDMVersionObject ver : latest) {
               l.add(ver.getTitle());
            }

            StringBuilder dbg = new StringBuilder();
            dbg.append("Here are some details...");

            Set<String> test = new HashSet<String>(a);
            test.removeAll(l);
            if (!test.isEmpty()) {
               dbg.append("\nActive versions not among the latest versions:");
               for (String name : test) {
                  dbg.append("\n\t").append(name);
               }
            }

            test = new HashSet<String>(l);
            test.removeAll(a);
            if (!test.isEmpty()) {
               dbg.append("\nLatest versions not among the active versions:");
               for (String name : test) {
                  dbg.append("\n\t").append(name);
               }
            }

            logger.debug(dbg.toString());
         }
      }

      return new CDMObject(objectId, title, active.toArray(new CDMVersionObject[active.size()]), latest.toArray(new CDMVersionObject[latest.size()]));
   }

   private static void setMainObject(CDMVersionObject[] versions, CDMObject cdmObject) {
      if (versions != null) {
         for (final CDMVersionObject version : versions) {
            version.cdmObject = cdmObject;
         }
      }
   }

   /**
    * Determines if the given version objects are among the
    * latest versions or not
    */
   public static boolean[] isLatestVersion(String[] oids) throws TVCException {
      // Empty input returns an empty array without querying the database.
      if (oids.length == 0) {
         return new boolean[0];
      }

      boolean[] ret = new boolean[oids.length];
      try {

         Statement isLatestVersion = new StatementBuilder().to(SchemaConstants.relationship_LatestVersion.get()).toStatement();
         String[] s = BusinessObjectUtils.select(oids, isLatestVersion);

         // Results are matched to input ids by position, so a different length cannot be mapped.
         if (s.length != oids.length) {
            throw new TVCException("Mismatch in select returns");
         }

         for (int i = 0; i < ret.length; i++) {
            ret[i] = StringUtils.isTrue(s[i]);
         }
      } catch (TVCException ex) {
         // On failure the remaining entries are reported as not latest
      }
      return ret;
   }

   /**
    * Shared by all instances and guarded by the class lock in createNewVersionObject.
    */
   private static int dummyCounter = 0;

   /**
    * Locates an active version object for an <strong>old</strong>
    * file, i.e. an active version that has a revision with the given
    * title. Note that this method does not select the active version
    * with the given title but a version that contains an old version
    * with the given title.
    * 
    * @param title
    *            the name of the old file
    * @return either the version object containing the old file or
    *         <code>null</code> if no such object could be located.
    */
   public CDMVersionObject getActiveVersionForOldVersion(String title) throws TVCException {
      return getActiveVersionForOldVersion(title, false);
   }

   /**
    * Locates an active version object for an <strong>old</strong>
    * file, i.e. an active version that has a revision with the given
    * title. Note that this method does not select the active version
    * with the given title but a version that contains an old version
    * with the given title.
    * 
    * @param title
    *            the name of the old file
    * @param ignoreCase
    *            set to <code>true</code> to ignore case sensitivity.
    * @return either the version object containing the old file or
    *         <code>null</code> if no such object could be located.
    */
   public CDMVersionObject getActiveVersionForOldVersion(String title, boolean ignoreCase) throws TVCException {
      CDMVersionObject[] active = getActiveVersions();

      String[] ids = CDMObject.getObjectIds(active);

      String[] stmts = {"revisions", "revisions.attribute[" + SchemaConstants.attribute_Title.get() + "]"};

      BusinessObjectWithSelectList bowsl = BusinessObjectUtils.select(ids, StringUtils.toStringList(stmts));
      Iterator<BusinessObjectWithSelect> itr = bowsl.iterator();

      // The index i assumes the select returns rows in the same order as the ids of the active
      // array.
      int i = 0;
      while (itr.hasNext()) {
         BusinessObjectWithSelect bows = itr.next();
         List<String> revs = bows.getSelectDataList("revisions");

         for (final String rev : revs) {
            // Title select keys are built per revision, matching the select
            // "revisions.attribute[Title]" issued above.
            String titleKey = "revisions[" + rev + "].attribute[" + SchemaConstants.attribute_Title.get() + "]";
            List<String> titles = bows.getSelectDataList(titleKey);

            if (CDMObject.contains(titles, title, ignoreCase)) {
               return active[i];
            }
         }
         i++;
      }
      return null;
   }

   private static boolean contains(Collection<String> items, String title, boolean ignoreCase) {
      if (ignoreCase) {
         for (final String s : items) {
            if (s.equalsIgnoreCase(title)) {
               return true;
            }
         }
         return false;
      }
      // Case-sensitive check uses the collection's own contains.
      return items.contains(title);
   }

   /**
    * Performs the action of renaming a file on an active version object.
    * The file on the main object with the old name is renamed and the
    * title of the active version with the old title is updated.
    * This method also retrieves the active version with the new name, so
    * any cached references to the old version object should be discarded.
    * Note that this method can be quite cumbersome if used on objects
    * with a lot of active versions since the entire object will be
    * refreshed if the rename did it's job.
    * 
    * @param oldName
    *            the old title
    * @param newName
    *            the new title
    * @return a CDMVersionObject instance with the same object id but
    *         where the data is up to date, or <code>null</code> if no
    *         matching active version or file was found.
    */
   public CDMVersionObject renameFile(String oldName, String newName) throws TVCException {
      CDMVersionObject ver = getActiveVersion(oldName);

      if (ver != null) {
         File[] files = BusinessObjectUtils.getFiles(this.objectId);

         // The format of the file, needed in order to
         // rename the file correctly.
         String format = null;
         // Only the first file with a matching name decides the format; without a match nothing is
         // renamed and null is returned.
         for (final File file : files) {
            if (file.getName().equals(oldName)) {
               format = file.getFormat();
               break;
            }
         }

         if (format != null) {
            // The file is renamed before the Title attribute, so a failure here leaves the title
            // unchanged.
            BusinessObjectUtils.renameFile(this.objectId, format, oldName, newName);
            BusinessObjectUtils.setAttribute(ver.getObjectId(), SchemaConstants.attribute_Title.get(), newName);

            // The active/latest version data depends on the
            // Attribute[Title], so everything is reloaded.
            refresh();

            // Looked up again by id after refresh because the cached version objects were
            // replaced.
            return findVersionObject(ver.getObjectId());
         }
      }

      return null;
   }

   private static String[] getObjectIds(CDMVersionObject[] ver) {
      String[] ret = new String[ver.length];
      for (int i = 0; i < ver.length; i++) {
         ret[i] = ver[i].getObjectId();
      }
      return ret;
   }

}
