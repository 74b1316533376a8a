/*
 * Expands structure nodes through the filtering expansion of its superclass, then hides shadow
 * entries. A shadow is a relationship whose type is listed, or whose far-end object type, or any
 * type that type derives from, is listed. Each shadow is replaced either by its object's own
 * children, fetched by expanding that object recursively, or, on a full expansion, by its already
 * fetched descendants moved up one level per shadow ancestor. Each entry carries a level plus a
 * start-level offset, and loadIntoNode rebuilds the tree from the flat list using their sum.
 */
package com.lantato.tvc.core.structure.expand;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.structure.DefaultStructureBeanNode;
import com.lantato.tvc.core.structure.Expander;
import com.lantato.tvc.core.structure.ExpanderBasedStructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.table.TableBeanProxy;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.List;
import java.util.Stack;

import matrix.db.ExpandRelationship;
import matrix.db.ExpandRelationshipList;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.StringList;

public class ShadowExpander extends FilterExpander
{
    private static final Logger logger = Logger.getLogger(ShadowExpander.class);
    /**
     * Selected for every relationship so the far-end object's type and id can be read whichever
     * direction it was expanded in, together with the relationship type that isShadow checks.
     */
    private static final StringList SELECTS =
        StringUtils.toStringList("to.type", "to.id", "type", "from.type", "from.id");

    /**
     * Types treated as shadows, also matching any type derived from them; null means no type is a
     * shadow.
     */
    private final List<String> shadowTypes;
    /**
     * Relationship types treated as shadows, matched by exact name; null means none.
     */
    private final List<String> shadowRelationships;
    
    /**
     * No shadow types or relationships, so only the superclass filtering applies, in combinable
     * mode.
     */
    public ShadowExpander()
    {
        this(null);
    }
    
    public ShadowExpander(List<String> shadowTypes)
    {
        this(shadowTypes, null, Expander.COMBINABLE);
    }
    
    public ShadowExpander(List<String> shadowTypes, 
        List<String> shadowRelationships, FilterMode filterMode)
    {
        // A null filter mode falls back to COMBINABLE.
        super((filterMode != null ? filterMode: Expander.COMBINABLE));
        this.shadowTypes = shadowTypes;
        this.shadowRelationships = shadowRelationships;
    }

    /**
     * Final, so subclasses cannot change the false returned here.
     */
    protected final boolean getExecWithMQL() { return false; }
    
    @Override
    protected ExpandRelationshipList expandImpl(
        ExpandCtx ctx, StructureBeanNode node, int levels) throws TVCException
    {
        // Starts the recursion at start level 0, so top-level entries keep the levels the
        // superclass reported.
        return expand(ctx, node, levels, 0);
    }
    
    /**
     * A levelsToExpand of 0 means a full expansion, and a value above 1 means a multi-level one.
     * startLevel is added to every kept entry so that children fetched for a shadow land at the
     * shadow's depth in the caller's list. Returns only RelationshipInfo entries and no shadows.
     */
    private ExpandRelationshipList expand(ExpandCtx ctx, StructureBeanNode node, 
        int levelsToExpand, int startLevel) throws TVCException
    {
        boolean trace = Tracer.isTraceEnabled() && logger.isDebugEnabled();
        boolean isFullExpand = levelsToExpand == 0;
        boolean isMultiLevelExpand = levelsToExpand > 1;

        if (trace)
            logger.debug("Expanding node " + node.getObjectId() +
                ", levels=" + levelsToExpand + ", startLevel=" +
                startLevel + ", isFullExpand=" + isFullExpand + 
                ", isMultiLevelExpand=" + isMultiLevelExpand);

        // This list is changed in place below: every entry is replaced by a RelationshipInfo, and
        // for multi-level shadows the descendants are removed.
        ExpandRelationshipList erl = super.expandImpl(ctx, node, levelsToExpand);
        
        final int originSize = erl.size();
        
        // Get the relationship info
        String[] relIds = new String[erl.size()];

        // The relationship names serve as the ids for the bulk select.
        for (int i=0; i<erl.size(); i++)
        {
            ExpandRelationship rel = (ExpandRelationship) erl.get(i);
            
            relIds[i] = rel.getName();
        }
        
        RelationshipWithSelectList rwsl = null;
        
        try
        {
            // Runs one bulk query for all relationships and wraps any failure in TVCException. The
            // next loop pairs rwsl.get(i) with erl.get(i), so it relies on the results coming back
            // in the order of relIds.
            rwsl = Relationship.getSelectRelationshipData(
                TxManager.getLocalTxContext().getContext(), relIds, SELECTS);
        }
        catch (Exception e)
        {
            throw new TVCException(e);
        }

        // Check what is the type of target for the relationship and
        // whether it is a shadow object.
        for (int i=0; i<erl.size(); i++)
        {
            ExpandRelationship current = (ExpandRelationship) erl.get(i);

            RelationshipWithSelect rws = (RelationshipWithSelect) rwsl.get(i);
            
            // For a from-side expansion the far object is the to end, otherwise it is the from
            // end.
            String objectType = rws.getSelectData(
                (current.isFrom() ? "to.type" : "from.type"));
            
            String objectId = rws.getSelectData(
                (current.isFrom() ? "to.id" : "from.id"));
            
            String relationshipType = rws.getSelectData("type");
            
            boolean isShadow = isShadow(ctx, relationshipType, objectType);
            
            if (trace)
                logger.debug("isFrom=" + current.isFrom() + ", type=" +
                    objectType + ", oid=" + objectId + ", relationshipType=" + 
                    relationshipType + ", shadow=" + isShadow);
            
            // Replacing entries at the same index keeps the list aligned, so the next pass reads
            // each entry's level and shadow flag by position.
            erl.set(i, new RelationshipInfo(current.getLevel(),
                current.getName(), objectId, current.isFrom(), isShadow));
        }

        ExpandRelationshipList result = new ExpandRelationshipList();

        // Remove shadows and update the indexes
        for (int i=0; i<erl.size(); i++)
        {
            RelationshipInfo relationshipInfo = (RelationshipInfo) erl.get(i);

            if (relationshipInfo.isShadow())
            {
                // On a full expansion the shadow is just dropped; its descendants stay in erl and
                // are lifted by the ancestor count in the else branch. Otherwise the shadow's
                // object is expanded for the levels left below it. With levelsToExpand 3 and the
                // shadow at level 2, it is expanded 3-2+1 = 2 levels with startLevel raised by 1,
                // so its level-1 children take the shadow's level 2.
                if (!isFullExpand)
                {
                    // Only a multi-level expansion leaves descendants of the shadow in erl. With
                    // levels of 1, every entry is at level 1 and there is nothing to remove.
                    if (isMultiLevelExpand)
                    {
                        // Drop the children of the shadow object; they are
                        // fetched again by expanding the shadow object below.
                        for (int j=i+1; j<erl.size(); j++)
                        {
                            RelationshipInfo next = 
                                (RelationshipInfo) erl.get(j);
                        
                            // The first entry at or above the shadow's level ends its subtree.
                            if (next.getLevel() <= relationshipInfo.getLevel())
                                break;
                        
                            // Removing at j shifts the next entry into j, so j is stepped back.
                            // The outer index stays, as later entries shift down into place.
                            erl.remove(j--);
                        }
                    }
                    
                    // Skip the shadow objects, expand them to continue
                    // the expansion.
                    result.addAll(expand(ctx, new ObjectNode(
                        relationshipInfo.getObjectId(), ctx.getStructure()),
                        levelsToExpand-relationshipInfo.getLevel()+1,
                        startLevel+relationshipInfo.getLevel()-1));
                }
            }
            else
            {
                int shadowAncestorCount = 0;

                // Detect if there is shadows in the ancestors of this object
                int currentLevel = relationshipInfo.getLevel();
                
                // Walking back, each entry with a lower level than the last one found is the next
                // ancestor, so only the ancestor chain is counted. For example, with shadow S at
                // level 1 followed by its child C at level 2, C counts one shadow ancestor, its
                // start level becomes -1, and its adjusted level is 1.
                for (int j=i-1; j>=0; j--)
                {
                    RelationshipInfo prev = (RelationshipInfo) erl.get(j);
                    
                    if (prev.getLevel() < currentLevel)
                    {
                        currentLevel = prev.getLevel();
                        
                        if (prev.isShadow())
                            shadowAncestorCount++;
                    }
                }
                
                // If we found shadow objects in the ancestors, adjust the 
                // level for this object as if the shadows didn't exist.
                // Positioning of the objects in the structure will be 
                // adjusted later
                if (shadowAncestorCount > 0)
                {
                    relationshipInfo.setStartLevel(relationshipInfo.getStartLevel()-shadowAncestorCount);
                }

                // Adds the caller's offset so entries from a recursive expansion line up with the
                // shadow they replace.
                relationshipInfo.setStartLevel(relationshipInfo.getStartLevel()+startLevel);

                result.add(relationshipInfo);
            }
        }
        
        if (trace)
            logger.debug("The expansion of " + node.getObjectId() +
                " resulted in " + result.size() + " childrens. Original " +
                "expansion contained " + originSize + " relationships.");

        return result;
    }

    /**
     * Rebuilds the tree below node from the flat depth-first list using adjusted levels, with the
     * stack holding the chain of parents and node at the bottom. With adjusted levels 1, 2, 2, 1,
     * the first entry goes under node. The second pushes the first and goes under it, and the
     * third also goes under the first. The fourth pops once and goes under node again.
     */
    protected void loadIntoNode(ExpandCtx ctx,
        StructureBeanNode node, ExpandRelationshipList erl) throws TVCException
    {
        Stack<StructureBeanNode> stack = new Stack<StructureBeanNode>();
        
        stack.push(node);
        
        StructureBeanNode prevNode = null;
        StructureBeanNode newNode = null;
        StructureBeanNode parentNode = null;
        
        RelationshipInfo current = null;
        RelationshipInfo previous = null;
        
        for (int i=0; i<erl.size(); i++)
        {
            previous = current;
            prevNode = (newNode != null ? newNode: node);
            current = (RelationshipInfo) erl.get(i);

            // Create the node
            newNode = ctx.newStructureNode(current.getRelationshipId(),
                current.getObjectId(), current.isFrom());

            if (previous != null)
            {
                int currentLevel = current.getAjustedLevel();
                int previousLevel = previous.getAjustedLevel();

                // Only one node is pushed per step, so an entry more than one level deeper than
                // the previous one still attaches under the previous node.
                if (currentLevel > previousLevel)
                {
                    // Push the last added node
                    stack.push(prevNode);
                }
                else if (currentLevel < previousLevel)
                {
                    // Pops one parent for each level climbed.
                    for (int j=currentLevel; j<previousLevel; j++)
                        stack.pop();
                }
            }

            parentNode = stack.peek();
            
            // Add the node
            parentNode.addChild(newNode);
        }
    }

    /**
     * A listed relationship type matches first. Otherwise the object type and each type it derives
     * from, walked through TypeInfo until getDerivedName returns null, are checked against the
     * shadow types. A null argument or a null list never matches.
     */
    protected boolean isShadow(ExpandCtx ctx, String relationship, String type)
        throws TVCException
    {
        if (relationship != null)
        {
            List<String> shadowRels = getShadowRelationships(ctx.getStructure());
            
            if (shadowRels != null && shadowRels.contains(relationship))
                return true;
        }

        if (type != null)
        {
            List<String> shadowTypes = getShadowTypes(ctx.getStructure());
            
            if (shadowTypes != null)
            {
                String typeName = type;
                
                while (typeName != null)
                {
                    if (shadowTypes.contains(typeName))
                        return true;
                    
                    typeName = TypeInfo.getInstance(typeName).getDerivedName();
                }
            }
        }
        
        return false;
    }

    /**
     * Receives the structure so subclasses can pick shadow types per structure; this one ignores
     * it and returns the constructor's list.
     */
    protected List<String> getShadowTypes(ExpanderBasedStructureBean str)
    {
        return this.shadowTypes;
    }

    /**
     * Same hook for relationship types; this one also returns the constructor's list unchanged.
     */
    protected List<String> getShadowRelationships(ExpanderBasedStructureBean str)
    {
        return this.shadowRelationships;
    }
    
    /**
     * Bare node built from a shadow object's id so that object can be expanded on its own, with
     * the structure passed as its table proxy.
     */
    private final class ObjectNode extends DefaultStructureBeanNode
    {
        private ObjectNode(String objectId, TableBeanProxy proxy)
        {
            super(-1L, objectId, proxy);
        }
    }

    /**
     * Stands in for the superclass entries and carries the far-end object id, the shadow flag and
     * a start-level offset added to the reported level.
     */
    private final class RelationshipInfo
    {
        /**
         * Starts at 0; expand lowers it by the number of shadow ancestors and then raises it by
         * the caller's start level.
         */
        private int startLevel = 0;
        private final int level;
        private final String relId;
        private final String objectId;
        private final boolean from;
        private final boolean shadow;
        
        private RelationshipInfo(int level, String relId, String objectId,
            boolean from, boolean shadow)
        {
            this.level = level;
            this.relId = relId;
            this.objectId = objectId;
            this.from = from;
            this.shadow = shadow;
        }

        private boolean isFrom()
        {
            return this.from;
        }

        private String getRelationshipId()
        {
            return this.relId;
        }

        private boolean isShadow()
        {
            return this.shadow;
        }

        private String getObjectId()
        {
            return this.objectId;
        }

        private void setStartLevel(int startLevel)
        {
            this.startLevel = startLevel;
        }

        private int getStartLevel()
        {
            return this.startLevel;
        }

        private int getLevel()
        {
            return this.level;
        }

        /**
         * The level that loadIntoNode uses to place the node in the tree.
         */
        private int getAjustedLevel()
        {
            return getLevel()+getStartLevel();
        }
    }
}
