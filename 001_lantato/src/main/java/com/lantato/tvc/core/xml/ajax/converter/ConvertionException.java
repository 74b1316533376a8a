/*
 * Carries conversion failures as a TVCException, and each constructor passes its message, cause,
 * message key and message arguments straight to the superclass.
 */
package com.lantato.tvc.core.xml.ajax.converter;

import com.lantato.tvc.core.TVCException;

/**
 * ConvertionException is thrown by Converter implementations when there is something
 * wrong with converting objects.
 *
 */
public class ConvertionException extends TVCException {

	/**
	 * A fixed version number keeps serialized instances compatible while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

    public ConvertionException() {
    
    }

    public ConvertionException(Exception rootCause) {
        super(rootCause);
    }

    /**
     * ConverterImpl throws through this form and the key-and-args form. Each key names the failing
     * step, and the arguments carry the offending class name, key, value or object.
     */
    public ConvertionException(String message, Exception rootCause, String messageKey,
    		Object[] messageArgs) {
    	super(message, rootCause, messageKey, messageArgs);
    }

    public ConvertionException(String message, Exception rootCause) {
        super(message, rootCause);
    }

    public ConvertionException(String message, String messageKey, Object[] messageArgs) {
    	super(message, messageKey, messageArgs);
    }
    
    public ConvertionException(String message, String messageKey) {
    	super(message, messageKey);
    }


    public ConvertionException(String message) {
        super(message);
    }
}
