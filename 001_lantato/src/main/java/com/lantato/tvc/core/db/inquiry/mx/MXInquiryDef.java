/*
 * Definition of an inquiry stored in the database. It is evaluated by running an MQL evaluate
 * inquiry command and splitting the output into lines.
 */
package com.lantato.tvc.core.db.inquiry.mx;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.inquiry.AbstractInquiryDef;
import com.lantato.tvc.core.db.inquiry.Inquiry;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.loader.AdminObjectLoader;

import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.StringTokenizer;

public class MXInquiryDef extends AbstractInquiryDef implements AdminObjectLoader.AdminObjectResource {
	
	private Date lastModified;
	
	public MXInquiryDef(final String name) {
		super(name);
	}
	
	public Enumeration<String> evaluate(final Inquiry inquiry, final Map<String,String> env) throws TVCException {
		StringBuilder sb = new StringBuilder();
		// The name and each argument name and value are escaped and double-quoted, so {USER=x}
		// produces: escape evaluate inquiry "name" "USER" "x".
		sb.append("escape evaluate inquiry \"").append(MQLUtils.escapeString(getName())).append("\"");
		
		if (env != null) {
			for (Map.Entry<String, String> entry : env.entrySet()) {
				appendParamImpl(entry.getKey(), entry.getValue(), sb);
			}
		}
		
		String res = MQLUtils.mql(sb.toString());
		// StringTokenizer treats each CR and each LF as a delimiter and returns no empty tokens,
		// so blank lines and CRLF pairs never yield empty results.
		return StringUtils.toEnumeration(new StringTokenizer(res, "\r\n", false));
	}
	
	private static void appendParamImpl(final String name, final String value, final StringBuilder onto) {
		onto.append(" \"").append(MQLUtils.escapeString(name)).append("\" \"").append(MQLUtils.escapeString(value)).append("\"");
	}
	
	public void setLastModified(final Date lastModified) {
		ensureModifiable();
		this.lastModified = lastModified;
	}
	
	public Date getLastModified() {
		return lastModified;
	}
	
}
