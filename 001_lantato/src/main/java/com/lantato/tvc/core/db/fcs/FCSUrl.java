/*
 * Serializable description of a request to an FCS endpoint: its URL, method, content type and a
 * map from parameter name to an array of values. addParamImpl creates the map on first use, so
 * readers treat a null map as having no parameters. Serialization writes a version number before
 * the fields, and reading rejects any version other than 1. getURL joins the base URL with the
 * first value of each parameter.
 */
package com.lantato.tvc.core.db.fcs;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FCSUrl implements Serializable {

	public static final String POST = "post";
	public static final String GET = "get";

	public static final String MULTIPART = "multipart/form-data";
	public static final String FORM_URLENCODED = "application/x-www-form-urlencoded";

	private String contentType;
	private String method;
	private String url;
	private Map<String, String[]> params;

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException
	{
		// The leading int is the format version written by writeObject, and the fields must be
		// read in the same order they are written.
		int ver = in.readInt();
		switch (ver)
		{
		case 1:
			contentType = (String) in.readObject();
			method = (String) in.readObject();
			url = (String) in.readObject();
			params = (Map<String, String[]>) in.readObject();
			break;
		default:
			throw new IOException("unknown version: " + ver);
		}
	}

	/**
	 * A change to the written fields needs a new version number and a matching case in readObject.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		final int currVer = 1;
		out.writeInt(currVer);
		out.writeObject(contentType);
		out.writeObject(method);
		out.writeObject(url);
		out.writeObject(params);
	}

	/**
	 * <p>
	 * In order to support a multi valued parameter you have to use the method
	 * {@link #addParameter(String,String[])}, otherwise the argument
	 * <code>value</code> would be treated as one value. This means that not
	 * even a ',' would be accepted as a value separator.
	 * </p>
	 */
	public void addParameter(String name, String value) {
		addParamImpl(name, new String[] { value });

	}

	/**
	 * A multi valued parameter. If null <code>values</code> any previous added
	 * values for the parameter name will be removed.
	 */
	public void addParameter(String name, String[] values) {
		addParamImpl(name, values);
	}

	/**
	 * Returns only the first value. It returns null when the map, the name or the array is
	 * missing, or when the array is empty.
	 */
	public String getParamValue(String name) {
		if (params == null) {
			return null;
		}
		String[] value = params.get(name);
		if (value != null && value.length > 0) {
			return value[0];
		} else {
			return null;
		}
	}

	public String[] getParamValues(String name) {
		if (params == null) {
			return null;
		}

		return params.get(name);
	}

	public Iterator<String> getParameterNames() {
		if (params == null) {
			List<String> emptyList = Collections.emptyList();
			return emptyList.iterator();
		}
		return params.keySet().iterator();
	}

	/**
	 * Copies each value array into a new map, so changes to the result do not reach this object.
	 * Names mapped to a null array are left out.
	 */
	public Map<String, String[]> getParamMap() {
		Map<String, String[]> ret = new HashMap<String, String[]>();
		for (Iterator<String> itr = getParameterNames(); itr.hasNext();) {
			String name = itr.next();
			String[] values = getParamValues(name);
			String[] newValues = null;
			if (values != null) {
				newValues = new String[values.length];
				System.arraycopy(values, 0, newValues, 0, values.length);
				ret.put(name, newValues);
			}
		}
		return ret;
	}

	/**
	 * Null names are ignored, and a null array removes the name. Otherwise the array is stored as
	 * given, replacing earlier values. For example, addParameter("a", (String) null) stores an
	 * array holding one null, while addParameter("a", (String[]) null) removes "a".
	 */
	private void addParamImpl(String name, String[] values) {
		if (name == null) {
			return;
		}
		if (values == null) {
			if (params != null) {
				params.remove(name);
			}
			return;
		}
		if (params == null) {
			params = new HashMap<String, String[]>();
		}
		params.put(name, values);
	}

	public String getMethod()
	{
		return method;
	}

	public void setMethod(String method)
	{
		this.method = method;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	@Override
	public String toString() {
		return getClass().getName() + " [" + paramString() + "]";
	}

	public String paramString() {
		StringBuilder buf = new StringBuilder();
		buf.append("url=").append(url);
		buf.append(", method=").append(method);
		buf.append(", parameters={");
		for (Iterator<String> itr = getParameterNames(); itr.hasNext();) {
			String name = itr.next();
			String values = StringUtils.concat(getParamValues(name), ", ");
			buf.append("name=").append(name);
			buf.append(", values={").append(values).append("}");
		}
		buf.append("}");
		return buf.toString();
	}

	public Map<String, String[]> getParams()
	{
		return params;
	}

	public void setParams(Map<String, String[]> params)
	{
		this.params = params;
	}
	
	/**
	 * Only the first value of each parameter is appended, in the map's iteration order. Further
	 * values of a multi-valued parameter do not appear in the result.
	 */
	public String getURL() {
		StringBuilder downloadUrl = new StringBuilder(1024);
		downloadUrl.append(getUrl());
		for (Iterator<String> paramNames = getParameterNames(); paramNames.hasNext();) {
			String paramName = paramNames.next();
			URLUtils.addParam(downloadUrl, paramName, getParamValue(paramName));
		}
		return downloadUrl.toString();
	}

}
