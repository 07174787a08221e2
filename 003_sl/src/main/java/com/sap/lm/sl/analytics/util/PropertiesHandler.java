package com.sap.lm.sl.analytics.util;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles properties and the property names
 *
 */

public class PropertiesHandler implements PropertiesIF
{
	/**
	 * Replaces the value of hidden keys in logProperties and setProperty output.
	 */
	static final String PROP_HIDDEN_VALUE = "<hidden>";

	private Properties props = new Properties();
	private Set<String> hiddenProps = new HashSet<String>();
	private List<String> mandatoryProps = new LinkedList<String>();

	private String propResource = null;
	private String propFileName = null;
	private String[] propCmdLine = null;
	private String cmdPropKeyName = null;

	/**
	 * Returns the command key name. This is the property key from the
	 * command line whose value names a properties file, so that it is possible
	 * to read properties from a given file from command line.
	 *
	 * @return the name of the command key
	 */
	public String getCmdKeyName()
	{
		return cmdPropKeyName;
	}

	/**
	 * Set the command key name<br>
	 *
	 * See the <code>getCmdKeyName</code> function.
	 *
	 * @param cmdPropKeyName
	 */
	public void setCmdKeyName(String cmdPropKeyName)
	{
		this.cmdPropKeyName = cmdPropKeyName;
	}

	/**
	 * Add the key name to the hidden properties
	 *
	 * @param key
	 *            the property key
	 */
	@Override
	public void addHidden(String key)
	{
		hiddenProps.add(key);
	}

	/**
	 * Add the key name to the mandatory properties
	 *
	 * @param key
	 *            the property key
	 */
	@Override
	public void addMandatory(String key)
	{
		mandatoryProps.add(key);
	}

	/**
	 * Returns the property resource name - the properties are read from the
	 * classpath
	 *
	 * @return the name of the properties resource name or null
	 */
	public String getResource()
	{
		return propResource;
	}

	/**
	 * Set the property resource name
	 *
	 * @param propResource
	 *            the name of the properties resource name
	 */
	public void setResource(String propResource)
	{
		this.propResource = propResource;
	}

	/**
	 * Returns the property file name - the properties are read from the file
	 *
	 * @return the name of the properties property file (including the path) or
	 *         null
	 */
	public String getFileName()
	{
		return propFileName;
	}

	/**
	 * Set the property file name
	 *
	 * @param propFileName
	 *            name of the properties property file (including the path)
	 */
	public void setFileName(String propFileName)
	{
		this.propFileName = propFileName;
	}

	/**
	 * Returns the command line with - the properties are read from the command
	 * line
	 *
	 * @return the command line
	 */
	public String[] getCmdLine()
	{
		return propCmdLine;
	}

	/**
	 * Set the property command line
	 *
	 * @param propCmdLine
	 *            the command line
	 */
	public void setCmdLine(String[] propCmdLine)
	{
		this.propCmdLine = propCmdLine;
	}

	/**
	 * Return the properties keys
	 *
	 * @return the keys
	 */
	public List<String> getKeys()
	{
		List<String> keys = new ArrayList<String>();
		// Only keys stored directly are returned; keys reached through defaults, as in a clone,
		// are not.
		for (Object key : props.keySet())
		{
			if (key instanceof String)
				keys.add((String) key);
		}

		return keys;
	}

	/**
	 * Reads the properties from the classpath
	 *
	 * @param resource
	 *            the name of the property resource (file) in the classpath
	 */
	private void getPropertiesFromClasspath(String resource)
	{
		try
		{
			Log.info("Reading properties from classpath \"%s\"", resource);
			URL url = getClass().getClassLoader().getResource(resource);
			if (url != null)
			{
				// Later loads overwrite keys of the same name, so the file and command line win
				// over this resource.
				InputStream inStream = url.openStream();
				try
				{
					props.load(inStream);
				}
				finally
				{
					inStream.close();
				}
			}
			else
			{
				Log.warning("Properties resource file \"%s\" not found",
						resource);
			}
		}
		catch (IOException e)
		{
			Log.error("Cannot read properties resource file \"%s\": \"%s\"",
					resource, e.getMessage());
		}
	}

	/**
	 * Reads the properties from a file
	 *
	 * @param fileName
	 *            the file name
	 */
	private void getPropertiesFromFile(String fileName)
	{
		try
		{
			Log.info("Reading properties from file \"%s\"", fileName);
			FileReader fileReader = new FileReader(fileName);
			try
			{
				props.load(fileReader);
			}
			finally
			{
				fileReader.close();
			}
		}
		catch (IOException e)
		{
			Log.error("Cannot read properties file \"%s\": \"%s\"", fileName,
					e.getMessage());
		}
	}

	/**
	 * Reads the properties from the command line
	 *
	 * @param cmdArgs
	 *            the command line arguments
	 * @return the properties read from the command line
	 */
	private Properties getPropertiesFromCmdLine(String[] cmdArgs)
	{
		Properties cmdProps = new Properties();

		for (String cmdArg : cmdArgs)
		{
			// Preserve the back slashes (e.g. in windows paths) by escaping them
			String escaped = cmdArg.replaceAll(Pattern.quote("\\"),
					Matcher.quoteReplacement("\\\\"));
			StringReader strReader = new StringReader(escaped);
			try
			{
				// All arguments load into the same object, so a later argument overrides an
				// earlier one with the same key.
				cmdProps.load(strReader);
			}
			catch (IOException e)
			{
				Log.error("Cannot read properties from command line argument \"%s\": \"%s\"",
						cmdArg, e.getMessage());
			}
		}

		return cmdProps;
	}

	/**
	 * Test if this is a property which its value is hidden.
	 *
	 * @param key
	 *            the key of the property
	 * @return
	 *         <ul>
	 *         <li>true if the property is hidden</li>
	 *         <li>false otherwise</li>
	 *         </ul>
	 */
	public boolean isHiddenProperty(String key)
	{
		return hiddenProps.contains(key);
	}

	/**
	 * Logs all the properties in the map
	 *
	 * @param headline
	 *            the headline for the properties
	 */
	public void logProperties(String headline)
	{
		Log.info("Properties \"%s\"", headline);

		// The max len of the property key name - to structure the property
		// display
		int maxLength = 0;
		// stringPropertyNames also includes keys from defaults, so a clone lists the source
		// handler's properties.
		for (String key : props.stringPropertyNames())
		{
			if (key.length() > maxLength)
				maxLength = key.length();
		}

		// Sort property names
		List<String> propNames = new LinkedList<String>(
				props.stringPropertyNames());
		Collections.sort(propNames);

		// Log the property
		String format = "    %" + maxLength + "s = \"%s\"";
		for (String key : propNames)
		{
			String value = (isHiddenProperty(key)) ? PROP_HIDDEN_VALUE : props
					.getProperty(key);
			Log.info(format, key, value);
		}
	}

	/**
	 * Load the properties from the classpath resource, the properties file and
	 * the command line
	 */
	public void loadProperties()
	{
		// Order matters: resource, then file, then command line, each overriding the one before.
		Properties cmdProps = null;

		// Load the properties from the given classpath resource
		if (getResource() != null)
			getPropertiesFromClasspath(getResource());

		// Read properties from command line
		if (getCmdLine() != null)
		{
			// Parsed first only to find the file name; the values are applied last so they
			// override file and resource.
			cmdProps = getPropertiesFromCmdLine(getCmdLine());

			// If a specific command keyword is given, look for a file name
			// to read the preferences from it
			if (getCmdKeyName() != null)
			{
				// If the key is absent from the command line, this sets the file name to null and
				// no file is read, even one set by setFileName.
				String propFile = cmdProps.getProperty(getCmdKeyName());
				setFileName(propFile);
			}
		}

		// Read properties from a file
		if (getFileName() != null)
		{
			getPropertiesFromFile(getFileName());
		}
		else
		{
			Log.info("No command line properties file was specified");
		}

		// Store (add)/update the command line properties - they override the
		// properties read before
		if (cmdProps != null)
			props.putAll(cmdProps);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.lm.sl.analytics.util.PropertiesIF#getProperty(java.lang.
	 * String)
	 */
	@Override
	public String getProperty(String key)
	{
		return props.getProperty(key);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.lm.sl.analytics.util.PropertiesIF#getTrimmedProperty(java.
	 * lang.String)
	 */
	@Override
	public String getTrimmedProperty(String key)
	{
		String value = props.getProperty(key);
		return (value != null) ? value.trim() : null;
	}

	/**
	 * Returns whether the property is set to a true value.
	 *
	 * <ul>
	 * <li>If the property is not set, false is returned</li>
	 * <li>If the property is set and the value is <code>"true"</code>,
	 * <code>"yes"</code> or <code>"1"</code> (ignoring case),
	 * <code>true</code> is returned, <code>false</code> otherwise</li>
	 * </ul>
	 *
	 * @return true - if the value is a true value, false otherwise
	 */
	public boolean isSet(String key)
	{
		String value = getTrimmedProperty(key);
		if (value == null)
			return false;

		// Lowercased with a fixed locale so the comparison does not depend on the default locale.
		value = value.toLowerCase(Locale.ENGLISH);
		if ("true".equals(value))
			return true;

		if ("yes".equals(value))
			return true;

		if ("1".equals(value))
			return true;

		return false;
	}

	/**
	 * Returns the properties with the given key prefix.
	 *
	 * @param keyPrefix
	 *            the key prefix
	 * @return a list of properties - the list is empty if no properties were
	 *         found
	 */
	public String[] getProperties(String keyPrefix)
	{
		ArrayList<String> list = new ArrayList<String>();

		// Values, not keys, are returned, in no defined order; keys from defaults are not
		// searched.
		for (Object keyObj : props.keySet())
		{
			String key = (String) keyObj;
			if (key.startsWith(keyPrefix))
				list.add(props.getProperty(key));
		}

		return list.toArray(new String[list.size()]);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.lm.sl.analytics.util.PropertiesIF#getProperty(java.lang.
	 * String, java.lang.String)
	 */
	@Override
	public String getProperty(String key, String defaultValue)
	{
		return props.getProperty(key, defaultValue);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.sap.lm.sl.analytics.util.PropertiesIF#setProperty(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void setProperty(String key, String value)
	{
		Log.finer("Set property %s = %s", key,
				isHiddenProperty(key) ? PROP_HIDDEN_VALUE : value);
		props.setProperty(key, value);
	}

	/**
	 * The properties where the keys must be set (mandatory)
	 *
	 * @return the mandatoryProps
	 */
	public List<String> getMandatoryProperties()
	{
		// The live list; changes to it affect checkMandatoryProperties.
		return mandatoryProps;
	}

	/**
	 * Check the mandatory properties
	 *
	 * @return true of all properties are set, false otherwise
	 */
	public boolean checkMandatoryProperties()
	{
		boolean allSet = true;

		// Checks every key and logs each missing one rather than stopping at the first. An empty
		// value counts as unset; a value of only spaces counts as set.
		for (String key : mandatoryProps)
		{
			String value = props.getProperty(key);
			if (value == null || value.length() == 0)
			{
				Log.error("Mandatory property \"%s\" was not set", key);
				allSet = false;
			}
		}

		return allSet;
	}

	/**
	 * The copy reads this handler's properties as defaults, so later changes here show through for
	 * keys the copy has not set itself; hidden and mandatory keys are not copied.
	 */
	@Override
	public PropertiesHandler clone()
	{
		PropertiesHandler propsHandler = new PropertiesHandler();
		propsHandler.setProperties(new Properties(props));
		return propsHandler;
	}

	/**
	 * @param newProps
	 *            the props to set
	 */
	private void setProperties(Properties newProps)
	{
		props = newProps;
	}
}
