package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action (or, more correctly, presentation class ;-) ) that redirects to the URL of the official Enovia
 * small icon for a given business type. 
 */
public class AEFSmallIconAction extends TVCAction {

    private static final Logger logger = Logger.getLogger(AEFSmallIconAction.class);
    
    /**
     * Override executeImpl
     */
    @Override
    public ActionForward executeImpl(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        String symname = RequestUtils.getParameter(request, "symbolicTypeName");
        String type = RequestUtils.getParameter(request, "type");
        final String oid = RequestUtils.getParameter(request, "objectId");
        
        // With only an objectId, the type is read in a privileged transaction and its symbolic
        // name is derived from it.
        if (type == null && symname == null && oid != null) {
            try {
                type = TxManager.doPrivileged(new TxAction<String>() {
                    public String run() throws TVCException {
                        return BusinessObjectUtils.select(oid, "type");
                    }
                });
                symname = Naming.resolve(type);
            } catch (TVCException e) {
                logger.error("Error while getting name of type from object [objectId=" + oid + "]", e);
                // The lookup failure is logged and the method returns no forward without writing
                // to the response.
                return null;
            }
        }
        String url = getAEFSmallIconURL(request, type, symname);
        if (url != null) {
            return new ActionForward(url, true);
        } else {
            // Reached only when even the default icon could not be resolved.
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
    }

    private static ObjectCache<String, String> iconURLCache = new ObjectCache<String, String>("AEFSmallIcon", 2);
    
    /**
     * Entry point for external classes that want to use this action to get 
     * the URL of the AEF SmallIcon 
     * to a JSP or a Java Class  
     * @param typeName The type of business object for which the URL is returned
     *
     * @return The URL corresponding to the business type name for official AEFSmallIcon,
     *         in cases where no AEFSmallIcon is defined for this particular business type,
     *         the URL is for the default smallIcon.. If for some reason, even the default SmallICon
     *         is not found, it returns null.
     */
    public static String getAEFSmallIconURL(final HttpServletRequest request, final String typeName, final String symbolicName) throws TVCException {
        
        // The type name is the key when known. Otherwise the key is the symbolic name with a
        // prefix, so it cannot share an entry with a type of the same text.
        final String cacheKey = typeName != null ? typeName : "symbolic:" + symbolicName;
        String url = iconURLCache.get(cacheKey);
        if (url == null) {
            // Uses the current transaction when one is available, otherwise opens a privileged
            // one.
            if (TxManager.available()) {
                url = getAEFSmallIconURLImpl(typeName, symbolicName);
            } else {
                url = TxManager.doPrivileged(new TxAction<String>() {
                    public String run() throws TVCException {
                        return getAEFSmallIconURLImpl(typeName, symbolicName);
                    }
                });
            }
            iconURLCache.set(cacheKey, url);
        }

        // The cache holds the URL as resolved, independent of the request. It is made absolute per
        // request afterwards, so one entry serves every request.
        if (url != null && request != null) {
            url = RequestUtils.getAbsoluteURL(request, url);
        }        
        return url;
    }
    
    /**
     * A null or empty type goes straight to the default icon and bypasses the cache. An
     * unavailable AEF yields null.
     */
    public static String getAEFSmallIconURL(HttpServletRequest request, String type) throws TVCException {
        if (type == null || type.length() == 0) {
            try {
                return AEFUtils.getDefaultSmallIconURL(request);
            } catch (AEFUnavailableException e) {
                return null;
            }
        } else {
            return getAEFSmallIconURL(request, type, null);
        }
    }
    
    /**
     * Gets the AEF Small Icon image for the specified business type. (PRIVATE)
     * 
     * @return null if not available
     */
    private static String getAEFSmallIconURLImpl(String typeName, String symbolicName) throws TVCException {
        
        Naming naming = Naming.getInstance();
        // Whichever of the two names is missing is filled in from the other.
        if (typeName != null && symbolicName == null) {
            try {
                symbolicName = naming.getSymbolicNameForType(typeName);
            } catch (TVCException e) {
                logger.error("Error getting symbolic name for '" + typeName + "'", e);
                throw e;
            }
        }
        if (typeName == null && symbolicName != null) {
            try {
                typeName = naming.getRealName(symbolicName);
            } catch (TVCException e) {
                logger.error("Error getting real name for '" + symbolicName + "'", e);
                throw e;
            }
        }
        
        try {
            String url = null;
            // Walks up the type hierarchy through getDerivedName until a type with its own small
            // icon is found, or the type or symbolic name runs out.
            do {
                if (AEFUtils.hasSmallIcon(symbolicName)) {
                    url = AEFUtils.getSmallIconURL(symbolicName);
                } else if (typeName != null) {
                    TypeInfo ti = TypeInfo.getInstance(typeName);
                    typeName = ti.getDerivedName();
                    if (typeName != null) {
                        symbolicName = naming.getSymbolicNameForType(typeName);
                    }
                }
            } while (url == null && typeName != null && symbolicName != null);
            
            // Used when no type in the chain has an icon.
            if (url == null) {
                url = AEFUtils.getDefaultSmallIconURL(null);
            }
            return url;
        } catch (AEFUnavailableException e) {
            logger.error("Error getting smallicon for '" + symbolicName + "'", e);
            return null;
        }
    }
}
