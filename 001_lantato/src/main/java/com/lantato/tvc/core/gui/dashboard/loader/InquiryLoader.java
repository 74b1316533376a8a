/*
 * Runs a saved inquiry, found by name, in the dashboard's environment. It returns either the
 * object ids or the relationship ids of its results, depending on the loader context.
 */
package com.lantato.tvc.core.gui.dashboard.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.inquiry.DefaultInquiry;

import java.util.Arrays;
import java.util.Collection;

/**
 * Uses an existing inquiry to populate business objects
 * which participate in the dashboard.
 */
public class InquiryLoader implements Loader {
    
    private final String inquiryName;
    
    public InquiryLoader(String inquiryName) {
        this.inquiryName = inquiryName;
    }

    @Override
    public Collection<String> getIds(DashboardLoaderContext ctx) throws TVCException {
        String[] ids = null;
        Environment env = ctx.getDashboardContext().asEnvironment();
        DefaultInquiry inquiry = new DefaultInquiry(inquiryName);
        if (ctx.isUsesBusinessObject()) {
            ids = inquiry.evaluateList(env).getObjectId();
        }
        else {
            ids = inquiry.evaluateList(env).getRelationshipId();
        }
        // The array is wrapped as a fixed-size list, so ids keep the inquiry's order and repeats
        // are not removed.
        return Arrays.asList(ids);
    }

}
