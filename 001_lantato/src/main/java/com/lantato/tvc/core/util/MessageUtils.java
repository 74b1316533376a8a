package com.lantato.tvc.core.util;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.util.i18n.MessageResourcesMultilingualText;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.util.MessageResources;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * Methods for retrieving messages
 */
public class MessageUtils {

    private MessageUtils() {
    }

    public static MultilingualText getMessageText(String key, Object... args) {
        return getMessageText(null, key, args);
    }
    
    public static MultilingualText getMessageText(Locale defaultLocale, String key, Object[] args) {
    	// Messages are not resolved here. The returned text carries the key, the arguments and the
    	// fallback locale for later resolution.
    	MessageResources mr = TVCSystem.getInstance().getMessageResources();
    	return new MessageResourcesMultilingualText(mr, key, args, defaultLocale);
    }

    public static String getMessage(Locale locale, ActionError error) {
        String key = error.getKey();
        Object[] args = error.getValues();
        return getMessage(locale, key, args);
    }

    public static String getMessage(Locale locale, String key, Object... args) {
        MessageResources mr = TVCSystem.getInstance().getMessageResources();
        // A null locale falls back to the default locale of the message resources.
        if(locale != null){
        	return mr.getMessage(locale, key, args);
        }else 
        	return mr.getMessage(key, args);
    }

    public static String getMessage(Environment env, String key, Object... args) {
        return getMessage(getLocale(env), key, args);
    }

    /** Call this if you have a PageContext at hand */
    public static String getMessage(PageContext pageContext, String key, Object... args) {
        return getMessage(getLocale(pageContext), key, args);
    }

    public static String getMessage(HttpServletRequest req, String key) {
        // No arguments are passed through this overload.
        return getMessage(getLocale(req), key);
    }

    /** Will give the preferred locale set for a user */
    public static Locale getLocale(Environment env) {
        return env != null ? env.getLocale() : null;
    }

    /** Will give the preferred locale for the client, or user override in session if set */
    public static Locale getLocale(HttpServletRequest request) {
        // getSession() creates a session if none exists yet.
        HttpSession session = request.getSession();

        // locale may have been set in the session
        Object o = session.getAttribute("com.lantato.tvc.struts.action.LOCALE");
        // A session override is used only when it actually is a Locale; any other value falls back
        // to the request's locale.
        if (o instanceof Locale) {
            return (Locale) o;
        }
        // Obtain the client's preferred Locale
        return request.getLocale();
    }

    /** Will give the preferred locale for the client, or user override in session if set */
    public static Locale getLocale(PageContext pageContext) {
        return getLocale((HttpServletRequest) pageContext.getRequest());
    }

}
