package com.lantato.tvc.core.structure;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.inquiry.Inquiry;
import com.lantato.tvc.core.db.inquiry.InquirySupport;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.jpo.JPOSupport;
import com.lantato.tvc.core.table.TableDataFilter;

import java.util.Iterator;

/**
 * Interface extending {@link StructureBean} that declares additional methods
 * for composite structure beans. This type of structure bean supports multiple
 * root nodes.
 */
public interface CompositeStructureBean extends StructureBean {

    /**
     * Adds a root node for the given object ID.
     * 
     * @param objectId the root node objectId
     * @throws TVCException if failed to add the root node
     */
    void addRoot(String objectId) throws TVCException;
    
    /**
     * Connects given objectId to structure, creating new root node.
     * 
     * @param relid the relationship ID
     * @param toid the to part object ID
     * @throws TVCException if failed to add root node
     */
    StructureBeanNode addRoot(String relid, String toid) throws TVCException;
    
    /**
     * Moves an existing root node to the given root position.
     */
    public void changeRootNode(StructureBeanNode obj, int newRootNumber) throws TVCException;

    /**
     * 
     * @param objectId the root node objectId to remove
     * @return true if remove successful (was a root)
     */
    boolean removeRoot(String objectId);
    
    /**
     * Returns whether the node was removed as a root.
     */
    public boolean removeRootNode(StructureBeanNode node);

    void clearRootNodes();
    
    public int getRootCount();

    public Iterator<StructureBeanNode> getRootNodes();

    public Iterator<StructureBeanNode> getFilteredRootNodes(TableDataFilter flt);

    public StructureBeanNode getRootNodeAt(int aIndex);
    
    public boolean isRootNode(StructureBeanNode pNode);

    /**
     * Tells whether the given inquiry can be used to load root nodes.
     */
    public boolean isRootInquirySupported(Inquiry aRootInquiry2);    

    public void loadRootsFromInquiry(Inquiry aRootInquiry, Environment aEnv) throws TVCException;

    /**
     * The refresh flag selects reloading over a first load.
     */
    public void loadRootsFromInquiry(Inquiry aRootInquiry, Environment aEnv, boolean refresh) throws TVCException;

    public InquirySupport getRootInquirySupport();    
    
    public void loadRootsFromJPO(JPOName aRootJPO, Environment aEnv) throws TVCException;
    
    /**
     * The refresh flag selects reloading over a first load.
     */
    public void loadRootsFromJPO(JPOName aRootJPO, Environment aEnv, boolean refresh) throws TVCException;
    
    public JPOSupport getRootJPOSupport();

    public boolean isRootNodesNavigable();    
    
}
