package com.lantato.tvc.core.db.select;

import com.lantato.tvc.core.db.aef.naming.SymbolicName;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>The StatementBuilder is the motherboard of the select package. It contains all components
 * that build the select statements.</p>
 */
public final class StatementBuilder {

    // To prevent a common place for mistakes all fragments
    // that are required as part of a relationship statement
    // is placed only here.
    private static final String TOMID = "tomid";
    private static final String TOREL = "torel";
    private static final String FROMMID = "frommid";
    private static final String FROMREL = "fromrel";

    /**
     * This is the internal list that represent the
     * components that will build the statement.
     */
    private List<Component> components = new LinkedList<Component>();

    /**
     * To prevent data corruption all instances are regarded
     * as shared as soon as the developer invokes toStatement.
     * <p>An instance can becomes a shared instance, but not
     * vice versa.</p>
     */
    private boolean shared = false;

    /**
     * Create a new StatementBuilder
     */
    public StatementBuilder() {
    }

    /**
     * Create a new StatementBuilder
     *
     * @param statement the statement to use as a starting point
     */
    public StatementBuilder( Statement statement ) {
        // The statement's components are copied into a fresh list, so later appends to this
        // builder never change the statement.
        append( statement );
    }

    /**
     * Create a new StatementBuilder
     *
     * @param copy the builder to use as a starting point
     */
    public StatementBuilder( StatementBuilder copy ) {
        // Takes the other builder's current components; later appends to either builder do not
        // affect the other.
        append( copy );
    }

    /**
     * Append a component based on a keyword.
     *
     * @param keyword the keyword
     * @return this instance
     */
    public StatementBuilder append( String keyword ) {
        // Must run before every mutation, so a list already handed to a Statement by toStatement
        // is copied rather than modified.
        handleShared();
        this.components.add( new Component( keyword ) );
        return this;
    }

    /**
     * Appends a component based on a keyword and a qualifier.
     *
     * @param keyword    the keyword
     * @param qualifier  the qualifier for the keyword
     * @return this instance
     */
    public StatementBuilder append( String keyword,
                                    String qualifier ) {
        handleShared();
        this.components.add( new Component( keyword, qualifier ) );
        return this;
    }

    /**
     * Appends a component based on a keyword and a qualifier.
     *
     * @param keyword    the keyword
     * @param qualifier  the qualifier for the keyword
     * @param where      the optional where part
     * @return this instance
     */
    public StatementBuilder append( String keyword,
                                    String qualifier,
                                    String where ) {
        handleShared();
        this.components.add( new Component( keyword, qualifier, where ) );
        return this;
    }

    /**
     * Append a component based on a keyword and a set of qualifiers.
     *
     * @param keyword    the keyword
     * @param qualifiers the qualifiers for the keyword
     * @return this instance
     */
    public StatementBuilder append( String keyword,
                                    String[] qualifiers ) {
        handleShared();
        this.components.add( new Component( keyword, qualifiers ) );
        return this;
    }

    /**
     * Append a component based on a keyword and a set of qualifiers.
     *
     * @param keyword    the keyword
     * @param qualifiers the qualifiers for the keyword
     * @param where      optional where part
     * @return this instance
     */
    public StatementBuilder append( String keyword,
                                    String[] qualifiers,
                                    String where ) {
        handleShared();
        this.components.add( new Component( keyword, qualifiers, where ) );
        return this;
    }

    /**
     * Append a Statement. It will simply copy
     * the components of the statement and append them.
     *
     * @param statement the statement
     * @return this instance
     */
    public StatementBuilder append( Statement statement ) {
        handleShared();
        // Components are appended in the statement's own order. The Component objects are added as
        // they are, not cloned.
        Iterator<Component> itr = statement.components();
        while ( itr.hasNext() )
            this.components.add( itr.next() );

        return this;
    }

    /**
     * Append a StatementBuilder. It will simply copy
     * the Component list and append it.
     *
     * @param builder the builder
     * @return this instance
     */
    public StatementBuilder append( StatementBuilder builder ) {
        handleShared();
        // Only the list is separate; the Component instances are shared with the source builder.
        // Passing this builder to itself doubles its components.
        this.components.addAll( builder.components );
        return this;
    }

    /**
     * Handle the case where the user calls to toStatement
     * and than wants to append more fragments.
     *
     * If the builder is shared create a new List.
     */
    private void handleShared() {
        // Copy-on-write: the first append after toStatement copies the list once and clears the
        // flag. Later appends then work on the private copy until toStatement is called again.
        if ( this.shared ) {
            this.components = new LinkedList<Component>( this.components );
            this.shared = false;
        }
    }

    /**
     * Build the statement from the components. The
     * build statement will become shared and any
     * further appendages will not effect the built
     * statement.
     *
     * @return the statement
     */
    public Statement toStatement() {
        // The flag must be set before the list is handed out. Otherwise the next append would
        // mutate the list now owned by the returned Statement.
        this.shared = true;
        return new Statement( this.components );
    }

    /**
     * Build the statement and return it as a string.
     *
     * @return the statement
     */
    public String toString() {
        // Unlike toStatement, this leaves the shared flag untouched, so calling toString never
        // forces a copy on the next append.
        return new Statement( this.components ).getStatement();
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder to() {
        return append( Statement.TO );
    }

    /**
     * Append the following relationship:
     *
     * relationship
     *
     * @return this instance
     */
    public StatementBuilder relationship() {
        return append( "relationship" );
    }

    /**
     * Append the following relationship:
     *
     * relationship <qualifier>
     *
     * @param qualifier the qualifier
     * @return this instance
     */
    public StatementBuilder relationship( String qualifier ) {
        return append( "relationship",
                       qualifier );
    }

    /**
     * Append the following relationship:
     *
     * relationship <qualifier>
     *
     * @param qualifier the qualifier
     * @return this instance
     */
    public StatementBuilder relationship( SymbolicName qualifier ) {
        return append( "relationship",
                       qualifier.get() );
    }

    /**
     * Append the following relationship:
     *
     * relationship <qualifier> where
     *
     * @param qualifier the qualifier
     * @param where the where part
     * @return this instance
     */
    public StatementBuilder relationship( String qualifier,
                                          String where ) {
        return append( "relationship",
                       qualifier,
                       where );
    }

    /**
     * Append the following relationship:
     *
     * relationship <qualifier> where
     *
     * @param qualifier the qualifier
     * @param where the where part
     * @return this instance
     */
    public StatementBuilder relationship( SymbolicName qualifier,
                                          String where ) {
        return append( "relationship",
                       qualifier.get(),
                       where );
    }

    /**
     * Append the following relationship:
     *
     * to <qualifier>
     *
     * @param qualifier the qualifier
     * @return this instance
     */
    public StatementBuilder to( String qualifier ) {
        // A single String argument binds to this overload rather than the varargs one, giving a
        // single-qualifier component.
        return append("to",qualifier);
    }

    /**
     * Append the following relationship:
     *
     * to <qualifier>
     *
     * @param qualifier the qualifier
     * @return this instance
     */
    public StatementBuilder to( SymbolicName qualifier ) {
        return append("to",qualifier.get());
    }

    /**
     * Append the following relationship:
     *
     * to <qualifier>
     *
     * @param qualifiers the qualifiers
     * @return this instance
     */
    public StatementBuilder to( String... qualifiers ) {
        // An empty call to(), with no arguments, binds to the no-argument to() and not to this
        // overload. A zero-length array passed explicitly still creates a component with no
        // qualifiers.
        return append("to",qualifiers);
    }

    /**
     * Append the following relationship:
     *
     * to <qualifier>
     *
     * @param qualifiers the qualifiers
     * @return this instance
     */
    public StatementBuilder to( SymbolicName... qualifiers ) {
        // Names are resolved eagerly here, in argument order. A null element fails before anything
        // is appended.
        String[] names = new String[qualifiers.length];
        for ( int i = 0; i < qualifiers.length; ++i ) {
            names[i] = qualifiers[i].get();
        }
        return append("to",names);
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder tomid() {
        return append( TOMID );
    }

    /**
     * Append the following relationship:
     *
     * tomid <qualifier>
     *
     * @param qualifier the qualifier
     * @return this instance
     */
    public StatementBuilder tomid( String qualifier ) {
        return append(TOMID,qualifier);
    }

    /**
     * Append the following relationship:
     *
     * tomid <qualifier>
     *
     * @param qualifier the qualifier
     * @return this instance
     */
    public StatementBuilder tomid( SymbolicName qualifier ) {
        return append(TOMID,qualifier.get());
    }

    /**
     * Append the following relationship:
     *
     * tomid <qualifier>
     *
     * @param qualifiers the qualifiers
     * @return this instance
     */
    public StatementBuilder tomid( String... qualifiers ) {
        return append(TOMID,qualifiers);
    }

    /**
     * Append the following relationship:
     *
     * tomid <qualifier>
     *
     * @param qualifiers the qualifiers
     * @return this instance
     */
    public StatementBuilder tomid( SymbolicName... qualifiers ) {
        // Same conversion as in to(SymbolicName...). A null element fails before the builder is
        // touched.
        String[] names = new String[qualifiers.length];
        for ( int i = 0; i < qualifiers.length; ++i ) {
            names[i] = qualifiers[i].get();
        }
        return append(TOMID,names);
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder torel() {
        return append( TOREL );
    }

    /**
     * Append the following relationship:
     *
     * torel <qualifier>
     *
     * @param qualifier the qualifier
     * @return this instance
     */
    public StatementBuilder torel( String qualifier ) {
        return append(TOREL,qualifier);
    }

    /**
     * Append the following relationship:
     *
     * torel <qualifier>
     *
     * @param qualifier the qualifier
     * @return this instance
     */
    public StatementBuilder torel( SymbolicName qualifier ) {
        return append(TOREL,qualifier.get());
    }

    /**
     * Append the following relationship:
     *
     * torel <qualifier>
     *
     * @param qualifiers the qualifiers
     * @return this instance
     */
    public StatementBuilder torel( String... qualifiers ) {
        return append(TOREL,qualifiers);
    }

    /**
     * Append the following relationship:
     *
     * torel <qualifier>
     *
     * @param qualifiers the qualifiers
     * @return this instance
     */
    public StatementBuilder torel( SymbolicName... qualifiers ) {
        // Same conversion as in to(SymbolicName...). A null element fails before the builder is
        // touched.
        String[] names = new String[qualifiers.length];
        for ( int i = 0; i < qualifiers.length; ++i ) {
            names[i] = qualifiers[i].get();
        }
        return append(TOREL,names);
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder from() {
        return append( Statement.FROM );
    }

    /**
     * Append the following relationship:
     *
     * from <qualifier>
     *
     * @param qualifier the qualifier
     * @return this instance
     */
    public StatementBuilder from( String qualifier ) {
        return append("from",qualifier);
    }

    /**
     * Append the following relationship:
     *
     * from <qualifier>
     *
     * @param qualifier the qualifier
     * @return this instance
     */
    public StatementBuilder from( SymbolicName qualifier ) {
        return append("from",qualifier.get());
    }

    /**
     * Append the following relationship:
     *
     * from <qualifier>
     *
     * @param qualifiers the qualifiers
     * @return this instance
     */
    public StatementBuilder from( String... qualifiers ) {
        return append("from",qualifiers);
    }

    /**
     * Append the following relationship:
     *
     * from <qualifier>
     *
     * @param qualifiers the qualifiers
     * @return this instance
     */
    public StatementBuilder from( SymbolicName... qualifiers ) {
        // Same conversion as in to(SymbolicName...). A null element fails before the builder is
        // touched.
        String[] names = new String[qualifiers.length];
        for ( int i = 0; i < qualifiers.length; ++i ) {
            names[i] = qualifiers[i].get();
        }
        return append("from",names);
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder frommid() {
        return append( FROMMID );
    }

    /**
     * Append the following relationship:
     *
     * frommid <qualifier>
     *
     * @param qualifier the qualifier
     * @return this instance
     */
    public StatementBuilder frommid( String qualifier ) {
        return append(FROMMID,qualifier);
    }

    /**
     * Append the following relationship:
     *
     * frommid <qualifier>
     *
     * @param qualifier the qualifier
     * @return this instance
     */
    public StatementBuilder frommid( SymbolicName qualifier ) {
        return append(FROMMID,qualifier.get());
    }

    /**
     * Append the following relationship:
     *
     * frommid <qualifier>
     *
     * @param qualifiers the qualifiers
     * @return this instance
     */
    public StatementBuilder frommid( String... qualifiers ) {
        return append(FROMMID,qualifiers);
    }

    /**
     * Append the following relationship:
     *
     * frommid <qualifier>
     *
     * @param qualifiers the qualifiers
     * @return this instance
     */
    public StatementBuilder frommid( SymbolicName... qualifiers ) {
        // Same conversion as in to(SymbolicName...). A null element fails before the builder is
        // touched.
        String[] names = new String[qualifiers.length];
        for ( int i = 0; i < qualifiers.length; ++i ) {
            names[i] = qualifiers[i].get();
        }
        return append(FROMMID,names);
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder fromrel() {
        return append( FROMREL );
    }

    /**
     * Append the following relationship:
     *
     * fromrel <qualifier>
     *
     * @param qualifier the qualifier
     * @return this instance
     */
    public StatementBuilder fromrel( String qualifier ) {
        return append(FROMREL,qualifier);
    }

    /**
     * Append the following relationship:
     *
     * fromrel <qualifier>
     *
     * @param qualifier the qualifier
     * @return this instance
     */
    public StatementBuilder fromrel( SymbolicName qualifier ) {
        return append(FROMREL,qualifier.get());
    }

    /**
     * Append the following relationship:
     *
     * fromrel <qualifier>
     *
     * @param qualifiers the qualifiers
     * @return this instance
     */
    public StatementBuilder fromrel( String... qualifiers ) {
        return append(FROMREL,qualifiers);
    }

    /**
     * Append the following relationship:
     *
     * fromrel <qualifier>
     *
     * @param qualifiers the qualifiers
     * @return this instance
     */
    public StatementBuilder fromrel( SymbolicName... qualifiers ) {
        // Same conversion as in to(SymbolicName...). A null element fails before the builder is
        // touched.
        String[] names = new String[qualifiers.length];
        for ( int i = 0; i < qualifiers.length; ++i ) {
            names[i] = qualifiers[i].get();
        }
        return append(FROMREL,names);
    }

    /**
     * @param qualifier the attribute name
     * @return this instance
     */
    public StatementBuilder attribute( String qualifier ) {
        return append( "attribute",
                       qualifier );
    }


    /**
     * @param qualifier the attribute name
     * @return this instance
     */
    public StatementBuilder attribute( SymbolicName qualifier ) {
        return append( "attribute",
                       qualifier.get() );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder value() {
        return append( Statement.VALUE );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder id() {
        return append( Statement.ID );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder type() {
        return append( Statement.TYPE );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder name() {
        return append( Statement.NAME );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder revision() {
        return append( Statement.REVISION );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder vault() {
        return append( Statement.VAULT );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder current() {
        return append( Statement.CURRENT );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder revisions() {
        return append( Statement.REVISIONS );
    }

    /**
     * Append the correct component to the builder
     *
     * @param qualifiers the qualifier for the revisions keyword
     * @return this instance
     */
    public StatementBuilder revisions( String qualifiers ) {
        // Reuses the keyword text of the REVISIONS statement, so the qualified and unqualified
        // forms always use the same keyword.
        return append( Statement.REVISIONS.getStatement(), qualifiers);
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder last() {
        return append( Statement.LAST );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder first() {
        return append( Statement.FIRST );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder next() {
        return append( Statement.NEXT );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder previous() {
        return append( Statement.PREVIOUS );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder description() {
        return append( Statement.DESCRIPTION );
    }

    /**
     * Adds the correct kindof component to the builder.
     * This is shorthand for:
     *
     * append( "kindof", type );
     *
     * @param type the type
     * @return this instance
     */
    public StatementBuilder kindOf( String type ) {
        return append("kindof",type);
    }

    /**
     * Adds the correct kindof component to the builder.
     * This is shorthand for:
     *
     * append( "kindof", type );
     *
     * @param type the type
     * @return this instance
     */
    public StatementBuilder kindOf( SymbolicName type ) {
        return append("kindof",type.get());
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder owner() {
        return append( Statement.OWNER );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder policy() {
        return append( Statement.POLICY );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder state() {
        return append( Statement.STATE );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder signature() {
        return append( Statement.SIGNATURE );
    }

    /**
     * Adds the correct access component to the builder.
     * This is shorthand for:
     *
     * append("access",accessType);
     *
     * @param accessType the access type
     * @return this instance
     */
    public StatementBuilder access( String accessType ) {
        return append("access",accessType);
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder format() {
        return append( "format" );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder file() {
        return append( "file" );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder locked() {
        return append( "locked" );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder context() {
        return append( "context" );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder user() {
        return append( "user" );
    }

    /**
     * Append the correct component to the builder.
     *
     * @param assignment the assignment
     * @return this instance
     */
    public StatementBuilder isassigned( String assignment ) {
        return append( "isassigned", assignment );
    }

    /**
     * Append the correct component to the builder
     *
     * @return this instance
     */
    public StatementBuilder businessobject() {
        return append( "businessobject" );
    }
}
