/*
 * Evaluates an inquiry and returns its rows as either a structure or a flat table. A non-blank
 * inquiry name selects a named DefaultInquiry. Otherwise a ConfigurableInquiry is built from code,
 * format, pattern and splitBy, and an exception is thrown when code is blank too. The arguments
 * start from the context environment, then get the USER, USER-OID and ID values, then the
 * request's argName/argValue pairs. The inquiry itself decides which bean type is filled. The
 * class implements DataLoader directly and never reads an input table.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.types.Person;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.inquiry.ConfigurableInquiry;
import com.lantato.tvc.core.db.inquiry.DefaultInquiry;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Map;

public class Inquiry implements DataLoader {

    private static final Logger logger = Logger.getLogger(Inquiry.class);

    /**
     * When both an inquiry name and code resolve to non-blank values, the name wins and code,
     * pattern, format and splitBy are not used.
     */
    private final ResolvableValue inquiry = new ResolvableValue();
    private final ResolvableValue code = new ResolvableValue();
    private final ResolvableValue pattern = new ResolvableValue();
    private final ResolvableValue format = new ResolvableValue();
    private final ResolvableValue splitBy = new ResolvableValue();

    public void setInquiryName(final String inquiry) {
        this.inquiry.set(inquiry);
    }

    public ResolvableValue getInquiryName() {
        return inquiry;
    }

    public ResolvableValue getCode() {
        return code;
    }

    public void setCode(final String code) {
        this.code.set(code);
    }

    public ResolvableValue getPattern() {
        return pattern;
    }

    public void setPattern(final String pattern) {
        this.pattern.set(pattern);
    }

    public ResolvableValue getFormat() {
        return format;
    }

    public void setFormat(final String format) {
        this.format.set(format);
    }

    public ResolvableValue getSplitBy() {
        return splitBy;
    }

    public void setSplitBy(final String splitBy) {
        this.splitBy.set(splitBy);
    }

    /**
     * Evaluates an inquiry returning the resultant records
     */
    @Override
    public TableBean<?> load(final DataLoaderContext ctx) throws TVCException {

        // Fully qualified because this loader class has the same simple name as the inquiry type.
        com.lantato.tvc.core.db.inquiry.Inquiry inquiry = null;

        final String inquiryName = getInquiryName().resolve(ctx);
        final String code = getCode().resolve(ctx);

        // Resolve inquiry
        if (!StringUtils.isOnlyWhitespaceOrEmpty(inquiryName)) {
            // Default inquiry
            if (logger.isDebugEnabled()) {
                logger.debug("About to evaluate the inquiry [name=" + inquiryName + "]");
            }

            inquiry = new DefaultInquiry(inquiryName);
        } else {
            // Configurable inquiry
            if (StringUtils.isOnlyWhitespaceOrEmpty(code)) {
                // This is raised only when neither a name nor code resolves to non-blank text.
                throw new TVCException("Unable to locate inquiry.");
            }
            final String format = getFormat().resolve(ctx);
            final String pattern = getPattern().resolve(ctx);
            final String splitBy = getSplitBy().resolve(ctx);

            if (logger.isDebugEnabled()) {
                logger.debug(String.format("About to evaluate the inquiry [code=%s, pattern=%s, format=%s]",
                        code, pattern, format));
            }

            inquiry = new ConfigurableInquiry(code, format, pattern, splitBy);
        }

        // Clone the container environment and add additional variables
        final Environment args = new Environment(ctx.getEnv());
        // addArg skips blank values, so a missing user or object id adds no key rather than an
        // empty string.
        addArg(args, "USER", TxManager.getCurrentUser());
        addArg(args, "USER-OID", Person.getPersonObjectID());
        addArg(args, "ID", ctx.getEnv().getObjectId());

        // Add user parameters
        addInquiryParams(ctx.getParamMap(), args);

        TableBean<?> t = null;

        // A structure bean is created only when the inquiry can evaluate structure; otherwise a
        // flat table is used.
        if (inquiry.canEvaluateStructure()) {
            t = ctx.newStructureBean();
        } else {
            t = ctx.newFlatTableBean();
        }

        t.loadFromInquiry(inquiry, args);

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Loaded %d rows from the inquiry",
                    Integer.valueOf(t.getVisibleTableDataCount())));
        }

        return t;
    }

    private void addArg(final Environment args, final String name, final String value) {
        if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
            args.put(name, value);
        }
    }

    /**
     * Adds in-line inquiry parameters.
     */
    private static void addInquiryParams(final Map<String, String[]> paramMap, final Environment env) {
        // Names and values are parallel arrays paired by index.
        final String[] argumentNames = paramMap.get("argName");
        final String[] argumentValues = paramMap.get("argValue");

        // If either array is missing or their lengths differ, no parameters are added at all. For
        // example, 2 names and 3 values add nothing.
        if (argumentValues != null && argumentNames != null &&
                (argumentValues.length == argumentNames.length)) {
            for (int i = 0; i < argumentNames.length; i++) {
                if (isUserArg(argumentNames[i])) {
                    continue;
                }
                env.put(argumentNames[i], argumentValues[i]);
            }
        }
    }

    /**
     * The match is trimmed and case-insensitive, so " user-oid " is treated as reserved, while
     * null is not.
     */
    private static boolean isUserArg(final String name) {
        if (name == null) {
            return false;
        }
        final String n = name.trim();
        return "USER".equalsIgnoreCase(n) || "USER-OID".equalsIgnoreCase(n);
    }

}
