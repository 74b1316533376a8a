/*
 * Builds a grouped tree over the rows of a source table. Rows pass through GroupBuilder with the
 * grouping definitions, and each resulting Group becomes a DefaultGroupNode whose
 * DefaultGroupNodeContent children wrap the rows. A weakly held SourceContentListener forwards
 * source events: added rows are queued, removed rows are taken out at once, and clears or rows
 * that cannot be located set the regroup flag. isValid reports false while either is pending.
 * validate then either regroups fully, restoring which groups were expanded, or inserts the queued
 * rows, before calling the superclass.
 */
package com.lantato.tvc.core.table.group.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.inquiry.Inquiry;
import com.lantato.tvc.core.db.table.evaluator.EntryProcessor;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.page.PageConfig;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.structure.DefaultStructureBeanNode;
import com.lantato.tvc.core.structure.Expander;
import com.lantato.tvc.core.structure.ExpanderBasedStructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.table.DefaultFlatTableBean;
import com.lantato.tvc.core.table.EntryProcessable;
import com.lantato.tvc.core.table.NavigationHandler;
import com.lantato.tvc.core.table.PaginatedTableBean;
import com.lantato.tvc.core.table.SortableTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableBeanProxy;
import com.lantato.tvc.core.table.TableContentEvent;
import com.lantato.tvc.core.table.TableContentListener;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.TableDataProvider;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.core.table.group.Group;
import com.lantato.tvc.core.table.group.GroupBuilder;
import com.lantato.tvc.core.table.group.GroupDef;
import com.lantato.tvc.core.table.group.GroupDefInfo;
import com.lantato.tvc.core.table.group.GroupDefs;
import com.lantato.tvc.core.table.group.GroupID;
import com.lantato.tvc.core.table.group.GroupNode;
import com.lantato.tvc.core.table.group.GroupNodeComparator;
import com.lantato.tvc.core.table.group.GroupStructureBean;
import com.lantato.tvc.core.table.group.GroupUtils;
import com.lantato.tvc.core.table.group.GroupableTableBean;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * {@link GroupStructureBean} implementation that groups its nodes.
 * <p>
 * Grouping is performed when instantiated.
 */
public class GroupStructureBeanImpl extends ExpanderBasedStructureBean
    implements GroupStructureBean {

  private static final Logger logger = Logger.getLogger(GroupStructureBeanImpl.class);

  /**
   * Returned by getDefaultExpander. It wraps the content expander given to the constructor, which
   * may be null.
   */
  private final GroupExpander expander;
  /**
   * When the bean passed in is itself a GroupStructureBean, this holds that bean's source, so the
   * grouping is built on its rows rather than on its groups.
   */
  private final GroupableTableBean<? extends TableData> source;
  /**
   * Indexed by GroupDef level. Each regroup replaces it with three empty slots (levels 0 to 2),
   * and build fills a slot the first time a group of that level is seen.
   */
  private GroupDefInfo[] groupDefs;
  private final GroupDefs defs;
  /**
   * When true, content rows are attached only to groups that have no child groups.
   */
  private final boolean showOnlyLeafs;

  // should regroup when added/removed objects
  private boolean regroupRequired;
  // list of data to be added in structure (added data in source)
  private final List<TableData> dataToAdd = new ArrayList<>();
  // should groups be sorted by size?
  private boolean sortGroupsBySize = true;

  /**
   * Construct a new <tt>GroupStructureBeanImpl</tt>.
   * 
   * @param source
   *          source table bean
   * @param defs
   *          grouping definitions
   * @param showOnlyLeafs
   *          flag indicating if content rows are shown only in leaf groups
   * @param contentNodeExpander
   *          an expander that non group content nodes are delegated to
   * @throws TVCException
   *           if an error occur
   */
  public GroupStructureBeanImpl(GroupableTableBean<? extends TableData> source,
      GroupDefs defs, boolean showOnlyLeafs, Expander contentNodeExpander)
      throws TVCException {
    super();
    if (source == null)
      throw new NullPointerException();
    if (defs == null)
      throw new NullPointerException();
    // Unwraps a grouped bean so that the listener and all later row lookups work on its underlying
    // source.
    if (source instanceof GroupStructureBean) {
      this.source = ((GroupStructureBean) source).getSource();
    } else {
      this.source = source;
    }
    this.defs = defs;
    this.showOnlyLeafs = showOnlyLeafs;
    this.expander = new GroupExpander(contentNodeExpander);
    // The listener holds this structure weakly, so registering it does not let the source keep the
    // structure alive.
    this.source.addTableContentListener(new SourceContentListener(this));

    // The evaluation, navigation and change flags are copied from the bean passed in, not from the
    // unwrapped source.
    if (source instanceof PaginatedTableBean) {
      setOnlyEvaluateCurrentPage(
          ((PaginatedTableBean) source).isOnlyEvaluateCurrentPage());
    }
    setOnlyEvaluateVisibleColumns(source.isOnlyEvaluateVisibleColumns());
    setNavigateSupported(source.isNavigateSupported());

    setTableChangeable(source.isTableChangeable());
    setViewChangeable(source.isViewChangeable());
    // Visual settings of the grouped view cannot be changed, whatever the source allows.
    setVisualsChangeable(false);

    TableUtils.applySame(source, this);
    PageConfig page = source.getPageConfig();
    if (page != null) {
      // A copy of the page config is set rather than the source's own instance.
      setPageConfig(page.copy());
    }
    setHeader(source.getHeader());
    setSubHeader(source.getSubHeader());

    // Entry processors of the source are registered here too, so rows evaluated through this
    // structure are processed the same way.
    if (source instanceof EntryProcessable) {
      EntryProcessable epbl = (EntryProcessable) source;
      EntryProcessor[] eps = epbl.getEntryProcessors();
      if (eps != null) {
        for (EntryProcessor ep : eps) {
          addEntryProcessor(ep);
        }
      }
    }

    // Grouping runs last, because it needs source, defs, showOnlyLeafs and expander to be assigned
    // above.
    regroup();
  }

  @Override
  public boolean isSortGroupsBySize() {
    return this.sortGroupsBySize;
  }

  @Override
  public void setSortGroupsBySize(final boolean sortGroupsBySize) {
    this.sortGroupsBySize = sortGroupsBySize;
  }

  /**
   * Indicate if this structure bean should be regrouped.
   * 
   * @return flag indicating if regrouping is required
   */
  public synchronized boolean isRegroupRequired() {
    return this.regroupRequired;
  }

  /**
   * Set flag indicating if this structure should regroup itself when validated
   * next.
   * 
   * @param required
   *          the required indicator
   */
  public synchronized void setRegroupRequired(final boolean required) {
    this.regroupRequired = required;
  }

  @Override
  public synchronized boolean isValid() {
    // A pending regroup or queued additions make the structure invalid before the superclass
    // checks are reached.
    if (isRegroupRequired()) {
      if (logger.isDebugEnabled())
        logger.debug("[Invalid] Regroup required");
      return false;
    }
    if (hasDataToAdd()) {
      if (logger.isDebugEnabled())
        logger.debug("[Invalid] Rows added in source table");
      return false;
    }
    return super.isValid();
  }

  @Override
  public synchronized void invalidate() {
    // An explicit invalidation always leads to a full regroup on the next validate, not only to
    // re-evaluation.
    setRegroupRequired(true);
    super.invalidate();
  }

  @Override
  public synchronized void validate(Environment env) throws TVCException {
    // A regroup takes precedence: it reinserts every visible source row and empties the queue, so
    // inserting the queued rows as well would add them twice.
    if (isRegroupRequired()) {
      if (logger.isDebugEnabled())
        logger.debug("Regroup was required");
      regroup();
    } else if (hasDataToAdd()) {
      if (logger.isDebugEnabled())
        logger.debug("Inserting rows added to source table");
      insertAddedData();
    }
    // The superclass validation runs on the tree that was just rebuilt or extended.
    super.validate(env);
  }

  /**
   * Regroup this table. Previous nodes will be discarded.
   * 
   * @throws TVCException
   *           if an error occur
   */
  @Override
  public synchronized void regroup() throws TVCException {
    if (logger.isDebugEnabled())
      logger.debug("Regrouping table");
    // The expanded group ids are captured before the old nodes are discarded, so that
    // expandNewNodes can reapply them to the new tree.
    ExpandedNode expandedNodes = storeAllExpandedGroup(getGroupNodes(),
        new ExpandedNode());
    clearRootNodes();
    // Level slots are reset so that definitions from the previous grouping do not remain.
    groupDefs = new GroupDefInfo[3];
    // All currently visible rows of the source are grouped again from scratch.
    insert(new TableDataProvider.Visible(source));
    setRegroupRequired(false);
    // Queued additions are already covered by the full insert above, so they are dropped.
    dataToAdd.clear();
    expandNewNodes(getGroupNodes(), expandedNodes);
  }

  /**
   * Records expanded groups recursively by GroupID. Collapsed groups are not recorded and their
   * subgroups are not visited. Example: expanded A containing expanded B and collapsed C gives
   * root {A: {B: {}}}.
   */
  private ExpandedNode storeAllExpandedGroup(Iterator<GroupNode> nodes,
      ExpandedNode expandedNode) {
    while (nodes.hasNext()) {
      GroupNode node = nodes.next();
      if (node.isExpanded()) {
        ExpandedNode childNode = new ExpandedNode(node.getGroupID());
        expandedNode.getExpandedChildNodes().put(node.getGroupID(), childNode);

        if (node.getGroupNodes() != null) {
          storeAllExpandedGroup(node.getGroupNodes(), childNode);
        }
      }
    }
    return expandedNode;
  }

  /**
   * Walks the new tree in step with the snapshot. A group whose id is in the snapshot is expanded
   * and descended into; any other group that is expanded gets collapsed.
   */
  private void expandNewNodes(Iterator<GroupNode> nodes,
      ExpandedNode expandedNode) throws TVCException {
    // Only the top snapshot has a null id. When nothing was expanded, the new nodes keep the state
    // they were built with.
    if (expandedNode.getGroupId() == null
        && expandedNode.getExpandedChildNodes().size() == 0) {
      return;
    }
    while (nodes.hasNext()) {
      GroupNode node = nodes.next();
      GroupID groupId = node.getGroupID();
      // Matching is by GroupID through a HashMap, so it depends on GroupID equality rather than on
      // node identity.
      ExpandedNode eNode = expandedNode.getChildGroup(groupId);

      if (eNode != null) {
        if (!node.isExpanded()) {
          // expandNode runs before the flag is set, and then the walk continues into the node's
          // subgroups.
          expandNode(node);
          node.setExpanded(true);
        }
        expandNewNodes(node.getGroupNodes(), eNode);
      } else {
        if (node.isExpanded()) {
          collapseNode(node);
          node.setExpanded(false);
        }
      }
    }
  }

  /**
   * A class that keeps track of expanded GroupNodes. Basically a recursive copy
   * of true expanded group nodes, but only keeps the group id.
   */
  public static final class ExpandedNode {
    /**
     * The group id of this node, <code>null</code> for the top node.
     */
    private GroupID groupId;

    /**
     * Expanded children
     */
    private Map<GroupID, ExpandedNode> expandedChildNodes = new HashMap<GroupID, ExpandedNode>();

    /**
     * Constructor.
     */
    public ExpandedNode(GroupID groupId) {
      // Creates the entry for an expanded group. It starts with no expanded children.
      this.groupId = groupId;
    }

    /**
     * Constructor.
     */
    public ExpandedNode() {
      // Creates the top entry; its null id is what expandNewNodes checks to detect an empty
      // snapshot.
      this.groupId = null;
    }

    /**
     * Get a direct child group.
     * 
     * @param groupId
     *          the id of the child group.
     * @return the child group.
     */
    public ExpandedNode getChildGroup(GroupID groupId) {
      // Returns null when no expanded child with that id was recorded, which makes expandNewNodes
      // collapse the matching group.
      return expandedChildNodes.get(groupId);
    }

    /**
     * Get groupId.
     * 
     * @return the groupId. It may return <code>null</code>.
     */
    public GroupID getGroupId() {
      return groupId;
    }

    /**
     * Set groupId.
     * 
     * @param groupId
     *          the groupId to set. May be <code>null</code>.
     */
    public void setGroupId(GroupID groupId) {
      this.groupId = groupId;
    }

    /**
     * Get expandedChildNodes.
     * 
     * @return the expandedChildNodes.
     */
    public Map<GroupID, ExpandedNode> getExpandedChildNodes() {
      return expandedChildNodes;
    }

    /**
     * Set expandedChildNodes.
     * 
     * @param expandedChildNodes
     *          the expandedChildNodes to set.
     */
    public void setExpandedChildNodes(
        Map<GroupID, ExpandedNode> expandedChildNodes) {
      this.expandedChildNodes = expandedChildNodes;
    }
  }

  /**
   * Indicate if this structure contain rows added in source table.
   * 
   * @return flag indicating if rows have been added in source table
   */
  protected synchronized boolean hasDataToAdd() {
    return !dataToAdd.isEmpty();
  }

  /**
   * Insert any rows that was inserted/added in the source table to this
   * structure.
   * 
   * @throws TVCException
   *           if an error occur
   */
  protected synchronized void insertAddedData() throws TVCException {
    // The queue is cleared only after insert returns. If insert throws, the rows stay queued and
    // the structure stays invalid.
    int length = dataToAdd.size();
    if (length > 0) {
      insert(dataToAdd.toArray(new TableData[length]));
      dataToAdd.clear();
    }
  }

  /**
   * Inserts the specified array of {@link TableData}.
   * 
   * @param data
   *          rows to insert
   * @throws TVCException
   *           if an error occur
   */
  protected synchronized void insert(final TableData[] data)
      throws TVCException {
    if (logger.isDebugEnabled())
      logger.debug("Inserting " + data.length + " rows into table");
    // Only the given rows are grouped. Each top-level group is merged into the tree through
    // findOrCreateGroupNode, so a new row joins an existing group of the same id instead of
    // creating a duplicate.
    TableDataProvider<TableData> provider = new TableDataProvider.Specific<>(
        data);
    Group[] groups = new GroupBuilder().build(source, provider, defs);
    if (logger.isDebugEnabled())
      logger.debug("Got " + groups.length + " top level groups");
    for (Group group : groups) {
      build(null, group, showOnlyLeafs);
    }
  }

  /**
   * Inserts the rows given by the specified provider.
   * 
   * @param provider
   *          provider of the rows to insert
   * @throws TVCException
   *           if an error occur
   */
  protected synchronized void insert(final TableDataProvider<TableData> provider)
      throws TVCException {
    // Same merge as the array variant, but the rows come from the provider. regroup uses it with
    // the visible rows of the source.
    Group[] groups = new GroupBuilder().build(source, provider, defs);
    if (logger.isDebugEnabled())
      logger.debug("Got " + groups.length + " top level groups");
    for (Group group : groups) {
      build(null, group, showOnlyLeafs);
    }
  }

  /**
   * Removes the specified table data.
   * 
   * @param data
   *          table data to remove
   * @return <code>false</code> if the data has neither relationship id nor
   *         object id
   */
  protected synchronized boolean remove(final TableData data) {
    // Matching nodes are found by relationship and object id, so every node showing the same row
    // is removed.
    String relId = data.getRelationshipId();
    String objId = data.getObjectId();
    // A row with neither id cannot be located. The false result makes dataWasRemovedInSource fall
    // back to a regroup.
    if (relId == null && objId == null)
      return false;
    Iterator<StructureBeanNode> i = getTableData(relId, objId);
    while (i.hasNext()) {
      StructureBeanNode node = i.next();
      StructureBeanNode parent = node.getParent();
      // Sizes of the parent group and of all its ancestors are lowered before the node is
      // detached.
      if (parent instanceof DefaultGroupNode) {
        ((DefaultGroupNode) parent).decrGroupSize();
      }
      i.remove();
    }
    return true;
  }

  @Override
  public boolean hasGroups() {
    // True when at least one group node exists at root level.
    return getGroupNodes().hasNext();
  }

  @Override
  public Iterator<GroupNode> getGroupNodes() {
    return GroupUtils.getGroupNodes(getRootNodes());
  }

  @Override
  public GroupNode getGroupNode(final GroupID id) {
    return GroupUtils.getGroupNode(this, id);
  }

  @Override
  public GroupNode getGroupNode(final GroupID[] ids) {
    return GroupUtils.getGroupNode(this, ids);
  }

  /**
   * Builds one Group and, recursively, its child groups under parent (null for root level).
   */
  private void build(final GroupNode parent, final Group group,
      boolean showOnlyLeafs) throws TVCException {
    // An existing node with the same GroupID is reused, which is what lets incremental inserts
    // merge into the tree.
    DefaultGroupNode node = findOrCreateGroupNode(parent, group);
    if (logger.isDebugEnabled())
      logger.debug("Group: " + group.getGroupId().getLabelOrId()
          + " [level " + node.getLevel() + ", " + group.getCount() + " rows]");
    GroupDef def = group.getGroupDef();
    int level = def.getLevel();
    if (groupDefs[level] == null) {
      groupDefs[level] = new GroupDefInfo(def);
    }
    // Child groups are built before the content. With showOnlyLeafs, the check below must see
    // whether this node has subgroups.
    Iterator<Group> groups = group.getChildren();
    while (groups.hasNext()) {
      build(node, groups.next(), showOnlyLeafs);
    }
    // Content is added when showOnlyLeafs is off, or when this node has no subgroups. Example:
    // with showOnlyLeafs on, a group with two subgroups gets no direct rows.
    if (!showOnlyLeafs || !node.getGroupNodes().hasNext()) {
      Iterator<TableData> groupContent = group.getTableData();
      // a group node with content is navigable
      node.setNavigable(groupContent.hasNext());
      while (groupContent.hasNext()) {
        TableData data = groupContent.next();
        // Each row becomes a new content node. The source row is kept on it so evaluation flags
        // reach the source data.
        StructureBeanNode newNode = createStructureNode(data.getRelationshipId(),
            data.getObjectId(), true);
        if (newNode instanceof DefaultGroupNodeContent) {
          ((DefaultGroupNodeContent) newNode).setSource(data);
        }
        newNode.setHighlighted(data.isHighlighted());
        newNode.setSelectable(data.isSelectable());
        // Content rows can be expanded only when a content expander was supplied.
        newNode.setExpandable(expander.hasContentNodeExpander());
        node.addChild(newNode);
        // Raises the size of this group and of every ancestor group, so a parent's size counts the
        // rows of all its subgroups.
        node.incrGroupSize();
      }
    }
  }

  /**
   * With a null parent the lookup is at root level. Otherwise the parent's child groups are
   * searched by GroupID.
   */
  protected DefaultGroupNode findOrCreateGroupNode(final GroupNode parent,
      final Group group) throws TVCException {
    if (parent == null)
      return findOrCreateGroupNode(group);
    DefaultGroupNode node = (DefaultGroupNode) parent
        .getGroupNode(group.getGroupId());
    if (node != null)
      return node;
    // A new node takes the next node id. init copies the group id and level from the Group.
    node = new DefaultGroupNode(getNextNodeId(), this);
    node.init(group);
    parent.addChild(node);

    // already expanded
    parent.setExpanded(true);
    // Together with the expanded flag above, marks the parent's children as already in place,
    // since they were added here directly.
    parent.setStructureValid(true);
    return node;
  }

  protected DefaultGroupNode findOrCreateGroupNode(final Group group)
      throws TVCException {
    // Root-level lookup through getGroupNode. The cast holds because createRootNode only makes
    // DefaultGroupNodes.
    DefaultGroupNode node = (DefaultGroupNode) getGroupNode(group.getGroupId());
    if (node != null)
      return node;
    // addRoot creates the node through createRootNode. Its arguments are not used there.
    node = (DefaultGroupNode) addRoot(null, null);
    node.init(group);
    return node;
  }

  /**
   * Get the source instance.
   * 
   * @return the source instance
   */
  @Override
  public GroupableTableBean<? extends TableData> getSource() {
    return source;
  }

  protected synchronized void dataWasAddedInSource(TableData data) {
    if (logger.isDebugEnabled())
      logger.debug("Row was added in source table");
    // While a regroup is pending, the row is not queued, since the regroup reads the whole source
    // again.
    if (!isRegroupRequired()) {
      dataToAdd.add(data);
    }
  }

  protected void dataWasRemovedInSource(TableData data) {
    if (logger.isDebugEnabled())
      logger.debug("Row was removed from source table");
    // A pending regroup rebuilds from the source anyway, so the removal needs no handling here.
    if (isRegroupRequired())
      return;
    if (!remove(data))
      setRegroupRequired(true);
  }

  protected void dataWasClearedInSource() {
    if (logger.isDebugEnabled())
      logger.debug("All rows was removed from source table");
    // A clear is never applied incrementally. The whole tree is rebuilt on the next validate.
    setRegroupRequired(true);
  }

  @Override
  public GroupDefInfo[] getGroupDefInfos() {
    return groupDefs;
  }

  @Override
  protected Comparator<StructureBeanNode> createTableDataComparator() {
    // The class named by the environment key dataGroupComparator must be a GroupNodeComparator
    // with a public constructor taking a Comparator. The superclass comparator is passed to it.
    String className = getEnv().getString("dataGroupComparator");
    GroupNodeComparator comparator = null;
    if (StringUtils.isNotBlank(className)) {
      try {
        Class<?> clazz = Class.forName(className);
        comparator = (GroupNodeComparator) clazz
            .getConstructor(Comparator.class)
            .newInstance(super.createTableDataComparator());
      } catch (Exception e) {
        // Any failure to load or build the configured class is logged, and the default comparator
        // is used.
        logger.error(e.getMessage(), e);
      }
    }

    if (comparator == null) {
      // The sortGroupsBySize flag is read now, so changing it later only affects comparators
      // created after the change.
      comparator = new GroupNodeComparator(super.createTableDataComparator(),
          isSortGroupsBySize());
    }
    return comparator;
  }

  @Override
  protected StructureBeanNode createRootNode(final String rootObjectId)
      throws TVCException {
    // Every root node is a group node. The root object id is not used.
    return new DefaultGroupNode(getNextNodeId(), this);
  }

  @Override
  protected StructureBeanNode createStructureNode(final String relationshipId,
      final String objectId, boolean from) throws TVCException {
    // Rows in this structure are always DefaultGroupNodeContent nodes, which build relies on when
    // attaching the source row.
    return new DefaultGroupNodeContent(getNextNodeId(), relationshipId, objectId,
        from, this);
  }

  @Override
  protected NavigationHandler createNavigationHandler(Environment env,
      final String objectId, final String relationshipId) throws TVCException {
    // Navigation is handled entirely by the source bean.
    return source.getNavigationHandler(env, objectId, relationshipId);
  }

  @Override
  protected void afterEdit(final TableData data, final CellValue value,
      Environment env) throws TVCException {
    super.afterEdit(data, value, env);
    // Every source row with the same ids as the edited row is flagged, so the source evaluates it
    // again.
    Iterator<? extends TableData> itr = getSource().getTableData(
        data.getRelationshipId(), data.getObjectId());

    // Make sure the source is evaluated
    while (itr.hasNext()) {
      (itr.next()).setEvaluationRequired(true);
    }
    // Editing a grouping column can move a row to another group. Example: grouped by Status,
    // editing a Status cell sets the regroup flag, while editing any other column does not.
    if (!isRegroupRequired()) {
      // only check when it is relevant
      GroupDefInfo[] gdis = getGroupDefInfos();
      if (gdis != null && gdis.length > 0) {
        String editedColumn = value.getCell().getColumn().getName();
        for (GroupDefInfo gdi : gdis) {
          if (gdi != null) {
            String columnName = gdi.getColumnName();
            if ((columnName != null) && columnName.equals(editedColumn)) {
              setRegroupRequired(true);
              break;
            }
          }
        }
      }
    }
  }

  @Override
  public Expander getDefaultExpander() {
    return expander;
  }

  @Override
  public boolean isInquirySupported(final Inquiry inquiry) {
    // This structure never supports inquiries.
    return false;
  }

  @Override
  public TableBean<? extends TableData> getGroupContent(final GroupNode node,
      Environment env) throws TVCException {
    if (logger.isDebugEnabled())
      logger.debug("About to create a flat table bean [group="
          + node.getGroupID().getId() + "]");
    // The flat bean takes its settings from this structure in its constructor.
    GroupContentTableBean f = new GroupContentTableBean(this);

    // Without an environment a new empty one is used, so the flat bean always has one.
    if (env == null)
      env = new Environment();
    f.setEnv(env);

    PageConfig page = getPageConfig();
    if (page != null) {
      f.setPageConfig(page.copy());
    }

    // Descendants include the rows of nested subgroups. Nodes with neither id are skipped because
    // the flat table adds rows by id.
    Iterator<StructureBeanNode> itr = node.getDescendantNodes();
    while (itr.hasNext()) {
      TableData data = itr.next();
      String rid = data.getRelationshipId();
      String oid = data.getObjectId();
      if (oid == null && rid == null) {
        continue;
      }
      f.addTableData(rid, oid);
    }
    // The header text comes from the tvc.core.dataGroupContent message in the locale of the
    // current transaction context.
    f.setHeader(MessageUtils.getMessage(
        TxManager.getLocalTxContext().getLocale(), "tvc.core.dataGroupContent"));
    // The subheader is the column label of the group's level, followed by the group label, or else
    // a non-blank id, in brackets. Example: Status [Open]; with no label and a blank id, just
    // Status.
    GroupDefInfo gdf = groupDefs[node.getGroupLevel()];
    GroupID id = node.getGroupID();
    StringBuilder s = new StringBuilder();
    s.append(gdf.getColumnLabel());
    if (id.hasLabel()) {
      s.append(" [");
      s.append(id.getLabel());
      s.append("]");
    } else if (!StringUtils.isOnlyWhitespaceOrEmpty(id.getId())) {
      s.append(" [");
      s.append(id.getId());
      s.append("]");
    }
    f.setSubHeader(s.toString());

    if (logger.isDebugEnabled())
      logger.debug("Number of objects: " + f.getTableDataCount());
    return f;
  }

  /**
   * Flat table listing a group's rows. It copies settings from the grouped structure, and its sort
   * modes from the source when the source is sortable.
   */
  protected static final class GroupContentTableBean
      extends DefaultFlatTableBean {

    protected GroupContentTableBean(GroupStructureBeanImpl structure)
        throws TVCException {
      super();
      TableUtils.applySame(structure, this);
      setTableChangeable(structure.isTableChangeable());
      setViewChangeable(structure.isViewChangeable());
      setPaginationSupported(structure.isPaginationSupported());
      setPaginated(structure.isPaginated());
      setOnlyEvaluateCurrentPage(structure.isOnlyEvaluateCurrentPage());
      setOnlyEvaluateVisibleColumns(structure.isOnlyEvaluateVisibleColumns());
      // content should be sorted as grouped structure
      if (structure.source instanceof SortableTableBean) {
        SortableTableBean<?> st = (SortableTableBean<?>) structure.source;
        // Each index in the source's sort order is turned into a column name and sort mode,
        // keeping the source's sort priority.
        int[] sort = st.getSortOrder();
        if (sort != null) {
          for (int s : sort) {
            addSortMode(st.getColumnAt(s).getName(), st.getSortMode(s));
          }
        }
      }
      setEditable(structure.isEditable());
      setEditSupported(structure.isEditSupported());
      // Navigation support follows the source bean, matching the constructor of the structure.
      setNavigateSupported(structure.source.isNavigateSupported());
    }
  }

  /**
   * Tree node for one group. It holds the group's id, its level and the number of content rows
   * below it.
   */
  protected static class DefaultGroupNode extends DefaultStructureBeanNode
      implements GroupNode {

    private GroupID groupId;
    /**
     * Counts the content rows in this group and in all its subgroups. It is kept up to date by
     * incrGroupSize and decrGroupSize.
     */
    private int groupSize;
    private int groupLevel;

    /**
     * Group nodes can never be selected, and are not navigable until build finds content rows for
     * them.
     */
    public DefaultGroupNode(long id, TableBeanProxy table) {
      super(id, (String) null, table);
      setSelectable(false);
      setNavigable(false);
    }

    /**
     * Copy constructor used by copy. The group id, size and level are carried over from the
     * original.
     */
    public DefaultGroupNode(StructureBeanNode parent, DefaultGroupNode original,
        TableBeanProxy table) {
      super(parent, original, table);
      this.groupId = original.groupId;
      this.groupSize = original.groupSize;
      this.groupLevel = original.groupLevel;
    }

    /**
     * Must run before the node is used in lookups, since getGroupID returns null until then.
     */
    protected void init(final Group group) {
      this.groupId = group.getGroupId();
      this.groupLevel = group.getGroupDef().getLevel();
    }

    @Override
    public int getGroupLevel() {
      return groupLevel;
    }

    @Override
    public int getGroupSize() {
      return groupSize;
    }

    /**
     * Each ancestor is cast to DefaultGroupNode, so group nodes may only sit under other group
     * nodes. Example: a row added to B inside A raises both B and A by one.
     */
    public void incrGroupSize() {
      groupSize++;
      StructureBeanNode parent = getParent();
      for (; parent != null; parent = parent.getParent()) {
        ((DefaultGroupNode) parent).groupSize++;
      }
    }

    /**
     * Mirrors incrGroupSize and is called by remove before the row's node is detached.
     */
    public void decrGroupSize() {
      groupSize--;
      StructureBeanNode parent = getParent();
      for (; parent != null; parent = parent.getParent()) {
        ((DefaultGroupNode) parent).groupSize--;
      }
    }

    @Override
    public GroupID getGroupID() {
      return groupId;
    }

    @Override
    public StructureBeanNode copy(StructureBeanNode parent,
        TableBeanProxy table) {
      return new DefaultGroupNode(parent, this, table);
    }

    @Override
    public Iterator<GroupNode> getGroupNodes() {
      return GroupUtils.getGroupNodes(getChildNodes());
    }

    @Override
    public GroupNode getGroupNode(GroupID id) {
      return GroupUtils.getGroupNode(this, id);
    }

    @Override
    public GroupNode getGroupNode(GroupID[] ids) {
      return GroupUtils.getGroupNode(this, ids);
    }
  }

  /**
   * Content node for one row. It keeps the row it was built from, so evaluation flags reach that
   * row.
   */
  protected static class DefaultGroupNodeContent
      extends DefaultStructureBeanNode {

    /**
     * Null unless build set it, for example on nodes not created by build.
     */
    private TableData source;

    public DefaultGroupNodeContent(long id, String relationshipId,
        String objectId, boolean from, TableBeanProxy table) {
      super(id, relationshipId, objectId, from, table);
    }

    public TableData getSource() {
      return source;
    }

    public void setSource(final TableData source) {
      this.source = source;
    }

    /**
     * The flag is passed on to the stored source row, so re-evaluation also covers the row in the
     * source table.
     */
    @Override
    public void setEvaluationRequired(boolean evaluationRequired) {
      TableData source = getSource();
      if (source != null) {
        source.setEvaluationRequired(evaluationRequired);
      }
      super.setEvaluationRequired(evaluationRequired);
    }
  }

  /**
   * Expander for this structure. Group nodes pass expansion to their children, and content nodes
   * are delegated to the optional content expander.
   */
  private static final class GroupExpander implements Expander {

    private final Expander expander;

    public GroupExpander(final Expander expander) {
      super();
      this.expander = expander;
    }

    public boolean hasContentNodeExpander() {
      return expander != null;
    }

    @Override
    public void expandNode(com.lantato.tvc.core.structure.Expander.ExpandCtx ctx,
        StructureBeanNode node, int levels) throws TVCException {
      // Group children already exist, so expanding a group only passes the request down to its
      // children.
      if (node instanceof GroupNode) {
        // One level means just this group, whose children are already shown.
        if (levels == 1)
          return;
        // levels <= 0 => all levels below are expanded
        // levels > 1 => levels - 1 levels below are expanded
        int next = (levels > 1) ? (levels - 1) : 0;
        // Example: levels 3 gives 2 for the children and 1 for the grandchildren, so the expansion
        // stops there; levels 0 stays 0 all the way down.
        Iterator<StructureBeanNode> children = node.getChildNodes();
        while (children.hasNext()) {
          StructureBeanNode child = children.next();
          expandNode(ctx, child, next);
        }
      } else {
        // Content nodes are expanded only when they are expandable and a content expander exists.
        if (node.isExpandable() && hasContentNodeExpander()) {
          expander.expandNode(ctx, node, levels);
        }
      }
    }

    @Override
    public void collapseNode(com.lantato.tvc.core.structure.Expander.ExpandCtx ctx,
        final StructureBeanNode node) {
      // Collapsing a group collapses its whole subtree, but the group's own children stay
      // attached.
      if (node instanceof GroupNode) {
        Iterator<StructureBeanNode> children = node.getChildNodes();
        while (children.hasNext()) {
          collapseNode(ctx, children.next());
        }
      } else {
        if (hasContentNodeExpander()) {
          expander.collapseNode(ctx, node);
        }
      }
    }

    @Override
    public Expander.FilterMode getFilterMode(final ExpanderBasedStructureBean s) {
      // The filter mode is always FIXED for this structure.
      return FIXED;
    }

    @Override
    public boolean isFullExpandSupported(final ExpanderBasedStructureBean structure) {
      // Without a content expander, only group nodes can be expanded, so full expansion is
      // supported.
      if (hasContentNodeExpander()) {
        return expander.isFullExpandSupported(structure);
      }
      return true;
    }

    @Override
    public boolean isMultiLevelExpandSupported(
        final ExpanderBasedStructureBean structure) {
      // Same rule as full expansion: the content expander decides when there is one, and otherwise
      // it is supported.
      if (hasContentNodeExpander()) {
        return expander.isMultiLevelExpandSupported(structure);
      }
      return true;
    }
  }

  private static final class SourceContentListener
      implements TableContentListener {

    // we weak-reference the grouped structure, so that it not will be held
    // alive by the source table (on the contrary, source is held alive by the
    // structure by a strong reference)
    private final Reference<GroupStructureBeanImpl> grouped;

    public SourceContentListener(GroupStructureBeanImpl grouped) {
      this.grouped = new WeakReference<>(grouped);
    }

    public GroupStructureBeanImpl getStructure() {
      // Returns null once the structure has been garbage collected.
      return grouped.get();
    }

    @Override
    public void added(TableContentEvent e) {
      GroupStructureBeanImpl s = getStructure();
      // Once the structure is gone, events are ignored. The listener itself stays registered on
      // the source.
      if (s != null) {
        s.dataWasAddedInSource(e.getTableData());
      }
    }

    @Override
    public void removed(TableContentEvent e) {
      GroupStructureBeanImpl s = getStructure();
      if (s != null) {
        s.dataWasRemovedInSource(e.getTableData());
      }
    }

    @Override
    public void cleared(TableContentEvent e) {
      GroupStructureBeanImpl s = getStructure();
      if (s != null) {
        s.dataWasClearedInSource();
      }
    }
  }

}
