/*
 * Holds a read-only snapshot of the installation properties stored on one admin object, identified
 * by its admin type and name. getInstance reads every property on that object in a single
 * PropertyUtils query. The protected map constructor then picks out the keys it knows. Subclasses
 * such as PolicyInfo reuse that constructor and the paramString/toString pair to add their own
 * data.
 */
package com.lantato.tvc.core.db.aef.naming;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.PropertyUtils;
import com.lantato.tvc.core.db.PropertyUtils.Property;

import java.io.Serializable;
import java.util.Map;

public class AdminInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public final String application;
	public final String version;
	public final String originalName;
	public final String installer;
	public final String installedDate;
	public final String adminType;
	public final String name;

	/**
	 * Makes one database round trip through listPropertiesOn. Any TVCException from that query
	 * reaches the caller unchanged.
	 */
	public static AdminInfo getInstance(String adminType, String name) throws TVCException
	{
		Map<String, Property> props = PropertyUtils.listPropertiesOn(adminType, name);
		return new AdminInfo(adminType, name, props);
	}

	/**
	 * Reads only the keys "application", "version", "original name", "installer" and "installed
	 * date", and takes each one's value. A missing key leaves its field null. Any other properties
	 * in the map are ignored here, so subclasses can read them themselves.
	 */
	protected AdminInfo(String adminType, String name, Map<String, Property> props)
	{
		this.adminType = adminType;
		this.name = name;

		Property prop = props.get("application");
		this.application = (prop == null) ? null : prop.value;

		prop = props.get("version");
		this.version = (prop == null) ? null : prop.value;

		prop = props.get("original name");
		this.originalName = (prop == null) ? null : prop.value;

		prop = props.get("installer");
		this.installer = (prop == null) ? null : prop.value;

		prop = props.get("installed date");
		this.installedDate = (prop == null) ? null : prop.value;
	}

	/**
	 * Fills the fields straight from known values without a query, which lets subclasses build
	 * instances from data they already hold.
	 */
	protected AdminInfo(String adminType, String name, String application, String version, String originalName, String installer, String installedDate)
	{
		this.adminType = adminType;
		this.name = name;
		this.application = application;
		this.version = version;
		this.originalName = originalName;
		this.installer = installer;
		this.installedDate = installedDate;
	}

	public String getApplication()
	{
		return application;
	}

	public String getVersion()
	{
		return version;
	}

	public String getOriginalName()
	{
		return originalName;
	}

	public String getInstaller()
	{
		return installer;
	}

	public String getInstalledDate()
	{
		return installedDate;
	}

	public String getAdminType()
	{
		return adminType;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Subclasses extend this list; PolicyInfo appends its states after these fields.
	 */
	protected String paramString()
	{
		return "adminType=" + adminType + ", name="
				+ name + ", application=" + application + ", version="
				+ version + ", originalName=" + originalName
				+ ", installer=" + installer + ", installedDate="
				+ installedDate;
	}

	@Override
	public String toString()
	{
		// Gives, for example, "com.lantato.tvc.core.db.aef.naming.AdminInfo [adminType=program,
		// name=X, application=null, ...]".
		return getClass().getName() + " [" + paramString() + "]";
	}
}
