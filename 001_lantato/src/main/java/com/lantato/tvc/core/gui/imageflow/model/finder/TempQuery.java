/*
 * Query that copies its stored patterns, where clause, limit and expand flag onto a fresh database
 * query each time ids are requested, so a single instance can be run repeatedly.
 */
package com.lantato.tvc.core.gui.imageflow.model.finder;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;

public class TempQuery implements Query {
    private final String typePattern;
    private final String namePattern;
    private final String revisionPattern;
    private final String vaultPattern;
    private final String ownerPattern;
    private final String whereClause;
    
    /**
     * Passed unchanged to setQueryLimit; its meaning for zero or negative values is up to the
     * database query.
     */
    private final int limit;
    /**
     * Passed to setExpandType on each run.
     */
    private final boolean expandType;

    public TempQuery(String typePattern, String namePattern, String revisionPattern, String vaultPattern, String ownerPattern, String whereClause, int limit, boolean expandType) {
        this.typePattern = typePattern;
        this.namePattern = namePattern;
        this.revisionPattern = revisionPattern;
        this.vaultPattern = vaultPattern;
        this.ownerPattern = ownerPattern;
        this.whereClause = whereClause;

        this.limit = limit;
        this.expandType = expandType;
    }

    public String getTypePattern() {
        return typePattern;
    }

    public String getNamePattern() {
        return namePattern;
    }

    public String getRevisionPattern() {
        return revisionPattern;
    }

    public String getVaultPattern() {
        return vaultPattern;
    }

    public String getOwnerPattern() {
        return ownerPattern;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isExpandType() {
        return expandType;
    }
    
    @Override
    public String[] getObjectIds(final Environment env) throws TVCException {
        // A new database query is built on every call, so no state carries over between runs.
        com.lantato.tvc.core.db.Query query = com.lantato.tvc.core.db.Query.newInstance();
        query.setTypePattern(typePattern);
        query.setNamePattern(namePattern);
        query.setRevPattern(revisionPattern);
        query.setVaultPattern(vaultPattern);
        query.setOwnerPattern(ownerPattern);

        query.setExpandType(expandType);

        query.setQueryLimit(limit);

        query.setWhere(whereClause);
        
        // The selected ids are returned as they are, and the finder treats null or empty as no
        // images.
        return query.selectId();
    }
}
