package com.lantato.tvc.core.util;

import com.lantato.tvc.core.db.Assignments;

import java.io.Serializable;
import java.util.Iterator;

/**
 * A class that keeps track of security that an object has.
 * <p>
 * This will contain users, roles and groups that can access an object.
 */
public class Access implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * The three sets are final and created once in the constructor, so they are never null and the
     * methods below skip null checks.
     */
    private final PatternSet persons;
    private final PatternSet roles;
    private final PatternSet groups;

    /**
     * The Constructor.
     */
    public Access()
    {
        this.persons = new PatternSet();
        this.roles = new PatternSet();
        this.groups = new PatternSet();
    }

    /**
     * Add a person pattern to the access list.
     *
     * @param person the pattern to add.
     */
    public void addPerson(final String person)
    {
        this.persons.add(person);
    }

    /**
     * Iterate all persons in the access list.
     *
     * @return The persons iterator.
     */
    public Iterator<String> persons()
    {
        return this.persons.iterator();
    }

    /**
     * Add a role to the access list.
     *
     * @param role the role to add.
     */
    public void addRole(final String role)
    {
        this.roles.add(role);
    }

    /**
     * Iterate all roles in the access list.
     *
     * @return The roles iterator.
     */
    public Iterator<String> roles()
    {
        return this.roles.iterator();
    }

    /**
     * Add a group name to the access list.
     *
     * @param group The name of the group to add.
     */
    public void addGroup(final String group)
    {
        this.groups.add(group);
    }

    /**
     * Iterator all groups in the access list.
     *
     * @return The groups iterator.
     */
    public Iterator<String> groups()
    {
        return this.groups.iterator();
    }

    /**
     * This will iterate the access list and check if the given assignments has user matches for any of the
     * persons, roles or groups.
     * <p>
     * If access is granted it is determined in that following order. So if a person or role in the list does not
     * match then the next is checked. So the next is only used in cases where the previous failed. It will return on
     * the first success. If there's no persons, roles or groups in the list, access is granted. The only time access
     * is denied is when there's at least one person, role or group and none of them match an assignment.
     *
     * @param ass The assignments to check.
     * @return {@code true} if access is granted and {@code false} if not.
     */
    public boolean accessGrantedFor(final Assignments ass)
    {
        // An Access with no entries at all places no restriction; an empty list means "anyone",
        // not "no one".
        if (this.persons.isEmpty() && this.roles.isEmpty() && this.groups.isEmpty())
        {
            // If there's no access list specified, access is granted!
            return true;
        }

        // Persons are tried before roles and groups only for speed; any single match in any list
        // grants access, so the order does not change the result.
        if (!this.persons.isEmpty())
        {
            // There's at least one person in the approved list, check access.
            if (this.checkAccess(ass, this.persons))
            {
                return true;
            }
        }

        if (!this.roles.isEmpty())
        {
            // There's at least one role in the approved list, check access.
            if (this.checkAccess(ass, this.roles))
            {
                return true;
            }
        }

        if (!this.groups.isEmpty())
        {
            // There's at least one group in the approved list, check access.
            if (this.checkAccess(ass, this.groups))
            {
                return true;
            }
        }
        // Reached only when at least one list had entries and no entry in any list matched.
        return false;
    }

    /**
     * Checks if any item in the list matches a user in the given assignments of any of the given patterns.
     *
     * @param ass The assignments to check.
     * @param set The set of patterns to check against.
     * @return {@code true} if access is granted and {@code false} if not.
     */
    private boolean checkAccess(final Assignments ass, final PatternSet set)
    {
        // Any one matching pattern is enough, so the loop stops at the first hit; an empty set
        // returns false.
        for (Iterator<String> itr = set.iterator(); itr.hasNext();)
        {
            String name = itr.next();
            if (ass.isAssignedMatch(name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o)
    {
        if (o == this)
        {
            return true;
        }

        // Two Access objects are equal only when all three sets are equal; which list a pattern
        // sits in matters.
        if (o instanceof Access)
        {
            final Access other = (Access)o;
            if (!this.persons.equals(other.persons))
            {
                return false;
            }
            if (!this.roles.equals(other.roles))
            {
                return false;
            }
            if (!this.groups.equals(other.groups))
            {
                return false;
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // XOR keeps the hash in step with equals, since equal objects have equal sets. Identical
        // sets cancel out, though: persons and roles both {"a"} with no groups hash to the groups'
        // hash alone.
        int hash = 0;
        hash ^= this.persons.hashCode();
        hash ^= this.roles.hashCode();
        hash ^= this.groups.hashCode();
        return hash;
    }

    /**
     * Return a String representation of this object's properties.
     *
     * @return A String representing the parameters.
     */
    protected String paramString()
    {
        // The output reads like "persons={a,b}, roles={}, groups={x}".
        return new StringBuffer().append("persons={").append(StringUtils.concat(this.persons, ",")).append("}, ").
            append("roles={").append(StringUtils.concat(this.roles, ",")).append("}, ").
            append("groups={").append(StringUtils.concat(this.groups, ",")).append("}").toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return new StringBuffer().append(this.getClass().getName()).append(" [").
            append(this.paramString()).append("]").toString();
    }

}
