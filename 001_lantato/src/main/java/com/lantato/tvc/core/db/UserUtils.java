package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.model.UserInfo;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class UserUtils {

    private static final int TYPE_ROLE = 0;
    private static final int TYPE_GROUP = 1;

    private static final Logger logger = Logger.getLogger(UserUtils.class);
    private static final ObjectCache<String, UserDef> ROLE_CACHE = new ObjectCache<String, UserDef>("role");
    private static final ObjectCache<String, UserDef> GROUP_CACHE = new ObjectCache<String, UserDef>("group");

    /**
     * Invalidate local cache(s) for userinfo.
     */
    public static void clearCache() {
        // After clearing, the next lookup of either type repopulates that cache by running the MQL
        // query again.
        ROLE_CACHE.clear();
        GROUP_CACHE.clear();
    }

    /**
     * Checks if provided <i>user</i> is a real user.
     * <p/>
     * <b>Code example:</b><br/>
     * <code>if (UserUtils.isPerson("MyUser")) {...}</code>
     *
     * @param user User/group/role name
     * @return <code>true</code>, if provided <i>user</i> is a real user
     * @throws TVCException
     */
    public static boolean isPerson(final String user) throws TVCException {
        return UserInfo.getInstance(user).isPerson();
    }

    /**
     * Checks if provided <i>user</i> is a role.
     * <p/>
     * <b>Code example:</b><br/>
     * <code>if (UserUtils.isRole("My_Role")) {...}</code>
     *
     * @param user Role/group/user name
     * @return <code>true</code>, if provided <i>user</i> is a role
     * @throws TVCException
     * @see #isPerson(String)
     * @see #isGroup(String)
     */
    public static boolean isRole(final String user) throws TVCException {
        return UserInfo.getInstance(user).isRole();
    }

    /**
     * Checks if provided <i>user</i> is a group.
     * <p/>
     * <b>Code example:</b><br/>
     * <code>if (UserUtils.isGroup("MyGroup")) {...}</code>
     *
     * @param user Group/role/user name
     * @return <code>true</code>, if provided <i>user</i> is a group
     * @throws TVCException
     * @see #isPerson(String)
     * @see #isRole(String)
     */
    public static boolean isGroup(final String user) throws TVCException {
        return UserInfo.getInstance(user).isGroup();
    }

    /**
     * Get all parent roles. In other words, get the full ladder up to the top.<br/>
     * <i><b>Caution:</b> this method can be costly to invoke. Consider caching result if performance is an issue.</i>
     * <p/>
     * <b>Code example:</b><br/>
     * <code>
     * String role = "My_Role";<br/>
     * if (UserUtils.isRole(role)) {
     *   Collection<String> parents = UserUtils.getAllParentRoles(role);
     *   // Parents contain all roles up the ladder, and including self.
     * }
     * </code>
     *
     * @param roleName Name of role
     * @return Collection of parent roles including self.
     * @throws TVCException
     * @see #getAllParentGroups(String)
     * @see #getParentUsers(String)
     */
    public static Collection<String> getAllParentRoles(final String roleName) throws TVCException {
        return getParents(roleName, TYPE_ROLE);
    }

    /**
     * Get all parent groups. In other words, get the full ladder up to the top.<br/>
     * <i><b>Caution:</b> this method can be costly to invoke. Consider caching result if performance is an issue.</i>
     * <p/>
     * <b>Code example:</b><br/>
     * <code>
     * String group = "MyGroup";<br/>
     * if (UserUtils.isGroup(group)) {
     *   Collection<String> parents = UserUtils.getAllParentGroups(group);
     *   // Parents contain all groups up the ladder, and including self.
     * }
     * </code>
     *
     * @param groupName Name of group
     * @return Collection of parent groups including self.
     * @throws TVCException
     * @see #getAllParentRoles(String)
     * @see #getParentUsers(String)
     */
    public static Collection<String> getAllParentGroups(final String groupName) throws TVCException {
        return getParents(groupName, TYPE_GROUP);
    }

    /**
     * The HashSet removes duplicates and does not keep the order of the ladder.
     */
    private static Collection<String> getParents(final String name, final int type) throws TVCException {
        final Collection<String> l = new HashSet<String>();
        fillParents(name, type, l);
        return l;
    }

    /**
     * This fills result with user and every ancestor. Because add returns false for a name already
     * present, diamond-shaped hierarchies are visited once and a cycle of parents cannot recurse
     * forever.
     */
    private static void fillParents(final String user, final int type, final Collection<String> result) throws TVCException {
        // Don't enter twice
        if (result.add(user)) {
            final UserDef def = getDef(user, type);
            final List<String> parents = def.getParents();
            if (parents != null) {
                for (int i = 0; i < parents.size(); i++) {
                    fillParents(parents.get(i), type, result);
                }
            }
        }
    }

    /**
     * Get all parent user names (roles/groups) of provided <i>user</i>.
     * <p/>
     * <b>Code example:</b><br/>
     * <code>Collection<String> parents = UserUtils.getParentUsers("joebloggs");</code>
     *
     * @param user User to get parent users from
     * @return Collection of all parent users
     * @throws TVCException
     * @see #getAllParentRoles(String)
     * @see #getAllParentGroups(String)
     */
    public static Collection<String> getParentUsers(final String user) throws TVCException {
        final UserInfo info = UserInfo.getInstance(user);

        // A person has no role or group hierarchy in these caches, so the result is just the name
        // itself. The same applies to names of unknown kind.
        if (info.isPerson()) {
            // Persons only return themselves
            final List<String> list = new ArrayList<String>(1);
            list.add(user);
            return list;
        } else if (info.isGroup()) {
            // For groups, return the group and its parent groups
            return getAllParentGroups(user);
        } else if (info.isRole()) {
            // Roles and its parents
            return getAllParentRoles(user);
        } else {
            // Unknown kind: return only the user itself
            final List<String> list = new ArrayList<String>(1);
            list.add(user);
            return list;
        }
    }

    /**
     * getChildUsers.<br/>
     * Get all child user names (roles/groups) of provided <i>user</i>.
     * <p/>
     * <b>Code example:</b><br/>
     * <code>List<String> child = UserUtils.getChildUsers("joebloggs");</code>
     *
     * @param user User to get child users from
     * @return List of all child users
     * @throws TVCException
     */
    public static List<String> getChildUsers(final String user) throws TVCException {
        final UserInfo info = UserInfo.getInstance(user);

        if (info.isPerson()) {
            // Persons only return themselves
            final List<String> list = new ArrayList<String>(1);
            list.add(user);
            return list;
        } else if (info.isGroup()) {
            // For groups, return the group and all its child groups
            return getAllChildGroups(user);
        } else if (info.isRole()) {
            // Roles and its children
            return getAllChildRoles(user);
        } else {
            // Unknown kind: return only the user itself
            final List<String> list = new ArrayList<String>(1);
            list.add(user);
            return list;
        }
    }

    /**
     * Get top level groups (i.e. groups without parent groups).<br/>
     * <i><b>Caution:</b> this method involves a fair amount of preprocessing, so it is recommended to cache its result if invoking it multiple times.</i>
     * <p/>
     * <b>Code example:</b><br/>
     * <code>String[] top = UserUtils.getTopLevelGroups();</code>
     *
     * @return Array of top level groups
     * @throws TVCException
     * @see #getTopLevelRoles()
     */
    public static String[] getTopLevelGroups() throws TVCException {
        return getTopLevelImpl(TYPE_GROUP);
    }

    /**
     * Get top level roles (i.e. roles without parent roles).<br/>
     * <i><b>Caution:</b> this method involves a fair amount of preprocessing, so it is recommended to cache its result if invoking it multiple times.</i>
     * <p/>
     * <b>Code example:</b><br/>
     * <code>String[] top = UserUtils.getTopLevelRoles();</code>
     *
     * @return Array of top level roles
     * @throws TVCException
     * @see #getTopLevelGroups()
     */
    public static String[] getTopLevelRoles() throws TVCException {
        return getTopLevelImpl(TYPE_ROLE);
    }

    private static String[] getTopLevelImpl(final int type) throws TVCException {
        // Calling this fills the cache on first use, which runs the full listing query.
        final Iterator<UserDef> itr = ensureCacheIsFilled(type).map().values().iterator();
        final List<String> l = new ArrayList<String>();
        while (itr.hasNext()) {
            final UserDef d = itr.next();
            // A definition created only because some other entry named it as a parent has no
            // parents of its own, so it counts as top level even without a header line.
            if (!d.hasParent()) {
                l.add(d.getName());
            }
        }
        return StringUtils.toStringArray(l);
    }

    /**
     * Get the immediate child groups of provided group, including the group itself.
     * <p/>
     * <b>Code example:</b><br/>
     * <code>Iterator<String> itr = UserUtils.getChildGroups("MyGroup").iterator();</code>
     *
     * @param groupName Name of group to get children from
     * @return List of the group name followed by its child group names
     * @throws TVCException
     * @see #getChildRoles(String)
     */
    public static List<String> getChildGroups(final String groupName) throws TVCException {
        return getChildren(groupName, TYPE_GROUP);
    }

    /**
     * Get the immediate child roles of provided role, including the role itself.
     * <p/>
     * <b>Code example:</b><br/>
     * <code>Iterator<String> itr = UserUtils.getChildRoles("My_Role").iterator();</code>
     *
     * @param roleName Name of role to get children from
     * @return List of the role name followed by its child role names
     * @throws TVCException
     * @see #getChildGroups(String)
     */
    public static List<String> getChildRoles(final String roleName) throws TVCException {
        return getChildren(roleName, TYPE_ROLE);
    }

    private static List<String> getChildren(final String name, final int type) throws TVCException {
        // The clock is read only when debug logging is enabled; otherwise t0 stays 0 and is never
        // used.
        final long t0 = logger.isDebugEnabled() ? System.currentTimeMillis() : 0;

        final List<String> l = new ArrayList<String>();
        // Add self
        l.add(name);

        // Get immediate children
        final UserDef user = getDef(name, type);
        final List<String> childrens = user.getImmediateChildren();
        if (childrens != null && !childrens.isEmpty()) {
            l.addAll(childrens);
            if (logger.isDebugEnabled()) {
                logger.debug("Got " + childrens.size() + " children " + "[name=" + name + ", t=" + (System.currentTimeMillis() - t0) + " ms.]");
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("No children found [name=" + name + ", t=" + (System.currentTimeMillis() - t0) + " ms.]");
            }
        }

        return l;
    }

    /** Get all child groups including itself.
     * Last element of the list will always be provided groupName.
     *
     * @param groupName Name of group
     * @return List of all child groups, last element being self.
     * @throws TVCException
     * @see #getAllChildRoles(String)
     */
    public static List<String> getAllChildGroups(final String groupName) throws TVCException {
        return getAllChildren(groupName, TYPE_GROUP);
    }

    /** Get all child roles including itself.
     * Last element of the list will always be provided roleName.
     *
     * @param roleName Name of role
     * @return List of all child roles, last element being self.
     * @throws TVCException
     * @see #getAllChildGroups(String)
     */
    public static List<String> getAllChildRoles(final String roleName) throws TVCException {
        return getAllChildren(roleName, TYPE_ROLE);
    }

    /** Get all child users including itself.
     * Last element of the list will always be provided name.
     */
    private static List<String> getAllChildren(final String name, final int type) throws TVCException {
        final long t0 = logger.isDebugEnabled() ? System.currentTimeMillis() : 0;
        // Declare result list
        final List<String> all = new ArrayList<String>();

        // Add all children before adding self
        final List<String> childrens = getAllChildrenImpl(name, type);
        if (childrens != null && !childrens.isEmpty()) {
            all.addAll(childrens);
            if (logger.isDebugEnabled()) {
                logger.debug("Got " + childrens.size() + " children(s) " + "[name=" + name + ", t=" + (System.currentTimeMillis() - t0) + " ms.]");
            }
        }
        // Lastly, add self.
        all.add(name);

        return all;
    }

    /**
     * This walks downward with no visited set. A child reached through two parents appears twice
     * in the result, and a cycle in the child relations would recurse without end.
     */
    private static List<String> getAllChildrenImpl(final String name, final int type) throws TVCException {
        // Get immediate children
        final UserDef user = getDef(name, type);
        final List<String> childrens = user.getImmediateChildren();
        // Default result
        List<String> all = Collections.emptyList();

        // No children? Then return the empty list
        if ((childrens != null) && !childrens.isEmpty()) {
            final List<String> list = new ArrayList<String>();
            // Add immediate children first
            list.addAll(childrens);
            // Fetch all children of children
            final Iterator<String> itr = childrens.iterator();
            while (itr.hasNext()) {
                final List<String> l = getAllChildrenImpl(itr.next(), type);
                if (l != null && !l.isEmpty()) {
                    list.addAll(l);
                }
            }

            all = list;
        }

        return all;
    }

    private static class UserDef {

        private final String name;
        private List<String> children;
        private List<String> parents;

        private UserDef(final String name) {
            this.name = name;
        }

        private String getName() {
            return this.name;
        }

        private void addParent(final String parent) {
            if (this.parents == null) {
                this.parents = new ArrayList<String>();
            }
            this.parents.add(parent);
        }

        /**
         * The parents list is created on the first addParent call, so a non-null list always holds
         * at least one entry.
         */
        private boolean hasParent() {
            return this.parents != null;
        }

        private List<String> getParents() {
            return this.parents;
        }

        private void addChild(final String child) {
            if (this.children == null) {
                this.children = new ArrayList<String>();
            }
            this.children.add(child);
        }

        private List<String> getImmediateChildren() {
            return this.children;
        }

    }

    /**
     * Unknown names map to the shared FOO definition, which has no parents and no children, so
     * callers never receive null. Nothing should be added to FOO, since every miss shares it.
     */
    private static UserDef getDef(final String name, final int type) throws TVCException {
        final ObjectCache<String, UserDef> cache = ensureCacheIsFilled(type);
        // Safe against null pointer
        final UserDef def = cache.get(name);
        if (def == null) {
            return FOO;
        }
        return def;
    }

    private static ObjectCache<String, UserDef> ensureCacheIsFilled(final int type) throws TVCException {
        final ObjectCache<String, UserDef> cache = (type == TYPE_ROLE ? ROLE_CACHE : GROUP_CACHE);

        // isEmpty locks the cache as the fill below does, so a reader waits for a fill under way.
        // The second check inside the lock stops two threads that both saw an empty cache from
        // running the MQL query and filling it twice.
        if (cache.isEmpty()) {
            // Double-checked fill
            synchronized (cache) {
                if (cache.isEmpty()) {
                    fillCache(cache, type);
                }
            }
        }

        return cache;
    }

    /**
     * This parses listing output in which a "role X" or "group X" line starts a block and each
     * following "parent = Y" line links X to Y. For example, "role A" followed by "parent = B"
     * stores A with parent B, and stores B, created if absent, with child A.
     */
    private static void fillCache(final ObjectCache<String, UserDef> cache, final int type) throws TVCException {
        // Parse "list role|group * select parent" output into parent/child relations
        final String userType = (type == TYPE_ROLE ? "role" : "group");
        final String[] result = StringUtils.split(MQLUtils.mql("list " + userType + " * select parent"), "\n");

        String name = null;
        String line;
        for (String element : result) {
            line = element.trim();
            // Add us
            if (line.startsWith(userType)) {
                name = line.substring(userType.length()).trim();
                // A name may already be in the cache because an earlier child named it as a
                // parent. Keeping that entry keeps the children already attached to it.
                if (cache.get(name) == null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Adding " + userType + " [name=" + name + "]");
                    }
                    cache.set(name, new UserDef(name));
                }
            } else if (line.startsWith("parent =")) {
                // Add the parent
                final String parentName = line.substring(8).trim();
                // Parent lines that appear before any header line are ignored, because there is no
                // child to attach them to.
                if (name != null) {
                    UserDef parent = cache.get(parentName);
                    if (parent == null) {
                        parent = new UserDef(parentName);
                        cache.set(parentName, parent);
                    }
                    // Add ourself as a child to the parent
                    if (logger.isDebugEnabled()) {
                        logger.debug("Adding a child " + userType + " [parent=" + parentName + ", child=" + name + "]");
                    }
                    parent.addChild(name);
                    // Add the parent to ourself
                    cache.get(name).addParent(parentName);
                }
            }
        }
    }

    /**
     * This sentinel is returned for names missing from the cache. Its null name means it must not
     * be used where a name is read.
     */
    private static final UserDef FOO = new UserDef(null);

}
