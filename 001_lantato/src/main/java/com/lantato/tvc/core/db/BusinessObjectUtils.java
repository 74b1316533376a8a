package com.lantato.tvc.core.db;

import com.lantato.tvc.commons.lang.NullArgumentException;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.compat.ADKCompatFactory;
import com.lantato.tvc.core.db.jdl.JDLFactory;
import com.lantato.tvc.core.db.model.PolicyInfo;
import com.lantato.tvc.core.db.model.RelationshipInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxSavepoint;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.io.TempFile;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessInterfaceList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectBasics;
import matrix.db.BusinessObjectList;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Expansion;
import matrix.db.ExpansionIterator;
import matrix.db.ExpansionWithSelect;
import matrix.db.FileCheckinOutputStream;
import matrix.db.FileList;
import matrix.db.Format;
import matrix.db.FormatList;
import matrix.db.MQLCommand;
import matrix.db.Policy;
import matrix.db.Relationship;
import matrix.db.RelationshipType;
import matrix.db.State;
import matrix.db.StateItr;
import matrix.db.StateList;
import matrix.db.Visuals;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Utility class for {@link BusinessObject}s. 
 * 
 */
public final class BusinessObjectUtils {
    
    /****************************************************************************************
     * The logging facility.
     ****************************************************************************************/
    private static final Logger logger = Logger.getLogger(BusinessObjectUtils.class);
    
    private BusinessObjectUtils(){
        super();
    }
    
    /****************************************************************************************
     * Create a new object. 
     * 
     * @param objectId the object id.
     * @return an object.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static BusinessObject newBusinessObject(String objectId) throws TVCException{
        try{
            return new BusinessObject(objectId);
        }catch(MatrixException e){
            throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Create a new object. 
     * 
     * @return an object.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static BusinessObject newBusinessObject(String type, String name, String revision, String vault) throws TVCException{
        try{
            // A null vault is passed as an empty string instead of null.
            return new BusinessObject(type, name, revision, vault == null ? "" : vault);
        }catch(MatrixException e){
            throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Clones the given object and assigns a new name, revision and vault to it.<br>
     * <br>
     * <b>Note</b>: this method will open the given object in order to perform the clone. <br>
     * The object will have it's state before this method was invoked.
     * 
     * @param bo the {@link BusinessObject} to clone, cannot be <b>null</b>.
     * @param newName the name of the new clone, cannot be <b>null</b>.
     * @param newRev the revision of the new clone, can be <b>null</b>.
     * @param newVault the vault of the new clone, can be <b>null</b>.
     * @return the clone.
     * @throws TVCException if an error occurs.
     * @see #clone(BusinessObject, String, String, String, AttributeList) 
     ****************************************************************************************/
    public static BusinessObject clone(BusinessObject bo, String newName, String newRev, String newVault) throws TVCException{
        return clone(bo, newName, newRev, newVault, null);
    }
    
    /****************************************************************************************
     * Clones the given object and assigns a new name, revision and vault to it.<br>
     * <br>
     * If attributes are given they will be set on the newly created clone.<br>
     * <br>
     * <b>Note</b>: this method will open the given object in order to perform the clone. <br>
     * The object will have it's state before this method was invoked.
     * 
     * @param bo the {@link BusinessObject} to clone, cannot be <b>null</b>.
     * @param newName the name of the new clone, cannot be <b>null</b>.
     * @param newRev the revision of the new clone, can be <b>null</b>.
     * @param newVault the vault of the new clone, can be <b>null</b>.
     * @param attributes the list of {@link Attribute}s (can be <b>null</b>).
     * @return the clone.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static BusinessObject clone(BusinessObject bo, String newName, String newRev, String newVault, AttributeList attributes) throws TVCException{
        // The object is opened so the clone can run; its earlier open state is restored in
        // finally.
        CloseHandle status = open(bo);
        
        try{
            BusinessObject clone = 
                bo.clone(
                    TxManager.getLocalTxContext().getContext(), 
                    newName, 
                    newRev, 
                    newVault
                );
        
            if(attributes != null && !attributes.isEmpty())
                setAttributes(clone, attributes);
            
            return clone;
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Connects two BusinessObjects.
     * 
     * @param fromOID the from object id, cannot be <b>null</b>.
     * @param toOID the to object id, cannot be <b>null</b>.
     * @param relationshipName the name of the {@link RelationshipType}, cannot be <b>null</b>.
     * @return the {@link Relationship}.
     * @throws TVCException if any enovia error occurs.
     ****************************************************************************************/
    public static Relationship connect(String fromOID, String toOID, String relationshipName) throws TVCException{
        return connect(fromOID, toOID, relationshipName, null);
    }
    
    /****************************************************************************************
     * Connects two BusinessObjects.<br>
     * <br>
     * All attributes found in the attribute list will be added to the {@link Relationship}.
     * 
     * @param fromOID the from object id, cannot be <b>null</b>.
     * @param toOID the to object id, cannot be <b>null</b>.
     * @param relationshipName the name of the {@link RelationshipType}, cannot be <b>null</b>.
     * @param attributes the list {@link Attribute}s (optional, can be <b>null</b>).
     * @return the {@link Relationship}.
     * @throws TVCException if any enovia error occurs.
     ****************************************************************************************/
    public static Relationship connect(String fromOID, String toOID, String relationshipName, AttributeList attributes) throws TVCException{
        try{
            return connect(new BusinessObject(fromOID), new BusinessObject(toOID), relationshipName, attributes);
        }catch(MatrixException e){
            throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Connects two BusinessObjects.
     * 
     * @param from the from object, cannot be <b>null</b>.
     * @param to the to object, cannot be <b>null</b>.
     * @param relationshipName the name of the {@link RelationshipType}, cannot be <b>null</b>.
     * @return the {@link Relationship}.
     * @throws TVCException if any enovia error occurs.
     ****************************************************************************************/
    public static Relationship connect(BusinessObject from, BusinessObject to, String relationshipName) throws TVCException{
        return connect(from, to, relationshipName, null);
    }
    
    /****************************************************************************************
     * Connects two BusinessObjects.<br>
     * <br>
     * All attributes found in the attribute list that exist on the relationship will be 
     * added to the {@link Relationship}, the others are removed from the list.
     * 
     * @param from the from object, cannot be <b>null</b>.
     * @param to the to object, cannot be <b>null</b>.
     * @param relationshipName the name of the {@link RelationshipType}, cannot be <b>null</b>.
     * @param attributes the list {@link Attribute}s (optional, can be <b>null</b>).
     * @return the {@link Relationship}.
     * @throws TVCException if any enovia error occurs.
     ****************************************************************************************/
    public static Relationship connect(BusinessObject from, BusinessObject to, String relationshipName, AttributeList attributes) throws TVCException{
        Context ctx = TxManager.getLocalTxContext().getContext();
        
        CloseHandle status = open(from);
        
        try{
            
            //
            // Perform connect
            //
            if(logger.isDebugEnabled())
                logger.debug("About to create a connection from '" + from.toString() + "' --> '" + to.toString() + "' [relationship=" + relationshipName + "]");
            
            // The relationship is created before the attributes are validated. An unknown
            // attribute therefore only causes a warning and never prevents the connect.
            Relationship rel = from.connect(ctx, new RelationshipType(relationshipName), true, to);
            
            //
            // Add attributes to relationship
            //
            if(attributes != null && !attributes.isEmpty()){

                RelationshipInfo info = RelationshipInfo.getInstance(relationshipName);
                List<String> attributeNames = info.getAttributeNames();
                
                for(int i = 0; i < attributes.size(); i++){
                    Attribute attribute = (Attribute)attributes.get(i);
                    if(!attributeNames.contains(attribute.getName())){
                        if(logger.isEnabledFor(Level.WARN))
                            logger.warn
                                ("The attribute '" + attribute.getName() + "' does not " +
                                 "exist on the target relationship " +
                                 "[relationship=" + relationshipName + "]"
                                );   
                        
                        // The index is stepped back after the removal so that the element shifted
                        // into slot i is still checked. The caller's list loses every attribute
                        // that the relationship type does not define.
                        attributes.remove(i--);
                    }
                }
                
                rel.setAttributes(ctx, attributes);
            }
            
            return rel;
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(from);
        }
    }
    
    /****************************************************************************************
     * Returns <b>true</b> if the specified object exists.
     * 
     * @param bo the business object.
     * @return <b>true</b> if the bo exists.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static boolean exists(BusinessObject bo) throws TVCException{
        try{
            return bo != null && bo.exists(TxManager.getLocalTxContext().getContext());
        }catch(MatrixException e){
            throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Returns <b>true</b> if the specified object exists.
     * 
     * @param type the type
     * @param name the name
     * @param revision the revision
     * @return <b>true</b> if the object exists
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static boolean exists(String type, String name, String revision) throws TVCException{
        return exists(type, name, revision, null);
    }
    
    /****************************************************************************************
     * Returns <b>true</b> if the specified object exists.
     * 
     * @param type the type
     * @param name the name
     * @param revision the revision
     * @param vault the vault, can be <b>null</b>
     * @return <b>true</b> if the object exists
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static boolean exists(String type, String name, String revision, String vault) throws TVCException{            
        // Without a vault the "in" clause is left out, and the closing quote after the revision
        // comes from the final append.
        if(type == null || name == null || revision == null){
            throw new NullPointerException();
        }else{
            StringBuilder mql = new StringBuilder();
            mql .append("escape print bus \"")
                .append(MQLUtils.escapeString(type))
                .append("\" \"")
                .append(MQLUtils.escapeString(name))
                .append("\" \"")
                .append(MQLUtils.escapeString(revision));
            if(vault != null){
                mql.append("\" in \"")
                   .append(MQLUtils.escapeString(vault));
            }
            mql.append("\" select exists dump");
            // Boolean.valueOf gives true only for "true" in any case. Any other output, such as
            // trailing text, counts as false.
            return Boolean.valueOf(MQLUtils.mql(mql.toString()));
        }
    }
    
    /****************************************************************************************
     * Returns <b>true</b> if the object exists.
     * 
     * @param objectId the object id.
     * @return <b>true</b> if the objects exists.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static boolean exists(String objectId) throws TVCException{
        // A savepoint is taken only inside an active transaction. It is rolled back when the
        // command fails, so a failed lookup does not leave the enclosing transaction in error.
        TxContext txc = TxManager.getLocalTxContext();
        TxSavepoint sp = null;
        if(txc.isTransactionActive()){
            sp = txc.savepoint();   
        }
        boolean abort = false;
        try{
            String cmd = String.format("escape pri bus \"%s\" select exists dump", MQLUtils.escapeString(objectId));
            MQLCommand mql = new MQLCommand();
            if(mql.executeCommand(txc.getContext(), cmd)){
                return StringUtils.isTrue(StringUtils.removeBreakAtEnd(mql.getResult()));
            }else{
                abort = true;
                return false;
            }
        }catch(Exception e){
            abort = true;
            return false;
        }finally{
            if(abort && sp != null){
                sp.abort();
            }
        }
    }
    
    
    /****************************************************************************************
     * Locks the given object.
     * 
     * @param objectId the object id.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static void lock(String objectId) throws TVCException{
        if(logger.isDebugEnabled())
            logger.debug("About to lock object [objectId=" + objectId + "]");
        
        MQLUtils.mql("escape lock businessobject \"" + MQLUtils.escapeString(objectId) + "\"");
    }
    
    /****************************************************************************************
     * Un-locks the given object.
     * 
     * @param objectId the object id.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static void unlock(String objectId) throws TVCException{
        if(logger.isDebugEnabled())
            logger.debug("About to un-lock object [objectId=" + objectId + "]");
        
        MQLUtils.mql("escape unlock businessobject \"" + MQLUtils.escapeString(objectId) + "\"");
    }
    
    /****************************************************************************************
     * Checks if the given object is locked.
     * 
     * @param objectId the object id.
     * @return <b>true</b> if the object is locked, <b>false</b> otherwise.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static boolean isLocked(String objectId) throws TVCException{
        return Boolean.valueOf(select(objectId, "locked"));
    }
    
    /****************************************************************************************
     * Checks if the given object is reserved.
     * 
     * @param objectId the object id.
     * @return <b>true</b> if the object is reserved, <b>false</b> otherwise.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static boolean isReserved(String objectId) throws TVCException{
        return Boolean.valueOf(select(objectId, "reserved"));
    }
    
    /****************************************************************************************
     * Returns the given object's TNR. The object will be opened during the execution of 
     * this method, an object that was not open before will be closed again.
     * 
     * @param bo the object, cannot be <b>null</b>.
     * @return <b>String[] {type, name, revision}</b>. 
     * @throws TVCException if any enovia error occurs.
     ****************************************************************************************/
    public static String[] getTNR(BusinessObject bo) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            String[] retval = new String[3];
            retval[0] = bo.getTypeName();
            retval[1] = bo.getName();
            retval[2] = bo.getRevision();
            return retval;
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Gets the TNR+ID of an object instance.
     * 
     * @param bo the object, cannot be <b>null</b>.
     * @return <b>String[] {type, name, revision, id}</b>.
     * @throws TVCException if any enovia error occurs.
     ****************************************************************************************/
    public static String[] getTNRI(BusinessObject bo) throws TVCException{
        BusinessObjectWithSelect bows = select(bo, TNRI_SELECT_STATEMENTS);
        String[] retval = new String[4];
        retval[0] = bows.getSelectData("type");
        retval[1] = bows.getSelectData("name");
        retval[2] = bows.getSelectData("revision");
        retval[3] = bows.getSelectData("id");
        return retval;
    }
    
    
    /****************************************************************************************
     * The TNR+ID select statements.
     ****************************************************************************************/
    private static final StringList TNRI_SELECT_STATEMENTS = new StringList(4);
    static{
        TNRI_SELECT_STATEMENTS.addElement("type"); //0
        TNRI_SELECT_STATEMENTS.addElement("name"); //1
        TNRI_SELECT_STATEMENTS.addElement("revision"); //2
        TNRI_SELECT_STATEMENTS.addElement("id"); //3
    }
    
    
    /****************************************************************************************
     * For internal usage only !
     ****************************************************************************************/
    private interface CloseHandle{
        
        /************************************************************************************
         * Gets invoked when an object should be closed.
         *  
         * @param bo the object.
         ************************************************************************************/
        void close(BusinessObject bo);
    }

    /****************************************************************************************
     * For internal usage only !
     ****************************************************************************************/
    private static final CloseHandle DO_NOTHING_ON_CLOSE = new CloseHandle(){
        // Returned by open() when the object was open before the call; closing it here would close
        // an object the caller still uses.
        public void close(BusinessObject bo){
            // the object was already open, leave it open
        }
    };
    
    /****************************************************************************************
     * For internal usage only !
     ****************************************************************************************/
    private static final CloseHandle DO_CLOSE = new CloseHandle(){
        // Returned by open() when it opened the object itself. Errors are only logged, because
        // this runs in finally blocks and must not hide the exception that is already propagating.
        public void close(BusinessObject bo){
            try{
                if(bo != null && bo.isOpen())
                    bo.close(TxManager.getLocalTxContext().getContext());
            }catch(Exception e){
                logger.warn("Error while closing object", e);
            }
        }
    };
    
    /****************************************************************************************
     * Creates a new object. If the revision is null then the first revision in the policy's 
     * sequence will be used.
     * 
     * @param type the type.
     * @param name the name.
     * @param revision the revision, can be <b>null</b>.
     * @param vault the vault.
     * @param policy the policy.
     * @param owner the owner
     * @param al list of attributes
     * @return and instance of the newly created object.
     * @throws TVCException if an enovia error occurs.
     * @see #create(BusinessObject, String, String, AttributeList)
     ****************************************************************************************/
    public static BusinessObject create(String type, String name, String revision, String vault, String policy, String owner, AttributeList al) throws TVCException{
        try{
            Context ctx = TxManager.getLocalTxContext().getContext();
            // A null revision is replaced by the first revision in the policy's sequence. The
            // other create overload uses an empty revision instead.
            if(revision == null)
                revision = new Policy(policy).getFirstInSequence(ctx);
            return create(new BusinessObject(type, name, revision, vault), policy, owner, al); 
        }catch(MatrixException e){
            throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Creates the given object in the database.
     * 
     * @param bo the object, cannot be <b>null</b>.
     * @param policy the object policy name.
     * @param owner the object owner, can be <b>null</b>.
     * @param al list of attributes, can be <b>null</b>.
     * @return the bo argument.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static BusinessObject create(BusinessObject bo, String policy, String owner, AttributeList al) throws TVCException{
        try{
            Context ctx = TxManager.getLocalTxContext().getContext();
            bo.create(ctx, policy);
            if(al != null)
                bo.setAttributes(ctx, al);
            // The owner is applied after creation through the compatibility layer, and an update
            // is needed to store it. The attributes set above are not followed by an explicit
            // update here.
            if(owner != null){
                ADKCompatFactory.getADKCompat().setOwner(bo, owner);
                bo.update(ctx);
            }
            return bo;
        }catch(MatrixException e){
            throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Creates a new object. If the revision is null an empty revision is used.
     * 
     * @param type the object type, cannot be <b>null</b>. 
     * @param name the name, cannot be <b>null</b>. 
     * @param revision the revision, can be <b>null</b>. 
     * @param vault the vault, cannot be <b>null</b>. 
     * @param policy the policy, cannot be <b>null</b>. 
     * @param description the description, can be <b>null</b>. 
     * @param owner the owner, can be <b>null</b>. 
     * @param organizationOwnership the organization in which the object is created, 
     * can be <b>null</b>.
     * @param projectOwnership the project in which the object is created,
     * can be <b>null</b>.
     * @param attributes the extended attributes for the object, or <b>null</b> if it 
     * does not have any extended attributes.
     * @return the object id of the newly created object. 
     * @throws TVCException if an enovia error occurs.
     * @throws IllegalArgumentException if type, name, policy or vault is <b>null</b>.
     ****************************************************************************************/
    public static String create(
        String type, 
        String name, 
        String revision, 
        String vault, 
        String policy,
        String description,
        String owner,
        String organizationOwnership, 
        String projectOwnership,
        Map<String, String> attributes
    ) throws TVCException{
        
        if(type == null)
            throw new IllegalArgumentException("type argument is null");
        if(name == null)
            throw new IllegalArgumentException("name argument is null");
        if(policy == null)
            throw new IllegalArgumentException("policy argument is null");
        if(vault == null)
            throw new IllegalArgumentException("vault argument is null");
        
        //
        // Build the MQL statement
        //
        StringBuilder s = new StringBuilder()
            .append("escape add businessobject ")
            .append('"').append(MQLUtils.escapeString(type)).append('"')
            .append(" \"").append(MQLUtils.escapeString(name)).append('"')
            .append(" \"").append(MQLUtils.escapeString(StringUtils.trimToEmpty(revision))).append('"')
            .append(" policy \"").append(MQLUtils.escapeString(policy)).append('"')
            .append(" vault \"").append(MQLUtils.escapeString(vault)).append('"');
        
        if(description != null)
            s.append(" description \"").append(MQLUtils.escapeString(description)).append('"');
            
        if(owner != null)
            s.append(" owner \"").append(MQLUtils.escapeString(owner)).append('"');
    
        if(organizationOwnership != null)
            s.append(" organization \"").append(MQLUtils.escapeString(organizationOwnership)).append('"');
            
        if(projectOwnership != null)
            s.append(" project \"").append(MQLUtils.escapeString(projectOwnership)).append('"');
            
        // Each attribute is added as a quoted name/value pair to the add command, after the basic
        // clauses. The appended "select id dump" makes the command return the new object's id.
        if(attributes != null && !attributes.isEmpty()){
            for(Map.Entry<String, String> entry : attributes.entrySet()){
                s.append(" \"").append(MQLUtils.escapeString(entry.getKey())).append("\" ")
                 .append("\"").append(MQLUtils.escapeString(entry.getValue())).append("\"");
            }
        }
        
        s.append(" select id dump");
        
        return MQLUtils.mql(s.toString());
    }
    
    /****************************************************************************************
     * Deletes the given object.
     * 
     * @param object the object.
     * @throws NullPointerException if the given object is null.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static void delete(BusinessObject object) throws TVCException{
        if(object == null)
            throw new NullPointerException();
        else
            try{
                object.remove(TxManager.getLocalTxContext().getContext());
            }catch(MatrixException e){
                throw new TVCException(e);
            }
    }
    
    /****************************************************************************************
     * Deletes the given object.
     * 
     * @param objectId the object id.
     * @throws NullPointerException if the object id is null.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static void delete(String objectId) throws TVCException{
        if(objectId == null)
            throw new NullPointerException();
        else{
            MQLUtils.mql("escape delete businessobject \"" + MQLUtils.escapeString(objectId) + "\"");
        }
    }
    
    /****************************************************************************************
     * Demotes the given objects's current state.
     * 
     * @param bo the object.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static void demote(BusinessObject bo) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            bo.demote(TxManager.getLocalTxContext().getContext());
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Demotes the given objects's current state.
     * 
     * @param objectId the object id.
     * @throws NullPointerException if the given ObjectId is null.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static void demote(String objectId) throws TVCException{
        if(objectId == null)
            throw new NullPointerException();
        else{
            MQLUtils.mql("escape demote businessobject \"" + MQLUtils.escapeString(objectId) + "\"");
        }
    }
    
    /****************************************************************************************
     * Promotes the given objects's current state.
     * 
     * @param bo the object.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static void promote(BusinessObject bo) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            bo.promote(TxManager.getLocalTxContext().getContext());
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    
    /****************************************************************************************
     * Promotes the given objects's current state.
     * 
     * @param objectId the object id.
     * @throws NullPointerException if the given ObjectId is null.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static void promote(String objectId) throws TVCException{
        if(objectId == null)
            throw new NullPointerException();
        else{
            MQLUtils.mql("escape promote businessobject \"" + MQLUtils.escapeString(objectId) + "\"");
        }
    }
    
    /****************************************************************************************
     * Returns all the revisions of a given business object.
     * 
     * @param bo the business object.
     * @return list of all business objects revisions.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static BusinessObjectList getAllRevisions(BusinessObject bo) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            return bo.getRevisions(TxManager.getLocalTxContext().getContext());
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Returns the object id of the latest revision of the given object that is in the 
     * given state.<br>
     * If no such revision exist, <b>null</b> will be returned.
     * 
     * @param objectId the object id to start searching from, cannot be <b>null</b>.
     * @param stateName the state name to match, cannot be <b>null</b>.
     * @return the object id of the latest revision that is in the given state.
     * @throws TVCException if an enovia error occurs.
     * @throws NullPointerException if any of the arguments are <b>null</b>.
     ****************************************************************************************/
    public static String getLatestRevisionInState(String objectId, String stateName) throws TVCException{
        if(stateName == null)
            throw new NullPointerException();
        else
            return getLatestRevisionInState(objectId, new String[]{stateName});
    }
    
    /****************************************************************************************
     * Returns the object id of the latest revision of the given object that is in one of the 
     * given states.<br>
     * If no such revision exist, <b>null</b> will be returned.
     * 
     * @param objectId the object id to start searching from, cannot be <b>null</b>.
     * @param stateNames the state names to match, cannot be <b>null</b>.
     * @return the object id of the latest revision that is in one of the given states.
     * @throws TVCException if an enovia error occurs.
     * @throws NullPointerException if any of the arguments are <b>null</b>.
     * @throws IllegalArgumentException if the states argument is empty.
     ****************************************************************************************/
    public static String getLatestRevisionInState(String objectId, String[] stateNames) throws TVCException{
        if(stateNames == null){
            throw new NullPointerException();
        }
        if(stateNames.length == 0){
            throw new IllegalArgumentException();
        }else if(objectId == null){
            throw new NullPointerException();
        }else{
            // Matching is exact and case-sensitive, unlike setState, which ignores case.
            List<String> states = Arrays.asList(stateNames);
            StringList sl = new StringList();
            sl.addElement("first.revision");
            sl.addElement("revisions.id");
            sl.addElement("revisions.current");
            sl.addElement("revisions.next");
            
            // get all data
            BusinessObjectWithSelect bows = select(objectId, sl);
            
            String latestObjectId = null;
            
            // loop through the revisions
            for(String revision = bows.getSelectData("first.revision"); !StringUtils.isOnlyWhitespaceOrEmpty(revision); revision = bows.getSelectData("revisions[" + revision + "].next")){
                
                // the current revision
                String current = bows.getSelectData("revisions[" + revision + "].current");
                
                // if the revision is in one of the target states
                if(states.contains(current)){
                    
                    // get object id
                    latestObjectId = bows.getSelectData("revisions[" + revision + "].id");
                }
            }
            
            // return object id selected
            return latestObjectId;
        }
    }
    
    /****************************************************************************************
     * Returns a specific {@link State} instance if it could be found.
     * 
     * @param bo the object to search for.
     * @param stateName the name to use when searching.
     * @return the {@link State} or <b>null</b> if it couldn't be found.
     * @throws  TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static State getState( BusinessObject bo, String stateName )throws TVCException{
        StateList sl = getStates(bo);
        for(int i =0; i < sl.size(); i++){
            if( ((State)sl.elementAt(i)).getName().equals(stateName))
                return (State)sl.elementAt(i);
        }
        return null;
    }
    
    /****************************************************************************************
     * Returns all states for an object.
     * 
     * @param bo the bo to get all states for.
     * @return the {@link StateList} containing an instances of {@link State}.
     * @throws  TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static StateList getStates( BusinessObject bo )throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            return bo.getStates(TxManager.getLocalTxContext().getContext());
        }catch( MatrixException e ){
            throw new TVCException (e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Returns object current state.
     * 
     * @param bo the bo 
     * @return the current {@link State} for the business object, or <b>null</b> if none 
     * is current.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static State getCurrentState( BusinessObject bo ) throws TVCException{
        // get all states
        StateList sl = getStates(bo);
        for(int i =0; i < sl.size(); i++){
            State state = (State)sl.elementAt(i);
            if(state.isCurrent())
                return state;
        }
        return null;
    }
    
    /****************************************************************************************
     * Returns object first revision.
     * 
     * @param bo the bo 
     * @return the first revision.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static BusinessObject getFirstRevision(BusinessObject bo) throws TVCException{
        String id = select(bo, "first.id");
        try {
        	return new BusinessObject(id);
        } catch (MatrixException e) {
        	throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Returns object last revision.
     * 
     * @param bo the bo 
     * @return the last revision.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static BusinessObject getLastRevision(BusinessObject bo)throws TVCException{
        String id = select(bo, "last.id");
        try {
        	return new BusinessObject(id);
        } catch (MatrixException e) {
        	throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Returns the name of the objects policy.
     * 
     * @param bo the object to search on.
     * @return the policy name.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String getPolicyName(BusinessObject bo)throws TVCException{
        return select(bo, "policy.name");
    }
    
    /****************************************************************************************
     * Returns a {@link Policy} instance matching the object.
     * 
     * @param bo the object used on the search.
     * @return the policy instance.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static Policy getPolicy(BusinessObject bo) throws TVCException{
        try{
            return bo.getPolicy(TxManager.getLocalTxContext().getContext());
        }catch(MatrixException e) {
            throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Returns the vault that the specified object belongs to.
     * 
     * @param bo the object used on the search.
     * @return the name of the objects vault.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String getVaultName(BusinessObject bo) throws TVCException{
        return select(bo, "vault");
    }
    
    /****************************************************************************************
     * Returns the objects complete history.
     * 
     * @param bo the object used on the search.
     * @return a {@link StringList} containing the objects complete history.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static StringList getHistory(BusinessObject bo)throws TVCException{
        try{
            return bo.getHistory(TxManager.getLocalTxContext().getContext());
        }catch(MatrixException e){
            throw new TVCException(e);
        }
    }

    /****************************************************************************************
     * Returns the specified objects owner.
     * 
     * @param bo the object used on the search.
     * @return the owner.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String getOwner(BusinessObject bo)throws TVCException{
        return select(bo, "owner");
    }

    /****************************************************************************************
     * Returns the specified objects owner given the object id.
     * 
     * @param objectId the object id of the object used on the search.
     * @return the owner.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String getOwner(String objectId) throws TVCException{
        return select(objectId, "owner");
    }
    
    /****************************************************************************************
     * This method checks if the current logged in user is the owner of the specified objectid.
     * 
     * @param objectId the object id.
     * @return true if true else false.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static boolean isCurrentUserOwner(String objectId) throws TVCException{
        return TxManager.getCurrentUser().equals(BusinessObjectUtils.getOwner(objectId));
    }
    
    /****************************************************************************************
     * Reserves the given object.
     * 
     * @param objectId the object id to be reserved.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static void reserve(String objectId) throws TVCException{
        reserve(objectId, null);
    }
    
    /****************************************************************************************
     * Reserves the given object.
     * 
     * @param objectId the object id to be reserved.
     * @param comment the comment (optional, set to <b>null</b> for no comment).
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static void reserve(String objectId, String comment) throws TVCException{
        StringBuilder buf = new StringBuilder()
            .append("escape mod businessobject \"")
            .append(MQLUtils.escapeString(objectId))
            .append("\" reserve");
        
        if(comment != null)
            buf.append(" comment \"")
               .append(MQLUtils.escapeString(comment) + "\"");
        
        MQLUtils.mql(buf.toString());
    }
    
    /****************************************************************************************
     * Un-reserves the given object.
     * 
     * @param objectId the object id to be un-reserved.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static void unreserve(String objectId) throws TVCException{
        MQLUtils.mql("escape mod bus \"" + MQLUtils.escapeString(objectId) + "\" unreserve");
    }
    
    /****************************************************************************************
     * Revises the given object using the next revision in the sequence and the vault of 
     * the given object.
     * 
     * @param object the object to be revised.
     * @return an instance of a the new object.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static BusinessObject revise(BusinessObject object) throws TVCException{
        return revise(object, null, null);
    }
    
    /****************************************************************************************
     * Revises the given object, placing the new revision in the vault of the given object.
     * 
     * @param object the object to revise.
     * @param newRev the new revision, set to <b>null</b> for automatic revision. 
     * @return an instance of a the new object.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static BusinessObject revise(BusinessObject object, String newRev) throws TVCException{
        return revise(object, newRev, null);
    }
    
    /****************************************************************************************
     * Revises the given object.
     * 
     * @param object the object to revise.
     * @param newRev the new revision, set to <b>null</b> for automatic revision.
     * @param newVault the new vault, set to <b>null</b> to use the vault of the object.
     * @return an instance of a the new object.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static BusinessObject revise(BusinessObject object, String newRev, String newVault) throws TVCException{
        try{
            if(newRev == null)
                newRev = getNextSequence(object);
            if(newVault == null)
                newVault = getVaultName(object);
            return object.revise(TxManager.getLocalTxContext().getContext(), newRev, newVault);
        }catch(MatrixException e){
            throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Revises the given object using the next revision in the sequence and the vault of 
     * the given object.
     * 
     * @param object the object to revise.
     * @param inheritFiles if set to <b>true</b> the new revision inherits the files. 
     * @return an instance of a the new object.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static BusinessObject revise(BusinessObject object, boolean inheritFiles) throws TVCException{
        return revise(object, null, null, inheritFiles);
    }
  
    /****************************************************************************************
     * Revises the given object.
     * 
     * @param object the object to revise.
     * @param newRev the new revision, set to <b>null</b> for automatic revision.
     * @param newVault the new vault, set to <b>null</b> to use the vault of the object.
     * @param inheritFiles if set to <b>true</b> the new revision inherits the files. 
     * @return an instance of a the new object.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static BusinessObject revise(BusinessObject object, String newRev, String newVault, boolean inheritFiles) throws TVCException{
        try{
            if(newRev == null)
                newRev = getNextSequence(object);
            if(newVault == null)
                newVault = getVaultName(object);
            return object.revise(TxManager.getLocalTxContext().getContext(), null, newRev, newVault, inheritFiles);
        }catch(MatrixException e){
            throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Revises an object and returns the new object
     * 
     * @param objectId the object to revise.
     * @param newRev the new revision.
     * @param newVault the new vault.
     * @return the object id of the new object.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String revise(String objectId, String newRev, String newVault) throws TVCException{
        return getObjectId(BusinessObjectUtils.revise(BusinessObjectUtils.newBusinessObject(objectId), newRev, newVault));
    }
    
    /****************************************************************************************
     * Returns a attribute values from the given bo. 
     * 
     * @param bo the bo to get the attribute from.
     * @param attributeName the attribute to look for.
     * @return the attributes value.
     * @throws TVCException if an enovia error occurs. 
     ****************************************************************************************/
    public static String getAttributeValue(BusinessObject bo, String attributeName) throws TVCException{
        return select(bo, "attribute[" + attributeName + "]");
    }
    
    /****************************************************************************************
     * Returns a attribute values from the given object id. 
     * 
     * @param objectId of the bo to get the attribute from.
     * @param attributeName the attribute to look for.
     * @return the attributes value.
     * @throws TVCException if an enovia error occurs. 
     ****************************************************************************************/
    public static String getAttributeValue(String objectId, String attributeName) throws TVCException{
        return select(objectId, "attribute[" + attributeName + "]");
    }
    

    /****************************************************************************************
     * Executes a single select statement on the object with the specified type, name, 
     * revision and vault.
     * 
     * @param type the objects type.
     * @param name the objects name.
     * @param revision the objects revision.
     * @param vault the objects vault.
     * @param statement the select statement.
     * @return a String with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String select(String type, String name, String revision, String vault, Statement statement) throws TVCException{
        return select(type, name, revision, vault, statement.getStatement());
    }
    
    /****************************************************************************************
     * Executes a single select statement on the object with the specified type, name, 
     * revision and vault.
     * 
     * @param type the objects type.
     * @param name the objects name.
     * @param revision the objects revision.
     * @param vault the objects vault, can be <b>null</b>.
     * @param statement the select statement.
     * @return a String with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String select(String type, String name, String revision, String vault, String statement) throws TVCException{
        if(type == null){
            throw new NullPointerException();
        }else if(name == null){
            throw new NullPointerException();
        }else if(revision == null){
            throw new NullPointerException();
        }else if(statement == null){
            throw new NullPointerException();
        }else{
            StringBuilder buf = new StringBuilder()
                .append("escape print businessobject ")
                .append('"').append(MQLUtils.escapeString(type)).append('"')
                .append(" \"").append(MQLUtils.escapeString(name)).append('"')
                .append(" \"").append(MQLUtils.escapeString(revision));
                if(vault != null){
                    buf.append("\" in \"")
                       .append(MQLUtils.escapeString(vault));
                }
            buf.append("\" select \"")
               .append(MQLUtils.escapeString(statement))
               .append("\" dump");
            return MQLUtils.mql(buf.toString());
        }
    }
    
    /****************************************************************************************
     * Runs a select on an object.
     * 
     * @param oid the objects internal id.
     * @param statement the select statement.
     * @return a String with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String select(String oid, String statement) throws TVCException{
        return MQLUtils.mql("escape print businessobject \"" + MQLUtils.escapeString(oid) + "\" " + "select \"" + MQLUtils.escapeString(statement) + "\" dump");
    }
    
    /****************************************************************************************
     * Runs a select on an object.
     * 
     * @param oid the objects internal id, cannot be <b>null</b>.
     * @param statement the select statement, cannot be <b>null</b>.
     * @return a String with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String select(String oid, Statement statement) throws TVCException{
        return select(oid, statement.toString());
    }
    
    /****************************************************************************************
     * Runs a select on an object.
     * 
     * @param oid the objects internal id, cannot be <b>null</b>.
     * @param statements the select statements, cannot be <b>null</b> or contain any
     * <b>null</b> elements.
     * @return a String[] with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String[] select(String oid, String[] statements) throws TVCException{
        if(statements == null)
            throw new NullPointerException();
        else if(statements.length == 0)
            return StringUtils.EMPTY_STRING_ARRAY; 
        else{
            Statement[] s = new Statement[statements.length];
            for(int i = 0; i < s.length; i++)
                s[i] = new Statement(statements[i]);
            
            return select(oid, s);
        }
    }
    
    /****************************************************************************************
     * Runs a select on an object.
     * 
     * @param oid the objects internal id, cannot be <b>null</b>.
     * @param statements the select statements, cannot be <b>null</b> or contain any
     * <b>null</b> elements.
     * @return a String[] with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String[] select(String oid, Statement[] statements) throws TVCException{
        if(statements == null)
            throw new NullPointerException();
        else if(statements.length == 0)
            return StringUtils.EMPTY_STRING_ARRAY; 
        else{
            StringList sl = new StringList(statements.length);
            for(Statement statement : statements)
                sl.addElement(statement.toString());
            
            // perform the select
            BusinessObjectWithSelect bows = select(oid, sl);
            
            // get the data
            String[] results = new String[statements.length];
            for(int i = 0 ; i < statements.length; i++)
                results[i] = SelectUtils.getSelectData(bows, statements[i]);
            return results;
        }
    }
    
    /****************************************************************************************
     * Runs a select on a given object ID list.
     * 
     * @param oidList list of objects internal id.
     * @param statement the select statement.
     * @return a String[] with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String[] select(String[] oidList, String statement) throws TVCException{
        return select(oidList, new Statement(statement));
    }
    
    /****************************************************************************************
     * Runs a select on a given object ID list.
     * 
     * @param oidList list of objects internal id.
     * @param statement the select statement.
     * @return a String[] with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String[] select(String[] oidList, Statement statement) throws TVCException{
        StringList selects = new StringList(1);
        selects.addElement(statement.toString());
        BusinessObjectWithSelectList bowsl = select(oidList, selects);
        String[] results = new String[bowsl.size()];
        for(int i = 0; i < bowsl.size(); i++){
            BusinessObjectWithSelect bows = (BusinessObjectWithSelect) bowsl.get(i);
            results[i] = SelectUtils.getSelectData(bows, statement);
        }
        return results;
    }
    
    /****************************************************************************************
     * Runs a select on a given object ID list.
     * 
     * @param oidList list of objects internal id.
     * @param statement the select statement.
     * @return a StringList[] with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static StringList[] selectList(String[] oidList, String statement) throws TVCException{
        return selectList(oidList, new Statement(statement));
    }
    
    /****************************************************************************************
     * Runs a select on a given object ID list.
     * 
     * @param oidList list of objects internal id.
     * @param statement the select statement.
     * @return a StringList[] with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static StringList[] selectList(String[] oidList, Statement statement) throws TVCException{
        StringList selects = new StringList(1);
        selects.addElement(statement.toString());
        BusinessObjectWithSelectList bowsl = select(oidList, selects);
        StringList[] results = new StringList[bowsl.size()];
        for(int i = 0; i < bowsl.size(); i++){
            BusinessObjectWithSelect bows = (BusinessObjectWithSelect) bowsl.get(i);
            results[i] = SelectUtils.getSelectDataList(bows, statement);
        }
        return results;
    }
    
    
    /****************************************************************************************
     * Runs a select on an object.
     * 
     * @param oid the objects internal id, cannot be <b>null</b>.
     * @param statements the select statements, cannot be <b>null</b> or contain any 
     * <b>null</b> elements.
     * @return a StringList[] with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static StringList[] selectList(String oid, String[] statements) throws TVCException{
        if(statements == null)
            throw new NullPointerException();
        else if(statements.length == 0)
            return new StringList[0]; 
        else{
            Statement[] s = new Statement[statements.length];
            for(int i = 0; i < s.length; i++)
                s[i] = new Statement(statements[i]);
            
            return selectList(oid, s);
        }
    }
    
    /****************************************************************************************
     * Runs a select on an object.
     * 
     * @param oid the objects internal id, cannot be <b>null</b>.
     * @param statements the select statements, cannot be <b>null</b> or contain any 
     * <b>null</b> elements.
     * @return a StringList[] with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static StringList[] selectList(String oid, Statement[] statements) throws TVCException{
        if(statements == null){
            throw new NullPointerException();
        }else if(statements.length == 0){
            return new StringList[0]; 
        }else{
            StringList sl = new StringList(statements.length);
            for(Statement statement : statements)
                sl.addElement(statement.toString());
            
            // perform the select
            BusinessObjectWithSelect bows = select(oid, sl);
            
            // get the data
            StringList[] results = new StringList[statements.length];
            for(int i = 0 ; i < statements.length; i++)
                results[i] = SelectUtils.getSelectDataList(bows, statements[i]);
            return results;
        }
    }
    
    /****************************************************************************************
     * This selectList variant opens an object and executes the the select-list with the
     * specified objects context.
     * 
     * @param bo the object to operate on.
     * @param statements the select statements.
     * @return a StringList[] with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static StringList[] selectList(BusinessObject bo, Statement[] statements) throws TVCException{
        StringList selects = SelectUtils.toStringList(statements);
        BusinessObjectWithSelect bows = select( bo, selects);
        return SelectUtils.getSelectDataList(bows, statements);
    }
    
    /****************************************************************************************
     * Returns a StringList with the values selected.
     * 
     * @param oid the objects internal id.
     * @param statement the select statement.
     * @return a StringList with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static StringList selectList(String oid, String statement) throws TVCException{
        if(statement == null)
            throw new NullPointerException();
        else return selectList(oid, new String[]{statement})[0];
    }
    
    /****************************************************************************************
     * Returns a StringList with the values selected.
     * 
     * @param oid the objects internal id.
     * @param statement the select statement, cannot be <b>null</b>.
     * @return a StringList with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static StringList selectList(String oid, Statement statement) throws TVCException{
        if(statement == null)
            throw new NullPointerException();
        else return selectList(oid, new Statement[]{statement})[0];
    }
    
    /****************************************************************************************
     * This select variant executes a select on the given object id and the list of 
     * select statements.
     * 
     * @param objectId the object id of the object to be selected.
     * @param statements the select statements.
     * @return the select data, or <b>null</b> if nothing was returned.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static BusinessObjectWithSelect select(String objectId, StringList statements) throws TVCException{
        if(objectId == null){
            throw new NullPointerException();
        }else{
            // A single id is sent through the list-based select, which uses the id without opening
            // the object.
            BusinessObjectWithSelectList bowsl = select(new String[]{objectId}, statements);
            // An empty result list gives null, so callers that read select data from the result
            // fail with a NullPointerException on that path.
            if(bowsl.isEmpty()){
                return null;
            }else{
                return (BusinessObjectWithSelect) bowsl.get(0);
            }
        }
    }
    
    /****************************************************************************************
     * This select variant executes a select on the given object id list and the list of 
     * select statements.
     * 
     * @param oidList the object id list of the objects to be selected.
     * @param statements the select statements.
     * @return BusinessObjectWithSelectList
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static BusinessObjectWithSelectList select(String[] oidList, Statement[] statements) throws TVCException{
        return select(oidList, SelectUtils.toStringList(statements));
    }
    
    /****************************************************************************************
     * This select variant executes a select on the given object id list and the list of 
     * select statements.
     * 
     * @param oidList the object id list of the objects to be selected.
     * @param statements the select statements.
     * @return the select data, one entry per object.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static BusinessObjectWithSelectList select(String[] oidList, StringList statements) throws TVCException{
        try{
            return BusinessObject.getSelectBusinessObjectData (
                TxManager.getLocalTxContext().getContext(), 
                oidList, 
                statements
            );
        }catch(Exception e){
            throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Returns a String with the values selected.
     * 
     * @param bo the business objects.
     * @param statement the select statement.
     * @return a String with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String select(BusinessObject bo, String statement) throws TVCException{
        StringList selects = new StringList(1);
        selects.addElement(statement);
        BusinessObjectWithSelect bows = select( bo, selects);
        return SelectUtils.getSelectData(bows, statement);
    }
    
    /****************************************************************************************
     * Returns a StringList with the values selected.
     * 
     * @param bo the business objects.
     * @param statement the select statement.
     * @return a StringList with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static StringList selectList(BusinessObject bo, String statement) throws TVCException{
        StringList selects = new StringList(1);
        selects.addElement(statement);
        BusinessObjectWithSelect bows = select( bo, selects);
        return SelectUtils.getSelectDataList(bows, statement);
    }
    
    /****************************************************************************************
     * Returns a String[] with the values selected.
     * 
     * @param bo the business objects.
     * @param statement the select statement.
     * @return a String[] with the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String[] selectArray(BusinessObject bo, String statement) throws TVCException{
        StringList result = selectList(bo,statement);
        return StringUtils.toArray(result);
    }

    /****************************************************************************************
     * This select method opens an object and executes the the select-list with the 
     * objects context.
     * 
     * @param bo the business object.
     * @param selectStatements the select statements.
     * @return the select data.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static BusinessObjectWithSelect select(BusinessObject bo, StringList selectStatements) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            return bo.select(TxManager.getLocalTxContext().getContext(), selectStatements);
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * This method returns the basic data for an object.
     * 
     * @param bo the business object.
     * @return BusinessObjectBasics the BusinessObjectBasics for the business object.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static BusinessObjectBasics getBasics(BusinessObject bo) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            return bo.getBasics(TxManager.getLocalTxContext().getContext());
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    

    /****************************************************************************************
     * This method returns the business interfaces for an object.
     * 
     * @param bo the business object.
     * @return BusinessInterfaceList the business interfaces.
     * @throws TVCException if an ematrix error occurs.
     ****************************************************************************************/
    public static BusinessInterfaceList getBusinessInterfaces(BusinessObject bo) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            return bo.getBusinessInterfaces(TxManager.getLocalTxContext().getContext());
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Returns all business interfaces for a given object id.
     * 
     * @param objectId the object id.
     * @return the list of business interfaces for the specified object.
     * @throws TVCException if an enovia error occurs.
     * @throws NullPointerException if the given object id is <b>null</b>.
     ****************************************************************************************/
    public static BusinessInterfaceList getBusinessInterfaces(String objectId) throws TVCException{
        if(objectId == null)
            throw new NullPointerException();
        else{
            try{
                return getBusinessInterfaces(new BusinessObject(objectId));
            }catch(MatrixException e){
                throw new TVCException(e);
            }
        }
    }
    
    /****************************************************************************************
     * This method returns attributes information for an object.
     * 
     * @param bo the business object.
     * @return AttributeList the matrix.db AttributeList.
     * @throws TVCException if an ematrix error occurs.
     ****************************************************************************************/
    public static AttributeList getAttributes(BusinessObject bo) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            return bo.getAttributeValues(TxManager.getLocalTxContext().getContext(), true);
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Modifies the given expression of the given object id.
     * 
     * @param objectId the object id, cannot be <b>null</b>.
     * @param expr the expression, cannot be <b>null</b>.
     * @param newValue the new value for the expression, cannot be <b>null</b>.
     * @throws TVCException if supplied expression is not handled.
     ****************************************************************************************/
    public static void modify(String objectId, String expr, String newValue) throws TVCException{
        if(expr.startsWith("attribute[")){
            // The name is taken from after "attribute[" (10 characters) up to the first ']'. For
            // example "attribute[Weight]" gives "Weight". The branches are prefix matches and are
            // tested in order, so "owner" is checked before "altowner1" only because they do not
            // share a prefix.
            String attrName = expr.substring(10, expr.indexOf("]"));
            setAttribute(objectId, attrName, newValue);
        }else if(expr.startsWith("description")){
            setDescription(objectId, newValue);
        }else if(expr.startsWith("type")){
            changeType(objectId, newValue);
        }else if(expr.startsWith("name")){
            changeName(objectId, newValue);
        }else if(expr.startsWith("revision")){
            changeRevision(objectId, newValue);
        }else if(expr.startsWith("owner")){
            changeOwner(objectId, newValue);
        }else if(expr.startsWith("altowner1")){
            changeAltOwner1(objectId, newValue);
        }else if(expr.startsWith("altowner2")){
            changeAltOwner2(objectId, newValue);
        }else if(expr.startsWith("vault")){
            changeVault(objectId, newValue);
        }else if(expr.startsWith("policy")){
            changePolicy(objectId, newValue);
        }else{
            throw new TVCException("Expression '" + expr + "' not supported.");
        }
    }

    /****************************************************************************************
     * Modifies the given expression of the given object.
     * 
     * @param bo the business object, cannot be <b>null</b>.
     * @param expr the expression, cannot be <b>null</b>.
     * @param newValue the new value for the expression, cannot be <b>null</b>.
     * @throws TVCException if supplied expression is not handled.
     ****************************************************************************************/
    public static void modify(BusinessObject bo, String expr, String newValue) throws TVCException{
        // This object-based variant supports fewer expressions than the id-based one; revision,
        // altowner, vault and policy throw here.
        if(expr.startsWith("attribute[")){
            String attrName = expr.substring(10, expr.indexOf("]"));
            setAttribute(bo, attrName, newValue);
        }else if(expr.startsWith("description")){
            setDescription(bo, newValue);
        }else if(expr.startsWith("owner")){
            changeOwner(bo, newValue);
        }else if(expr.startsWith("name")){
            changeName(bo, newValue);
        }else if(expr.startsWith("type")){
            changeType(bo, newValue);
        }else{
            throw new TVCException("Expression '" + expr + "' not supported.");
        }
    }
    
    /****************************************************************************************
     * Modifies a single attribute on the given object.
     * 
     * @param objectId the object id, cannot be <b>null</b>.
     * @param attribute the attribute name, cannot be <b>null</b>.
     * @param value the attribute value, cannot be <b>null</b>.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void setAttribute(String objectId, String attribute, String value) throws TVCException{
        if(objectId == null)
            throw new NullPointerException();
        else if(attribute == null)
            throw new NullPointerException();
        else if(value == null)
            throw new NullPointerException();
        else if("description".equalsIgnoreCase(attribute)){
            setAttribute(
                BusinessObjectUtils.newBusinessObject(objectId), 
                attribute, 
                value
            );
        }else{
            MQLUtils.mql(
                new StringBuilder()
                    .append("escape modify businessobject \"")
                    .append(MQLUtils.escapeString(objectId)).append("\" ")
                    .append('"').append(MQLUtils.escapeString(attribute)).append("\" ")
                    .append('"').append(MQLUtils.escapeString(value)).append('"')
                    .toString()              
            );
        }
    }
    
    /****************************************************************************************
     * Modifies the given attribute(s) on the given object.
     * 
     * @param objectId the object id, cannot be <b>null</b>.
     * @param attributes the attribute names, cannot be <b>null</b>.
     * @param values the attribute values, cannot be <b>null</b>.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void setAttributes(String objectId, String[] attributes, String[] values) throws TVCException{
        if(objectId == null)
            throw new NullPointerException();
        else if(attributes == null)
            throw new NullPointerException();
        else if(values == null)
            throw new NullPointerException();
        else if(attributes.length != values.length)
            throw new IllegalArgumentException();
        else if(attributes.length == 0)
            throw new IllegalArgumentException();
        
        StringBuilder mql = new StringBuilder()
            .append("escape modify businessobject ")
            .append('"').append(MQLUtils.escapeString(objectId));
        
        // Builds pairs of the form "attr" "value" after the object id. The opening quote of each
        // pair closes the quote left open by the previous token, and the final "\";" closes the
        // last value.
        for(int i = 0; i < attributes.length; i++){
            if(attributes[i] == null)
                throw new NullPointerException();
            else if(values[i] == null)
                throw new NullPointerException();
            else if("description".equalsIgnoreCase(attributes[i])){
                
                // clear buffer
                mql = null;
                
                // create list & reuse the loop variable
                AttributeList list = new AttributeList();
                for(i = 0; i < attributes.length; i++){
                    
                    // no need to re-check though this is a safety measure
                    if(attributes[i] == null)
                        throw new NullPointerException();
                    else if(values[i] == null)
                        throw new NullPointerException();
                    
                    AttributeType type = new AttributeType(attributes[i]);
                    list.addElement(new Attribute(type, values[i]));
                }
                
                // set the list
                setAttributes(objectId, list);
                
                // done
                return;
            }else{
                mql
                    .append("\" \"")
                    .append(MQLUtils.escapeString(attributes[i])).append("\" \"")
                    .append(MQLUtils.escapeString(values[i]));
            }
        }
        
        mql.append("\";");
        MQLUtils.mql(mql.toString());
    }

    /****************************************************************************************
     * Sets a single attribute on the given object.
     * 
     * @param bo the object, cannot be <b>null</b>.
     * @param attribute the attribute to apply on the object.
     * @param value the value to apply.
     * @throws TVCException if any enovia error occurs.
     ****************************************************************************************/
    public static void setAttribute(BusinessObject bo, String attribute, String value) throws TVCException{
        setAttribute(bo, new Attribute(new AttributeType(attribute), value));
    }
    
    /****************************************************************************************
     * Sets a single attribute on the given object.
     * 
     * @param bo the object, cannot be <b>null</b>.
     * @param attribute the attribute to apply on the object.
     * @throws TVCException if any enovia error occurs.
     ****************************************************************************************/
    public static void setAttribute(BusinessObject bo, Attribute attribute) throws TVCException{
        AttributeList list = new AttributeList(1);
        list.addElement(attribute);
        setAttributes(bo, list);
    }
    
    /****************************************************************************************
     * This method sets attributes to a business object.
     * 
     * @param bo the business object.
     * @param attributes AttributeList containing the Attribute instances.
     * @throws TVCException if an ematrix error occurs.
     ****************************************************************************************/
    public static void setAttributes(BusinessObject bo, AttributeList attributes) throws TVCException{

        CloseHandle status = open(bo);
        
        try{
            Context ctx = TxManager.getLocalTxContext().getContext();
            // setAttributes only stages the values; update writes them to the database.
            bo.setAttributes(ctx, attributes);
            bo.update(ctx);
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Sets attributes on the given object.
     * 
     * @param objectId the object id.
     * @param attributes the attributes to set.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void setAttributes(String objectId, AttributeList attributes) throws TVCException{
        setAttributes(BusinessObjectUtils.newBusinessObject(objectId), attributes);
    }
    
    /****************************************************************************************
     * This method changes the business objects name.
     * 
     * @param bo the business object.
     * @param newName The new name to be applied.
     * @return the changed object.
     * @throws TVCException if an ematrix error occurs.
     ****************************************************************************************/
    public static BusinessObject changeName(BusinessObject bo, String newName) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            // getTNR, getVaultName and getPolicyName each open the object again. They find it
            // already open, so their handles leave it open for this method's own handle to close.
            String[] tnr = getTNR(bo);
            return bo.change(TxManager.getLocalTxContext().getContext(), tnr[0], newName, tnr[2], getVaultName(bo), getPolicyName(bo));
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * This method changes the business objects type.
     * 
     * @param bo the business object.
     * @param newType the new type
     * @return the changed object.
     * @throws TVCException if an ematrix error occurs.
     ****************************************************************************************/
    public static BusinessObject changeType(BusinessObject bo, String newType) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            String[] tnr = getTNR(bo);
            return bo.change(TxManager.getLocalTxContext().getContext(), newType, tnr[1], tnr[2], getVaultName(bo), getPolicyName(bo));
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    public static void changeType(String objectId, String newValue) throws TVCException {
        change(objectId, "type", newValue);
    }

    public static void changeName(String objectId, String newValue) throws TVCException {
        change(objectId, "name", newValue);
    }

    /****************************************************************************************
     * Changes a revision on an existing object. The object is temporarily renamed while 
     * the revision is changed.
     * 
     * @param objectId the object id of the object.
     * @param newValue the new revision value.
     * @throws TVCException if an ematrix error occurs.
     ****************************************************************************************/
    public static void changeRevision(String objectId, String newValue) throws TVCException {
        // Renames the object to name_<millis> while setting the revision, then restores the
        // original name in a second statement. Both are sent as one ';'-separated MQL call. If the
        // second statement fails, the temporary name remains.
        String name = BusinessObjectUtils.select(objectId, Statement.NAME);
        MQLUtils.mql(
            new StringBuilder()
                .append("escape modify businessobject \"").append(MQLUtils.escapeString(objectId))
                .append("\" name \"").append(MQLUtils.escapeString(name)).append("_").append(System.currentTimeMillis())
                .append("\" revision \"").append(MQLUtils.escapeString(newValue)).append("\";")
                .append("escape modify businessobject \"").append(MQLUtils.escapeString(objectId)).append("\" name \"").append(MQLUtils.escapeString(name)).append("\";")
                .toString()        
        );
    }

    public static void changeOwner(String objectId, String newValue) throws TVCException {
        change(objectId, "owner", newValue);
    }

    public static void changeAltOwner1(String objectId, String newValue) throws TVCException {
        change(objectId, "altowner1", newValue);
    }
    
    public static void changeAltOwner2(String objectId, String newValue) throws TVCException {
        change(objectId, "altowner2", newValue);
    }
    
    public static void changeVault(String objectId, String newValue) throws TVCException {
        change(objectId, "vault", newValue);
    }
    
    public static void changePolicy(String objectId, String newValue) throws TVCException {
        change(objectId, "policy", newValue);
    }
    
    private static void change(String objectId, String field, String newValue) throws TVCException {
        MQLUtils.mql(
            String.format(
                "escape modify businessobject \"%s\" %s \"%s\"", 
                MQLUtils.escapeString(objectId), 
                field, 
                MQLUtils.escapeString(newValue)
            )
        );
    }

    /****************************************************************************************
     * This method changes the business objects owner.
     * 
     * @param bo the business object.
     * @param owner the new owner.
     * @throws TVCException if an ematrix error occurs.
     ****************************************************************************************/
    public static void changeOwner(BusinessObject bo, String owner) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            ADKCompatFactory.getADKCompat().setOwner(bo, owner);
            bo.update(TxManager.getLocalTxContext().getContext());
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Sets the description on the given object.
     * 
     * @param bo the business object to update.
     * @param value new description.
     * @throws TVCException if an eMatrix error occurs.
     ****************************************************************************************/
    public static void setDescription(BusinessObject bo, String value) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            ADKCompatFactory.getADKCompat().setDescription(bo, value);
            bo.update(TxManager.getLocalTxContext().getContext());
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Sets the description in the given object (escape syntax).
     * 
     * @param objectId the object id.
     * @param value new description.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void setDescription(String objectId, String value) throws TVCException{
        
        if(objectId == null)
            throw new NullPointerException("objectId is null");
        
        // A null description is written as an empty string, which clears the description.
        if(value == null)
            value = "";
        
        MQLUtils.mql(
            new StringBuilder()
                .append("escape modify businessobject \"")
                .append(MQLUtils.escapeString(objectId))
                .append("\" description \"")
                .append(MQLUtils.escapeString(value))
                .append("\";")
                .toString()             
        );
    }
    
    /****************************************************************************************
     * Modifies an objects modified date.
     * 
     * @param objectId the object id.
     * @param date the date to apply, <b>null</b> for the current date.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void setModified(String objectId, Date date) throws TVCException{
        // A null date means the current time.
        if(objectId == null)
            throw new NullPointerException("objectId is null");
        else if(date == null)
            date = new Date();
        MQLUtils.mql(
            String.format(
                "escape modify businessobject \"%s\" modified \"%s\"",
                MQLUtils.escapeString(objectId), 
                MQLUtils.escapeString(DateUtils.format(date))
            )
        );
    }
    
    /****************************************************************************************
     * Modifies an objects originated date.
     * 
     * @param objectId the object id.
     * @param date the date to apply, <b>null</b> for the current date.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void setOriginated(String objectId, Date date) throws TVCException{
        if(objectId == null)
            throw new NullPointerException("objectId is null");
        else if(date == null)
            date = new Date();

        MQLUtils.mql(
            String.format(
                "escape modify businessobject \"%s\" originated \"%s\"",
                MQLUtils.escapeString(objectId), 
                MQLUtils.escapeString(DateUtils.format(date))
            )
        );
    }
    
    /****************************************************************************************
     * Updates the given object.
     * 
     * @param objectId the object id.
     * @param attributes attributes (can be <b>null</b> or empty).
     * @param description the description (can be <b>null</b>).
     * @param owner the owner (can be <b>null</b>).
     * @throws TVCException if any enovia error occurs.
     ****************************************************************************************/
    public static void update(String objectId, AttributeList attributes, String description, String owner)throws TVCException{
        update(BusinessObjectUtils.newBusinessObject(objectId), attributes, description, owner);
    }
    
    /****************************************************************************************
     * Updates the given object.
     * 
     * @param object the object to update.
     * @param attributes attributes (can be <b>null</b>).
     * @param description the description (can be <b>null</b>).
     * @param owner the owner (can be <b>null</b>).
     * @throws TVCException is any error occurs.
     ****************************************************************************************/
    public static void update(BusinessObject object, AttributeList attributes, String description, String owner) throws TVCException{
        // Nothing is opened or written when there is nothing to change. Description, owner and
        // attributes are all staged first and then stored with a single update.
        if( (attributes != null && !attributes.isEmpty()) || description != null || owner != null){
            
            CloseHandle status = open(object);
            
            try{
                Context ctx = TxManager.getLocalTxContext().getContext();
                
                if(description != null)
                    ADKCompatFactory.getADKCompat().setDescription(object, description);
                
                if(owner != null)
                    ADKCompatFactory.getADKCompat().setOwner(object, owner);
                
                if(attributes != null && !attributes.isEmpty())
                    object.setAttributes(ctx, attributes); 
                
                object.update(ctx);
            }catch(MatrixException e){
                throw new TVCException(e);
            }finally{
                status.close(object);
            }
        }
    }
    
    /****************************************************************************************
     * Returns the next revision sequence for a given {@link BusinessObject} instance. 
     * 
     * @param bo the object to get the sequence from
     * @return the new sequenze as a {@link String}.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String getNextSequence(BusinessObject bo) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            return bo.getNextSequence(TxManager.getLocalTxContext().getContext());
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Checks to see if an object is in its first state on its policy.
     * 
     * @param bo the object to check.
     * @return <b>true</b> if the first state is the current state,  <b>false</b> otherwise.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static boolean isInFirstState(BusinessObject bo) throws TVCException{
        StateList states = getStates(bo);
        // Throws if the policy has no states. firstElement and lastElement do not return null for
        // an empty list.
        State state = (State)states.firstElement();
        return state.isCurrent();
    }
    
    /****************************************************************************************
     * Checks to see if an object is in its last state on its policy.
     * 
     * @param bo the object to check.
     * @return <b>true</b> if the last state is the current state, <b>false</b> otherwise.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static boolean isInLastState(BusinessObject bo) throws TVCException{
        StateList states = getStates(bo);
        
        // get the last state
        State last = (State) states.lastElement();
        
        // return true if the last state is current
        return last.isCurrent();
    }

    /****************************************************************************************
     * This method expands relationships to / from start object.
     * 
     * @param bo Business Object which specifies the object to be expanded.
     * @param level Number of depth levels to expand.
     * @param objectWhere Query specifying object selection criteria.
     * @param relationshipWhere Query specifying rel selection criteria.
     * @param visuals the visuals, <b>null</b> for a default instance.
     * @return the expansion.
     * @throws TVCException if an ematrix error occurs.
     ****************************************************************************************/
    public static Expansion expand(BusinessObject bo, short level, String objectWhere, String relationshipWhere, Visuals visuals) throws TVCException {
        CloseHandle status = open(bo);
        
        try{
            if(visuals == null)
                visuals = new Visuals();
            Context ctx = TxManager.getLocalTxContext().getContext();
            return bo.expand(ctx, level, objectWhere, relationshipWhere, visuals);
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Expands all to / from relationships of the given object and returns the select 
     * statements specified for both objects and relationships.<br>
     * The expansion is made with limit=0 and checkHidden=true.
     * 
     * @param objectId the object id to start expand from.
     * @param relationshipPattern the relationship pattern.
     * @param typePattern the type pattern.
     * @param selectBusStatements the list of business object select statements.
     * @param selectRelStatements the list of relationship select statements.
     * @param getTo expand to.
     * @param getFrom expand from.
     * @param recurseToLevel expand to the specified level.
     * @param objectWhereClause the object where clause.
     * @param relationshipWhereClause the relationship where clause.
     * @param list
     * @return the {@link ExpansionWithSelect} instance.
     * @throws TVCException if an enovia error occurs.
     * @see ExpansionWithSelect
     ****************************************************************************************/
    public static ExpansionWithSelect expandSelect(String objectId, String relationshipPattern, String typePattern, StringList selectBusStatements, StringList selectRelStatements, boolean getTo, boolean getFrom, int recurseToLevel, String objectWhereClause, String relationshipWhereClause, boolean list) throws TVCException{
        // The cast to short truncates levels above 32767.
        return expandSelect(objectId, relationshipPattern, typePattern, selectBusStatements, selectRelStatements, getTo, getFrom, (short) recurseToLevel, objectWhereClause, relationshipWhereClause, list);
    }
    
    /****************************************************************************************
     * Expands all to / from relationships of the given object and returns the select 
     * statements specified for both objects and relationships.<br>
     * The expansion is made with limit=0 and checkHidden=true.
     * 
     * @param objectId the object id to start expand from.
     * @param relationshipPattern the relationship pattern.
     * @param typePattern the type pattern.
     * @param selectBusStatements the list of business object select statements.
     * @param selectRelStatements the list of relationship select statements.
     * @param getTo expand to.
     * @param getFrom expand from.
     * @param recurseToLevel expand to the specified level.
     * @param objectWhereClause the object where clause.
     * @param relationshipWhereClause the relationship where clause.
     * @param list
     * @return the {@link ExpansionWithSelect} instance.
     * @throws TVCException if an enovia error occurs.
     * @see ExpansionWithSelect
     ****************************************************************************************/
    public static ExpansionWithSelect expandSelect(String objectId, String relationshipPattern, String typePattern, StringList selectBusStatements, StringList selectRelStatements, boolean getTo, boolean getFrom, short recurseToLevel, String objectWhereClause, String relationshipWhereClause, boolean list) throws TVCException{
        return expandSelect(newBusinessObject(objectId), relationshipPattern, typePattern, selectBusStatements, selectRelStatements, getTo, getFrom, recurseToLevel, objectWhereClause, relationshipWhereClause, list);
    }
    
    /****************************************************************************************
     * Expands the given object recursively to the end in the given direction (expand 
     * in both directions not supported).<br>
     * Each returned array holds the last value of an output line at index 0 and the value 
     * before it at index 1. The same array instance is reused for every element.
     * 
     * @param objectId the object id.
     * @param relationshipPattern the relationship pattern, can be <b>null</b>.
     * @param typePattern the type pattern, can be <b>null</b>.
     * @param getTo <b>true</b> to expand in 'to' direction.
     * @param getFrom <b>true</b> to expand in 'from' direction.
     * @param objectWhereClause the object where clause, can be <b>null</b>.
     * @param relationshipWhereClause the relationship where clause, can be <b>null</b>.
     * @return the iterator over the expanded lines.
     * @throws TVCException if an enovia error occurs or both directions are requested.
     ****************************************************************************************/
    public static Iterator<String[]> expandToEnd(
        String objectId,  
        String relationshipPattern, 
        String typePattern, 
        boolean getTo, 
        boolean getFrom,
        String objectWhereClause,
        String relationshipWhereClause
    ) throws TVCException{
        
        //
        // CheckError
        //
        if(getTo && getFrom)
            throw new TVCException("Can not expand in both 'to' and 'from' direction.");
        
        //
        // Build MQL expression
        //
        StringBuilder mql = new StringBuilder();
        mql.append("escape expand businessobject \"").append(MQLUtils.escapeString(objectId)).append("\"");
        
        //
        // Add direction
        //
        if(getTo)
            mql.append(" to");
        else
            mql.append(" from");
        
        //
        // Add relationship pattern
        //
        if(!StringUtils.isOnlyWhitespaceOrEmpty(relationshipPattern))
            mql.append(" relationship \"").append(MQLUtils.escapeString(relationshipPattern)).append("\"");
        
        //
        // Add type pattern
        //
        if(!StringUtils.isOnlyWhitespaceOrEmpty(typePattern))
            mql.append(" type \"").append(MQLUtils.escapeString(typePattern)).append("\"");
        
        //
        // Add recurse & object select
        //
        mql.append(" recurse to end");
        // The bus select comes before the object where clause and the rel select comes before the
        // rel where clause, so each where clause follows its own select.
        mql.append(" select bus id");
        
        //
        // Object where clause
        //
        if(!StringUtils.isOnlyWhitespaceOrEmpty(objectWhereClause))
            mql.append(" where \"").append(MQLUtils.escapeString(objectWhereClause)).append("\"");
        
        //
        // Relationship select & where
        //
        mql.append(" select rel id");
        if(!StringUtils.isOnlyWhitespaceOrEmpty(relationshipWhereClause))
            mql.append(" where \"").append(MQLUtils.escapeString(relationshipWhereClause)).append("\"");
        
        //
        // Output format
        //
        mql.append(" dump |");
        
        //
        // Execute query
        //
        final Enumeration<String> lines = JDLFactory.getInstance().mql().executeTok(mql.toString());

        //
        // Parse lines
        //
        return new Iterator<String[]>(){
            private final String[] arr = new String[2];
            public boolean hasNext(){
                return lines.hasMoreElements();
            }
            
            // Each dump line is split on its last two '|' separators. The last field goes to index
            // 0 and the one before it to index 1. For "a|b|c|123|456" this gives arr[0]="456" and
            // arr[1]="123". The same array is returned on every call, so a caller that keeps a
            // result must copy it before calling next() again.
            public String[] next(){
                String line = (String)lines.nextElement();
                int lastPipe = line.lastIndexOf('|');
                // If the line has only one '|', this index is -1 and arr[1] becomes everything
                // before that pipe.
                int nextLastPipe = line.lastIndexOf('|', lastPipe-1);
                arr[0] = line.substring(lastPipe+1);
                arr[1] = line.substring(nextLastPipe+1, lastPipe);
                return arr;
            }
            
            public void remove(){
                throw new UnsupportedOperationException("remove() is not supported");
            }
        };
    }
    
    /****************************************************************************************
     * Returns an expansion iterator.
     * 
     * @param objectId the object id to start expand from.
     * @param pageSize the page size.
     * @param relationshipPattern the relationship pattern.
     * @param typePattern the type pattern.
     * @param selectBusStatements the list of business object select statements.
     * @param selectRelStatements the list of relationship select statements.
     * @param getTo expand to.
     * @param getFrom expand from.
     * @param recurseToLevel expand to the specified level.
     * @param objectWhereClause the object where clause.
     * @param relationshipWhereClause the relationship where clause.
     * @param list
     * @param limit the limit.
     * @param checkHidden whether hidden types are checked.
     * @return the {@link ExpansionIterator} instance.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static ExpansionIterator getExpansionIterator(
        String objectId, 
        short pageSize,
        String relationshipPattern, 
        String typePattern, 
        StringList selectBusStatements, 
        StringList selectRelStatements, 
        boolean getTo, 
        boolean getFrom, 
        short recurseToLevel, 
        String objectWhereClause, 
        String relationshipWhereClause, 
        boolean list, 
        short limit,  
        boolean checkHidden) throws TVCException{
        return getExpansionIterator(
            newBusinessObject(objectId), 
            pageSize,
            relationshipPattern,
            typePattern, 
            selectBusStatements, 
            selectRelStatements,
            getTo,
            getFrom,
            recurseToLevel,
            objectWhereClause, 
            relationshipWhereClause, 
            list,
            limit, 
            checkHidden
        );
    }
    
    /****************************************************************************************
     * Get an {@link ExpansionIterator} instance.
     * 
     * @param bo the business object to start the expansion on, cannot be <b>null</b>
     * @param pageSize the page size.
     * @param relationshipPattern the relationship pattern, empty for all
     * @param typePattern the type pattern, empty for all
     * @param selectBusStatements the {@link StringList} of business {@link Statement}s
     * @param selectRelStatements the {@link StringList} of relationship {@link Statement}s
     * @param getTo <b>true</b> if objects should be expanded in and <i>to</i>-direction
     * @param getFrom <b>true</b> if objects should be expanded in and <i>from</i>-direction
     * @param recurseToLevel the maximum level of objects to expand
     * @param objectWhereClause the object MQL where-clause to use
     * @param relationshipWhereClause the relationship MQL where-clause to use
     * @param list
     * @param limit the limit
     * @param checkHidden whether hidden types are checked.
     * @return the {@link ExpansionIterator} instance.
     * @throws TVCException if an Eneovia error occurs.
     * @see ExpansionIterator
     ****************************************************************************************/
    public static ExpansionIterator getExpansionIterator(
        BusinessObject bo,
        short pageSize,
        String relationshipPattern, 
        String typePattern, 
        StringList selectBusStatements, 
        StringList selectRelStatements, 
        boolean getTo, 
        boolean getFrom, 
        short recurseToLevel, 
        String objectWhereClause, 
        String relationshipWhereClause, 
        boolean list, 
        short limit, 
        boolean checkHidden
    ) throws TVCException{
        // The object is opened before the arguments are defaulted. Blank patterns become "*",
        // which matches everything, and blank where clauses become "".
        CloseHandle status = open(bo);

        //
        // Fix arguments
        //
        if(StringUtils.isOnlyWhitespaceOrEmpty(relationshipPattern))
            relationshipPattern = "*";

        if(StringUtils.isOnlyWhitespaceOrEmpty(typePattern))
            typePattern = "*";

        if(selectBusStatements == null)
            selectBusStatements = EMPTY_SELECTS;

        if(selectRelStatements == null)
            selectRelStatements = EMPTY_SELECTS;

        if(StringUtils.isOnlyWhitespaceOrEmpty(objectWhereClause))
            objectWhereClause = "";

        if(StringUtils.isOnlyWhitespaceOrEmpty(relationshipWhereClause))
            relationshipWhereClause = "";

        //
        // Execute
        //
        try{
            return bo.getExpansionIterator(
                TxManager.getLocalTxContext().getContext(),
                relationshipPattern, 
                typePattern, 
                selectBusStatements, 
                selectRelStatements, 
                getTo, 
                getFrom, 
                recurseToLevel, 
                objectWhereClause,
                relationshipWhereClause,
                limit,
                checkHidden,
                list,
                pageSize
            );
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    
    /****************************************************************************************
     * This method expands relationships to / from start object.
     * 
     * @param bo the object to start expand from.
     * @param relationshipPattern the relationship pattern.
     * @param typePattern the type pattern.
     * @param selectBusStatements the list of business object select statements.
     * @param selectRelStatements the list of relationship select statements.
     * @param getTo expand to.
     * @param getFrom expand from.
     * @param recurseToLevel expand to the specified level.
     * @param objectWhereClause the object where clause.
     * @param relationshipWhereClause the relationship where clause.
     * @param list
     * @return the {@link ExpansionWithSelect} instance.
     * @throws TVCException if an enovia error occurs.
     * @see ExpansionWithSelect
     ****************************************************************************************/
    public static ExpansionWithSelect expandSelect(BusinessObject bo, String relationshipPattern, String typePattern, StringList selectBusStatements, StringList selectRelStatements, boolean getTo, boolean getFrom, int recurseToLevel, String objectWhereClause, String relationshipWhereClause, boolean list) throws TVCException{
        return expandSelect(bo, relationshipPattern, typePattern, selectBusStatements, selectRelStatements, getTo, getFrom, (short) recurseToLevel, objectWhereClause, relationshipWhereClause, list);
    }
    
    /****************************************************************************************
     * This method expands relationships to / from start object, with limit=0 and 
     * checkHidden=true.
     * 
     * @param bo the object to start expand from.
     * @param relationshipPattern the relationship pattern.
     * @param typePattern the type pattern.
     * @param selectBusStatements the list of business object select statements.
     * @param selectRelStatements the list of relationship select statements.
     * @param getTo expand to.
     * @param getFrom expand from.
     * @param recurseToLevel expand to the specified level.
     * @param objectWhereClause the object where clause.
     * @param relationshipWhereClause the relationship where clause.
     * @param list
     * @return the {@link ExpansionWithSelect} instance.
     * @throws TVCException if an enovia error occurs.
     * @see ExpansionWithSelect
     ****************************************************************************************/
    public static ExpansionWithSelect expandSelect(BusinessObject bo, String relationshipPattern, String typePattern, StringList selectBusStatements, StringList selectRelStatements, boolean getTo, boolean getFrom, short recurseToLevel, String objectWhereClause, String relationshipWhereClause, boolean list) throws TVCException{
        // This overload fixes limit at 0 and checkHidden at true.
        return expandSelect(bo, relationshipPattern, typePattern, selectBusStatements, selectRelStatements, getTo, getFrom, recurseToLevel, objectWhereClause, relationshipWhereClause, list, (short)0, true);
    }

    /****************************************************************************************
     * This method expands relationships to / from start object.
     * 
     * @param o Business Object which specifies the object to search from.
     * @param sRelationshipPattern Only rel names matching this pattern are returned.
     * @param sObjectPattern Only business objects matching this pattern are returned.
     * @param slBusSelects List of business selectables to return.
     * @param slRelSelects List of rel selectables to return.
     * @param bGetTo Flag: expand <b>to</b> direction?
     * @param bGetFrom Flag: expand <b>from</b> direction?
     * @param recurseToSum Number of depth levels to expand.
     * @param sBusWhere Query specifying object selection criteria.
     * @param sRelWhere Query specifying rel selection criteria.
     * @param list
     * @param limit the limit
     * @param checkHidden the checking of hidden type
     * @return the {@link ExpansionWithSelect} instance.
     * @throws TVCException if an ematrix error occurs.
     * @see ExpansionWithSelect
     ****************************************************************************************/
    public static ExpansionWithSelect expandSelect(BusinessObject o, String sRelationshipPattern, String sObjectPattern, StringList slBusSelects, StringList slRelSelects, boolean bGetTo, boolean bGetFrom, short recurseToSum, String sBusWhere, String sRelWhere, boolean list, short limit, boolean checkHidden) throws TVCException{
        CloseHandle status = open(o);

        // fix parameters
        if(StringUtils.isOnlyWhitespaceOrEmpty(sRelationshipPattern)){
            sRelationshipPattern = "*";
        }
        if(StringUtils.isOnlyWhitespaceOrEmpty(sObjectPattern)){
            sObjectPattern = "*";
        }
        if(slBusSelects == null){
            slBusSelects = EMPTY_SELECTS;
        }
        if(slRelSelects == null){
            slRelSelects = EMPTY_SELECTS;
        }
        if(StringUtils.isOnlyWhitespaceOrEmpty(sBusWhere)){
            sBusWhere = "";
        }
        if(StringUtils.isOnlyWhitespaceOrEmpty(sRelWhere)){
            sRelWhere = "";
        }

        // perform expand
        try{
            return o.expandSelect(TxManager.getLocalTxContext().getContext(), sRelationshipPattern, sObjectPattern, slBusSelects, slRelSelects, bGetTo, bGetFrom, recurseToSum, sBusWhere, sRelWhere, limit, checkHidden, list);
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(o);
        }
    }
    
    /****************************************************************************************
     * The Expand Select-list used when no select-list is defined.
     ****************************************************************************************/
    private static final StringList EMPTY_SELECTS = new StringList(0, 0);
    
    /****************************************************************************************
     * Schedules the given state of an object to the given date.
     * 
     * @param bo the business object.
     * @param stateName the state name.
     * @param date the scheduled date.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static void schedule(BusinessObject bo, String stateName, Date date) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            // getState returns null for an unknown state name, and that null is passed on to
            // schedule.
            State state = getState(bo, stateName);
            bo.schedule(TxManager.getLocalTxContext().getContext(), state, DateUtils.format(date));
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Copies all files from the source object to the target object, replacing the files 
     * of the target object.
     * 
     * @param srcObjectId the source object id.
     * @param targetObjectId the target object id.
     * @return the number of copied files.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static int copyFiles(String srcObjectId, String targetObjectId) throws TVCException{
        return copyFiles(srcObjectId, targetObjectId, false);
    }
    
    /****************************************************************************************
     * Copies all files from the source object to the target object.
     * 
     * @param srcObjectId the source object id.
     * @param targetObjectId the target object id.
     * @param append <b>true</b> to keep the existing files of the target object.
     * @return the number of copied files.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static int copyFiles(String srcObjectId, String targetObjectId, boolean append) throws TVCException{
        long begin = 0L;
        if(logger.isDebugEnabled()){
            logger.debug("About to copy files from " + srcObjectId + " to " + targetObjectId);
            begin = System.currentTimeMillis();
        }
        
        // Copying an object onto itself is skipped and returns 0. With append=false it would
        // otherwise replace the very files being copied.
        if(srcObjectId.equals(targetObjectId)){
            if(logger.isDebugEnabled())
                logger.debug("Target and source businessobjects were the same, copy aborted !");
            return 0;
        }
        
        //
        // Get the files and their formats
        //
        StringList[] results = selectList(srcObjectId, new Statement[]{Statement.FORMAT_FILE_NAME, Statement.FORMAT_FILE_FORMAT});
        int[] len = new int[results.length];
        for(int i = 0; i < results.length; i++)
            len[i] = results[i] == null ? 0 : results[i].size();
        
        // The name and format selects must line up one to one, because the file at index i is
        // checked out with the format at index i.
        if(len[0] != len[1])
            throw new TVCException("Failed to copy files as select statements returned inconsistent data [files={" 
                + StringUtils.concat(results[0], ",") + "}, formats={" + StringUtils.concat(results[1], ",") + "}]");
        
        if(len[0] <= 0){
            if(logger.isDebugEnabled())
                logger.debug("No files on source businessobject, copy aborted !");
            return 0;
        }
        
        //
        // Copy through a temporary workspace
        //
        File tmpDir;
        try{
            tmpDir = IOUtils.newTempDir();
        }catch(IOException e){
            throw new TVCException(e);
        }
        
        try{
            String dir = tmpDir.getAbsolutePath();
            if(logger.isDebugEnabled())
                logger.debug("Workspace: " + dir);
            
            BusinessObject srcObj = newBusinessObject(srcObjectId);
            BusinessObject targetObj = newBusinessObject(targetObjectId);
            Context c = TxManager.getLocalTxContext().getContext();
            
            for(int i = 0; i < len[0]; i++){
                String file = (String)results[0].get(i);
                String format = (String)results[1].get(i);
                if(logger.isDebugEnabled())
                    logger.debug("Copy file: " + file + " (" + format + ")");
                
                try{
                    srcObj.checkoutFile(c, false, format, file, dir);
                }catch(MatrixException e){
                    throw new TVCException("Failed to checkout file", e);
                }
                
                // only the first file may replace the existing files
                boolean appendFile = i == 0 ? append : true;
                
                try{
                    targetObj.checkinFile(c, true, appendFile, null, format, file, dir);
                }catch(MatrixException e){
                    throw new TVCException("Failed to checkin file", e);
                }
            }
        }finally{
            // The temporary workspace is removed even when a checkout or check-in fails part way
            // through. Files already checked in by then stay on the target.
            if(IOUtils.deleteTree(tmpDir) && logger.isDebugEnabled())
                logger.debug("Successfully deleted: " + tmpDir.getAbsolutePath());
        }
        
        if(logger.isDebugEnabled()){
            long end = System.currentTimeMillis();
            logger.debug("Successfully copied " + len[0] + " files from " + srcObjectId + " to " + targetObjectId 
                + " in " + (end - begin) + " millisecs.");
        }
        return len[0];
    }
    
    /****************************************************************************************
     * Creates an output stream that checks in a file to the given object.<br>
     * If no store is given the store of the policy is used, otherwise the store resolved 
     * from the symbolic name <i>store_STORE</i>. If no format is given the default format 
     * of the policy is used.
     * 
     * @param objectId the object id.
     * @param fileName the file name.
     * @param format the format, can be <b>null</b>.
     * @param store the store, can be <b>null</b>.
     * @param unlock <b>true</b> to unlock the object.
     * @param append <b>true</b> to keep existing files.
     * @return the output stream.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static OutputStream checkinOutputStream(String objectId, String fileName, String format, String store, boolean unlock, boolean append) throws TVCException{
        // Store fallback order: the store named by the policy first, then the symbolic
        // store_STORE. If both are empty the method fails.
        if(StringUtils.isOnlyWhitespaceOrEmpty(store)){
            store = StringUtils.trimToNull(select(objectId, "policy.store.name"));
            if(store == null){
                store = StringUtils.trimToNull(Naming.resolve("store_STORE"));
                if(store == null)
                    throw new TVCException("Cannot create checkin-outputstream since no store has been specified!");
                logger.warn("Fallback to store: " + store);
            }else if(logger.isDebugEnabled()){
                logger.debug("Using default store defined on policy [store=" + store + "]");
            }
        }
        
        if(StringUtils.isOnlyWhitespaceOrEmpty(format)){
            format = PolicyInfo.getInstance(select(objectId, "policy")).getDefaultFormatName();
            if(logger.isDebugEnabled())
                logger.debug("Using default format: " + format);
        }
        
        if(logger.isDebugEnabled())
            logger.debug("Creating checkin outputstream for [objectid=" + objectId + ", fileName=" + fileName 
                + ", store=" + store + ", format=" + format + ", unlock=" + unlock + ", append=" + append + "]");
        
        try{
            return new FileCheckinOutputStream(
                TxManager.getLocalTxContext().getContext(), 
                newBusinessObject(objectId), 
                format, 
                store, 
                fileName, 
                append, 
                unlock
            );
        }catch(MatrixException e){
            throw new TVCException("Failed to create checkin outputstream", e);
        }
    }
    
    /****************************************************************************************
     * Checks out a file into a temporary file and returns an input stream reading it.
     * 
     * @param objectId the object id.
     * @param format the format.
     * @param fileName the file name.
     * @param lock <b>true</b> to lock the object.
     * @return the input stream.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static InputStream checkoutInputStream(String objectId, String format, String fileName, boolean lock) throws TVCException{
        try{
            if(logger.isDebugEnabled())
                logger.debug("Creating checkout inputstream for [objectid=" + objectId + ", fileName=" + fileName 
                    + ", format=" + format + ", lock=" + lock + "]");
            
            TempFile tempFile = new TempFile(fileName, ".temp");
            FileOutputStream out = new FileOutputStream(tempFile.getFile());
            // The file is checked out completely into a temp file before anything can be read, and
            // checkoutFile closes the FileOutputStream. The returned stream reads that temp file.
            checkoutFile(newBusinessObject(objectId), format, fileName, lock, out, true);
            return tempFile.getInputStream(true);
        }catch(IOException e){
            throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Checks in the content of the given stream as a file on the given object.
     * 
     * @param objectId the object id.
     * @param in the content.
     * @param fileName the file name.
     * @param format the format, can be <b>null</b>.
     * @param store the store, can be <b>null</b>.
     * @param unlock <b>true</b> to unlock the object.
     * @param append <b>true</b> to keep existing files.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void checkinFile(String objectId, InputStream in, String fileName, String format, String store, boolean unlock, boolean append) throws TVCException{
        OutputStream out = checkinOutputStream(objectId, fileName, format, store, unlock, append);
        try{
            BufferedOutputStream bos = new BufferedOutputStream(out);
            IOUtils.copyStream(in, bos);
            // Closing the buffered stream also closes the checkin stream, and that close is what
            // completes the check-in. The input stream is never closed here.
            bos.flush();
            bos.close();
        }catch(IOException e){
            throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Checks in the given file, using the default format and store, unlocking the object 
     * and keeping existing files.
     * 
     * @param bo the object.
     * @param file the file.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void checkinFile(BusinessObject bo, File file) throws TVCException{
        checkinFile(bo, file, null, null, null, true, true);
    }
    
    /****************************************************************************************
     * Checks in the given file with the given format, using the default store, unlocking 
     * the object and keeping existing files.
     * 
     * @param bo the object.
     * @param file the file.
     * @param format the format.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void checkinFile(BusinessObject bo, File file, String format) throws TVCException{
        checkinFile(bo, file, format, null, null, true, true);
    }
    
    /****************************************************************************************
     * Checks in a file located on the server.
     * 
     * @param objectId the object id.
     * @param file the file.
     * @param format the format, can be <b>null</b>.
     * @param store the store, can be <b>null</b>.
     * @param unlock <b>true</b> to unlock the object.
     * @param append <b>true</b> to keep existing files.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void checkinFileFromServer(String objectId, File file, String format, String store, boolean unlock, boolean append) throws TVCException{
        if(StringUtils.isOnlyWhitespaceOrEmpty(store))
            store = select(objectId, "policy.store.name");
        
        if(StringUtils.isOnlyWhitespaceOrEmpty(format))
            format = PolicyInfo.getInstance(select(objectId, "policy")).getDefaultFormatName();
        
        BusinessObject bo = newBusinessObject(objectId);
        CloseHandle close = open(bo);
        
        try{
            FileList fl = new FileList(1);
            fl.addElement(new matrix.db.File(file.getAbsolutePath(), format));
            if(logger.isDebugEnabled())
                logger.debug(String.format(
                    "About to check in file from server [objectId=%s, file=%s, format=%s, store=%s, unlock=%b, append=%b]",
                    objectId, file.getAbsolutePath(), format, store, Boolean.valueOf(unlock), Boolean.valueOf(append)));
            
            bo.checkinFromServer(TxManager.getLocalTxContext().getContext(), unlock, append, format, store, fl);
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            close.close(bo);
        }
    }
    
    /****************************************************************************************
     * Checks in the given file.
     * 
     * @param bo the object.
     * @param file the file.
     * @param format the format, can be <b>null</b>.
     * @param store the store, can be <b>null</b>.
     * @param host the host, <b>null</b> for the host of the system.
     * @param unlock <b>true</b> to unlock the object.
     * @param append <b>true</b> to keep existing files.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void checkinFile(BusinessObject bo, File file, String format, String store, String host, boolean unlock, boolean append) throws TVCException{
        if(host == null)
            host = TVCSystem.getInstance().getHost();
        
        if(StringUtils.isOnlyWhitespaceOrEmpty(store)){
            store = select(bo, "policy.store.name");
            if(logger.isDebugEnabled())
                logger.debug(String.format("Using default store defined on policy [store=%s]", store));
        }
        
        if(StringUtils.isOnlyWhitespaceOrEmpty(format)){
            format = PolicyInfo.getInstance(select(bo, "policy")).getDefaultFormatName();
            if(logger.isDebugEnabled())
                logger.debug("Using default format: " + format);
        }
        
        CloseHandle status = open(bo);
        
        try{
            String fileName = file.getName();
            String directory = file.getParent();
            if(logger.isDebugEnabled())
                logger.debug(String.format(
                    "Checkin file [fileName=%s, dir=%s, store=%s, format=%s, unlock=%b, append=%b, host=%s]",
                    fileName, directory, store, format, Boolean.valueOf(unlock), Boolean.valueOf(append), host));
            
            bo.checkinFile(TxManager.getLocalTxContext().getContext(), unlock, append, host, format, store, fileName, directory);
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Returns all files of the given object.
     * 
     * @param objectId the object id.
     * @return the files.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static matrix.db.File[] getFiles(String objectId) throws TVCException{
        return getFiles(newBusinessObject(objectId));
    }
    
    /****************************************************************************************
     * Returns all files of the given object, in all formats.
     * 
     * @param bo the object.
     * @return the files.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static matrix.db.File[] getFiles(BusinessObject bo) throws TVCException{
        List<matrix.db.File> retval = new LinkedList<matrix.db.File>();
        CloseHandle status = open(bo);
        
        try{
            Context ctx = TxManager.getLocalTxContext().getContext();
            FormatList formats = bo.getFormats(ctx);
            for(int i = 0; i < formats.size(); i++){
                Format format = (Format)formats.elementAt(i);
                String formatName = format.getName();
                FileList files = bo.getFiles(ctx, formatName);
                if(!files.isEmpty()){
                    for(int j = 0; j < files.size(); j++){
                        matrix.db.File file = (matrix.db.File)files.elementAt(j);
                        retval.add(file);
                    }
                }
            }
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            status.close(bo);
        }
        
        return retval.toArray(new matrix.db.File[retval.size()]);
    }
    
    /****************************************************************************************
     * Checks out a file into the given stream. The stream is closed afterwards.
     * 
     * @param objectId the object id.
     * @param format the format.
     * @param file the file name.
     * @param lock <b>true</b> to lock the object.
     * @param out the target stream.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void checkoutFile(String objectId, String format, String file, boolean lock, OutputStream out) throws TVCException{
        checkoutFile(newBusinessObject(objectId), format, file, lock, out);
    }
    
    /****************************************************************************************
     * Checks out a file into the given stream. The stream is closed afterwards.
     * 
     * @param bo the object.
     * @param format the format.
     * @param file the file name.
     * @param lock <b>true</b> to lock the object.
     * @param out the target stream.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void checkoutFile(BusinessObject bo, String format, String file, boolean lock, OutputStream out) throws TVCException{
        checkoutFile(bo, format, file, lock, out, true);
    }
    
    /****************************************************************************************
     * Checks out a file into the given stream. The stream is always flushed.
     * 
     * @param bo the object.
     * @param format the format.
     * @param file the file name.
     * @param lock <b>true</b> to lock the object.
     * @param out the target stream.
     * @param closeStream <b>true</b> to close the stream afterwards.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void checkoutFile(BusinessObject bo, String format, String file, boolean lock, OutputStream out, boolean closeStream) throws TVCException{
        CloseHandle status = open(bo);
        
        try{
            if(logger.isDebugEnabled())
                logger.debug("Checking out file " + file + " with format " + format);
            
            Context ctx = TxManager.getLocalTxContext().getContext();
            bo.checkoutFile(ctx, lock, format, file, out);
        }catch(MatrixException e){
            throw new TVCException(e);
        }finally{
            // The stream is flushed even after a failed checkout. IO errors while flushing or
            // closing are ignored so that they do not replace the checkout exception.
            try{
                out.flush();
                if(closeStream)
                    out.close();
            }catch(IOException e){
                // ignored
            }
            status.close(bo);
        }
    }
    
    /****************************************************************************************
     * Checks out the given files into one ZIP written to the given stream, each file under a
     * folder named by its format. The stream is not closed.
     * 
     * @param objectId the object id.
     * @param files the file names per format.
     * @param out the target stream.
     * @param lock <b>true</b> to lock the object.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void checkoutMultipleFiles(String objectId, Map<String, List<String>> files, OutputStream out, boolean lock) throws TVCException{
        BusinessObject bo = newBusinessObject(objectId);
        ZipOutputStream zip = new ZipOutputStream(out);
        try{
            for(Map.Entry<String, List<String>> entry : files.entrySet()){
                for(String file : entry.getValue()){
                    zip.putNextEntry(new ZipEntry(entry.getKey() + "/" + file));
                    // The object is locked by the first checkout only.
                    checkoutFile(bo, entry.getKey(), file, lock, zip, false);
                    lock = false;
                    zip.closeEntry();
                }
            }
            zip.finish();
        }catch(IOException e){
            throw new TVCException(e);
        }
    }
    
    /****************************************************************************************
     * Moves a file from one object to another.
     * 
     * @param fromObjectId the source object id.
     * @param toObjectId the target object id.
     * @param format the format.
     * @param fileName the file name.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void moveFile(String fromObjectId, String toObjectId, String format, String fileName) throws TVCException{
        if(logger.isDebugEnabled())
            logger.debug("About to move file...\n\t  from:" + fromObjectId + "\n\t    to:" + toObjectId 
                + "\n\tformat:" + format + "\n\t  file:" + fileName);
        
        StringBuilder mql = new StringBuilder();
        mql.append("escape mod businessobject \"").append(MQLUtils.escapeString(toObjectId)).append("\"");
        mql.append(" move format \"").append(MQLUtils.escapeString(format)).append("\"");
        mql.append(" from \"").append(MQLUtils.escapeString(fromObjectId)).append("\"");
        mql.append(" format \"").append(MQLUtils.escapeString(format)).append("\"");
        mql.append(" file \"").append(MQLUtils.escapeString(fileName)).append("\"");
        MQLUtils.mql(mql.toString());
    }
    
    /****************************************************************************************
     * Renames a file on the given object.
     * 
     * @param objectId the object id.
     * @param format the format, can be <b>null</b>.
     * @param oldFile the current file name.
     * @param newFile the new file name.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void renameFile(String objectId, String format, String oldFile, String newFile) throws TVCException{
        if(logger.isDebugEnabled())
            logger.debug("About to rename file...\n\t  object  : '" + objectId + "'" 
                + "\n\t  format  : '" + format + "'" 
                + "\n\t  source  : '" + oldFile + "'" 
                + "\n\t  target  : '" + newFile + "'");
        
        StringBuilder mql = new StringBuilder();
        mql.append("escape mod businessobject \"").append(MQLUtils.escapeString(objectId)).append("\"");
        mql.append(" rename");
        if(format != null)
            mql.append(" format \"").append(MQLUtils.escapeString(format)).append("\"");
        mql.append(" file \"").append(MQLUtils.escapeString(oldFile)).append("\"");
        mql.append(" \"").append(MQLUtils.escapeString(newFile)).append("\"");
        MQLUtils.mql(mql.toString());
    }
    
    /****************************************************************************************
     * Returns the format of the given file.
     * 
     * @param objectId the object id.
     * @param fileName the file name.
     * @return the format, or <b>null</b> if the file could not be found.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static String getFileFormat(String objectId, String fileName) throws TVCException{
        StringList[] values = selectList(objectId, new Statement[]{Statement.FORMAT_FILE_FORMAT, Statement.FORMAT_FILE_NAME});
        // The value lists are indexed format first and name second, which is the reverse of the
        // order used in copyFiles. The first file with a matching name wins.
        if(values != null && values[0] != null && values[1] != null){
            int count = values[0].size();
            for(int i = 0; i < count; i++){
                String fmt = (String)values[0].get(i);
                String fn = (String)values[1].get(i);
                if(fn.equals(fileName)){
                    if(logger.isDebugEnabled())
                        logger.debug(String.format("Format for file detected [objectId=%s, fileName=%s, format=%s]", objectId, fileName, fmt));
                    return fmt;
                }
            }
        }
        
        if(logger.isEnabledFor(Level.WARN))
            logger.warn(String.format("Unknown format for file [objectId=%s, fileName=%s]", objectId, fileName));
        return null;
    }
    
    /****************************************************************************************
     * Converts an array of object ids to a list of objects. Ids that fail are logged and 
     * skipped.
     * 
     * @param oid the object ids, can be <b>null</b>.
     * @return the list of objects.
     ****************************************************************************************/
    public static BusinessObjectList convertOidList(String[] oid){
        if(oid == null)
            return new BusinessObjectList(0);
        
        // Ids that fail are left out, so the result can be shorter than the input and indexes need
        // not match.
        BusinessObjectList retval = new BusinessObjectList(oid.length);
        for(String element : oid){
            try{
                retval.addElement(new BusinessObject(element));
            }catch(Exception e){
                logger.error("Error creating business object instance", e);
            }
        }
        return retval;
    }
    
    /****************************************************************************************
     * Converts a list of objects to an array of object ids.
     * 
     * @param bol the list of objects.
     * @return the object ids.
     ****************************************************************************************/
    public static String[] convertBusList(BusinessObjectList bol){
        String[] retval = new String[bol.size()];
        for(int i = 0; i < bol.size(); i++)
            retval[i] = ((BusinessObject)bol.elementAt(i)).getObjectId();
        return retval;
    }
    
    /****************************************************************************************
     * Converts a list of objects to an array of object ids. If an object has no id the 
     * selected <i>id</i> value is used.
     * 
     * @param bowsl the list of objects.
     * @return the object ids.
     ****************************************************************************************/
    public static String[] convertBusList(BusinessObjectWithSelectList bowsl){
        String[] retval = new String[bowsl.size()];
        for(int i = 0; i < bowsl.size(); i++){
            BusinessObjectWithSelect bows = (BusinessObjectWithSelect)bowsl.elementAt(i);
            // The object's own id is preferred. The selected "id" is only a fallback and is null
            // unless "id" was among the selects.
            if(bows.getObjectId() != null)
                retval[i] = bows.getObjectId();
            else
                retval[i] = bows.getSelectData("id");
        }
        return retval;
    }
    
    /****************************************************************************************
     * Returns the object id of the object with the given type, name, revision and vault.
     * 
     * @param type the type, cannot be <b>null</b>.
     * @param name the name, cannot be <b>null</b>.
     * @param rev the revision, cannot be <b>null</b>.
     * @param vault the vault, can be <b>null</b> or empty.
     * @return the object id.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static String getObjectId(String type, String name, String rev, String vault) throws TVCException{
        if(type == null || name == null || rev == null){
            throw new NullPointerException();
        }else{
            StringBuilder mql = new StringBuilder()
                .append("escape print businessobject \"")
                .append(MQLUtils.escapeString(type)).append("\" \"")
                .append(MQLUtils.escapeString(name)).append("\" \"")
                .append(MQLUtils.escapeString(rev));
            if(!StringUtils.isOnlyWhitespaceOrEmpty(vault))
                mql.append("\" in \"").append(MQLUtils.escapeString(vault));
            mql.append("\" select id dump");
            return MQLUtils.mql(mql.toString());
        }
    }
    
    /****************************************************************************************
     * Returns the object id of the given object.
     * 
     * @param object the object.
     * @return the object id.
     * @throws TVCException if an enovia error occurs.
     ****************************************************************************************/
    public static String getObjectId(BusinessObject object) throws TVCException{
        // The id held locally is used first. The database is asked only when the object was built
        // from type, name and revision.
        String objectId = object.getObjectId();
        if(objectId == null){
            try{
                objectId = object.getObjectId(TxManager.getLocalTxContext().getContext());
            }catch(MatrixException e){
                throw new TVCException(e);
            }
        }
        return objectId;
    }
    
    /****************************************************************************************
     * Checks if the given object has a file with the given name.
     * 
     * @param objectId the object id.
     * @param fileName the file name.
     * @return <b>true</b> if the file exists.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static boolean hasFile(String objectId, String fileName) throws TVCException{
        // The second argument to isTrue presumably sets the result used for output that is not
        // recognised.
        return StringUtils.isTrue(
            MQLUtils.mql(String.format("escape print businessobject \"%s\" select \"%s\" dump", 
                MQLUtils.escapeString(objectId), MQLUtils.escapeString("format.file[" + fileName + "]"))), 
            false
        );
    }
    
    /****************************************************************************************
     * Deletes a file from the given object, looking up its format.
     * 
     * @param objectId the object id.
     * @param fileName the file name.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void deleteFile(String objectId, String fileName) throws TVCException{
        // If the format cannot be found, null is passed and the format clause is left out of the
        // delete.
        deleteFile(objectId, getFileFormat(objectId, fileName), fileName);
    }
    
    /****************************************************************************************
     * Deletes a file from the given object.
     * 
     * @param objectId the object id, cannot be <b>null</b>.
     * @param format the format, can be <b>null</b>.
     * @param fileName the file name, cannot be <b>null</b>.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static void deleteFile(String objectId, String format, String fileName) throws TVCException{
        if(objectId == null)
            throw new NullArgumentException("objectId");
        if(fileName == null)
            throw new NullArgumentException("fileName");
        
        if(logger.isDebugEnabled())
            logger.debug(String.format("About to delete file [objectId=%s, fileName=%s, format=%s]", objectId, fileName, format));
        
        StringBuilder buf = new StringBuilder()
            .append("escape delete businessobject \"")
            .append(MQLUtils.escapeString(objectId))
            .append("\"");
        if(format != null)
            buf.append(" format \"").append(MQLUtils.escapeString(format)).append("\"");
        buf.append(" file \"").append(MQLUtils.escapeString(fileName)).append("\"");
        MQLUtils.mql(buf.toString());
    }
    
    /****************************************************************************************
     * Returns a printable representation of the given select data, one key per line.
     * 
     * @param data the select data.
     * @return the text.
     ****************************************************************************************/
    public static StringBuffer debug(BusinessObjectWithSelect data){
        StringBuffer debug = new StringBuffer();
        Iterator<?> keys = data.getSelectKeys().iterator();
        while(keys.hasNext()){
            String key = (String)keys.next();
            debug.append("\n");
            debug.append(key);
            debug.append(": ");
            Iterator<?> values = data.getSelectDataList(key).iterator();
            while(values.hasNext()){
                debug.append(values.next());
                if(values.hasNext())
                    debug.append(", ");
            }
        }
        return debug;
    }
    
    /****************************************************************************************
     * Evaluates the given expression on the given object.
     * 
     * @param oid the object id, cannot be <b>null</b>.
     * @param expression the expression, cannot be <b>null</b>.
     * @return <b>true</b> if the expression evaluates to true.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    public static boolean isTrue(String oid, String expression) throws TVCException{
        if(oid == null)
            throw new NullPointerException();
        else if(expression == null)
            throw new NullPointerException();
        
        return StringUtils.isTrue(
            MQLUtils.mql("escape evaluate expression \"" + MQLUtils.escapeString(expression) 
                + "\" on businessobject \"" + MQLUtils.escapeString(oid) + "\"")
        );
    }
    
    /****************************************************************************************
     * Promotes or demotes the given object until it is in the given state.
     * 
     * @param objectId the object id.
     * @param state the state name.
     * @return the number of promotions (negative for demotions).
     * @throws TVCException if an error occurs or the state is not found.
     ****************************************************************************************/
    public static int setState(String objectId, String state) throws TVCException{
        return setState(newBusinessObject(objectId), state);
    }
    
    /****************************************************************************************
     * Promotes or demotes the given object until it is in the given state.
     * 
     * @param bus the object.
     * @param state the state name, compared ignoring case.
     * @return the number of promotions (negative for demotions).
     * @throws TVCException if an error occurs or the state is not found.
     ****************************************************************************************/
    public static int setState(BusinessObject bus, String state) throws TVCException{
        CloseHandle close = open(bus);
        
        try{
            // If no state reports itself current, the current index stays 0, so the count is
            // measured from the first state.
            int currentIndex = 0;
            int expectedIndex = -1;
            
            // find the index of the wanted and the current state
            StateItr stateItr = new StateItr(getStates(bus));
            int index = 0;
            while(stateItr.next()){
                if(stateItr.obj().getName().equalsIgnoreCase(state))
                    expectedIndex = index;
                if(stateItr.obj().isCurrent())
                    currentIndex = index;
                index++;
            }
            
            if(expectedIndex == -1)
                throw new TVCException("State '" + state + "' not found.");
            
            int count;
            for(count = expectedIndex - currentIndex; count > 0; count--)
                promote(bus);
            for(; count < 0; count++)
                demote(bus);
            
            // The returned value is the number of steps computed before the loops ran; it is not
            // counted from the promotes and demotes actually made.
            return expectedIndex - currentIndex;
        }finally{
            close.close(bus);
        }
    }
    
    /****************************************************************************************
     * Opens the given object if it is not already open.
     * 
     * @param bo the object.
     * @return the handle that restores the open state of the object.
     * @throws TVCException if an error occurs.
     ****************************************************************************************/
    private static CloseHandle open(BusinessObject bo) throws TVCException{
        // Open/close pairing rule: an object that was already open gets a handle that does
        // nothing, so the caller's open state is never disturbed. An object opened here gets a
        // handle that closes it again. Every caller must pass the returned handle the same object
        // in a finally block, or an object opened here stays open.
        if(bo.isOpen())
            return DO_NOTHING_ON_CLOSE;
        
        try{
            bo.open(TxManager.getLocalTxContext().getContext());
            return DO_CLOSE;
        }catch(TVCException e){
            // TVCException is rethrown as is so that it is not wrapped a second time by the
            // MatrixException branch below.
            throw e;
        }catch(MatrixException e){
            throw new TVCException(e);
        }
    }
}
