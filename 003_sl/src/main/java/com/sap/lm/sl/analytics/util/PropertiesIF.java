/*
 * Property access by key, with default and trimmed forms, plus registration of mandatory and
 * hidden keys.
 */
package com.sap.lm.sl.analytics.util;

public interface PropertiesIF
{
	public String getProperty(String key);

	public String getProperty(String key, String defaultValue);

	public void setProperty(String key, String value);

	public String getTrimmedProperty(String key);

	public void addMandatory(String key);

	public void addHidden(String key);
}
