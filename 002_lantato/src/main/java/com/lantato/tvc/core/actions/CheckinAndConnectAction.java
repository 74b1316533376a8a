/*
 * Handles a multipart upload: each uploaded file becomes a new document object, the file is
 * checked into it, and the object is connected to an existing one, with the outcome reported as
 * plain text in the response. perform reads the target object id, relationship, vault, type,
 * format and policy from the request, takes the file store from the policy, and uploads into a
 * fresh temporary directory. For each file it allocates a name for the type. It then creates the
 * object, either directly through create or, when CDM is available, as a CDM object with a version
 * object, checks the file in and connects it.
 */
package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.cdm.CDMObject;
import com.lantato.tvc.core.db.aef.cdm.CDMUtils;
import com.lantato.tvc.core.db.aef.cdm.SchemaConstants;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.model.PolicyInfo;
import com.lantato.tvc.core.db.numgen.NumberGenerators;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.io.FileUtils;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;

public class CheckinAndConnectAction extends NewTxAction {
    /**
     * Written once per file processed, so two uploads produce the text twice in a row.
     */
    private static final String SUCCESSFUL = "Successful";
    private static final String ERROR = "ERROR";
    
    @Override
    public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        return perform(txc, mapping, form, request, response);
    }
    
    public ActionForward perform(
        TxContext txc, ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
    {
        String objID = RequestUtils.getParameter(request, "objectId");
        String relationship = RequestUtils.getParameter(request, "relationship");
        String vault = RequestUtils.getParameter(request, "vault");
        String type = RequestUtils.getParameter(request, "type");
        String format = RequestUtils.getParameter(request, "format");
        String policy = RequestUtils.getParameter(request, "policy");
        String store = "";
        PolicyInfo policyInfo = null;
        PrintWriter out = null;
        File file = null;

        try {
            out = response.getWriter();
            policyInfo = PolicyInfo.getInstance(policy);
            store = policyInfo.getStore();

            File tempDir = IOUtils.newTempDir();
            Map<String, File> uploadedFiles = FileUtils.uploadFiles(servlet, request, 
            		tempDir.getAbsolutePath(), 0, -1, true);
            // An upload with no files is reported as an error through the catch block below.
            if (uploadedFiles.isEmpty()) {
                throw new TVCException("Could not upload file.");
            }

            Iterator<File> iter = uploadedFiles.values().iterator();

            while (iter.hasNext()) {
                file = iter.next();
                // A new name is allocated per file, so each upload becomes its own object.
                String name = NumberGenerators.allocate(false, type);
                
                // Without CDM, create builds a plain object at the policy's first revision. With
                // CDM, the object and a version object named after the file are created through
                // CDMObject before check-in.
                if (!CDMUtils.isCDMAvailable()) {
                	String cdmObjId = create(type, name, policy, vault, file.getName());
                	BusinessObjectUtils.checkinFileFromServer(cdmObjId, file.getAbsoluteFile(), 
                		   format, store, true, true);	                  
	              	BusinessObjectUtils.connect(objID, cdmObjId, relationship);
	            } else {
	               	CDMObject cdm = CDMObject.createNew(type, name, policy, vault, file.getName());
	               	cdm.createNewVersionObject(file.getAbsoluteFile().getName());
	               	BusinessObjectUtils.checkinFileFromServer(cdm.getObjectId(), file.getAbsoluteFile(), 
                		   format, store, true, true);	                  
	               	BusinessObjectUtils.connect(objID, cdm.getObjectId(), relationship);
	            }
                out.write(CheckinAndConnectAction.SUCCESSFUL);
            }
        }
        catch (Exception ex) {
            // Any failure, from policy lookup to connect, stops the loop and is reported as ERROR
            // followed by the message; this method does not undo files handled earlier in the
            // loop.
            out.write(CheckinAndConnectAction.ERROR + " : " + ex.getMessage());
            return null;
        }
        finally {
        	// Removes the file last taken from the iterator.
        	if (file != null) {
        		IOUtils.deleteTree(file.getAbsoluteFile());
        	}
        }
        
        // No forward is returned; the text written to the response is the whole result.
        return null;
    }
    
    /**
     * Names from the request are resolved through Naming before use, and the policy's first
     * revision in sequence becomes the revision. If an object with the same type, name and
     * revision already exists, it throws rather than reusing it. The new object gets
     * IsVersionObject set to False and the file name as Title, empty when null, and its object id
     * is returned.
     */
    private String create(String type, String name, String policy, String vault, String title) throws TVCException {
    	Naming n = Naming.getInstance();
    	String realTypeName = n.getRealName(type, type);
    	String realPolicyName = n.getRealName(policy, policy);
    	PolicyInfo p = PolicyInfo.getInstance(realPolicyName);
    	String revision = p.getFirstRevisionInSequence();

    	if (BusinessObjectUtils.exists(realTypeName, name, revision)) {
    		throw new TVCException("Object already exists [type=" + realTypeName + ", name=" + name + ", revision=" + revision + "]");
    	} else {
    		AttributeList al = new AttributeList();
    		al.addElement(new Attribute(new AttributeType(SchemaConstants.attribute_IsVersionObject.get()), "False"));
    		al.addElement(new Attribute(new AttributeType(SchemaConstants.attribute_Title.get()), (title != null ? title : "")));
    		String realVaultName = n.getRealName(vault, vault);
    		
    		BusinessObject bo = BusinessObjectUtils.create(realTypeName, name, revision, realVaultName, realPolicyName, null, al);
    		
    		return bo.getObjectId();
    	}
    }
}
