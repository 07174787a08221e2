/*
 * Builds a value object for one database configuration parameter from an XML fragment or from a
 * pipe-separated text line. The object holds the configuration file, section, parameter name,
 * value and a persistence flag. The XML path parses the string with a shared factory, set up to
 * refuse DOCTYPE declarations where the parser supports that, and hands the root element to the
 * node parser. The node parser checks the child elements, resolves the file name and fills a blank
 * value from the static default table. The text path splits on '|' and keeps any further bars
 * inside the value, and the same default table lets an instance report whether its file, section
 * and name have a built-in default.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration.ConfigFileName;
import com.sap.hdb.sl.lib.logging.LogFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DatabaseXmlParameter {
	
	/**
	 * Built-in defaults keyed by configuration file, then section, then parameter name.
	 * getDefaultValue reads it when an XML parameter carries no value, and isDefaultParameter
	 * reads it too; loadDefaultParameterValues wraps the outer map read-only before publishing it.
	 */
	public static final Map<ConfigFileName, Map<String, Map<String, String>>> DEFAULT_PARAMETER_VALUES
		= loadDefaultParameterValues();
	
	private static Map<ConfigFileName, Map<String, Map<String, String>>> loadDefaultParameterValues() {
		// An EnumMap keyed by ConfigFileName; each brace block below adds one file with a single
		// section.
		final Map<ConfigFileName, Map<String, Map<String, String>>> result = new EnumMap<>(ConfigFileName.class);
		
		{ //indexserver.ini
			Map<String, String> parameterValueMap = new HashMap<>();
			parameterValueMap.put("client_distribution_mode", "statement");
			Map<String, Map<String, String>> sectionMap = new HashMap<>();
			sectionMap.put("distribution", parameterValueMap);
			result.put(ConfigFileName.INDEXSERVER_INI, sectionMap);
		}
		{ //global.ini
			Map<String, String> parameterValueMap = new HashMap<>();
			parameterValueMap.put("method", "2");
			parameterValueMap.put("prefix", "/");
			// bw_schema is present with a null value, so getDefaultValue yields null for it, yet
			// isDefaultParameter still reports it as a default because it checks containsKey, not
			// the value.
			parameterValueMap.put("bw_schema", null);
			Map<String, Map<String, String>> sectionMap = new HashMap<>();
			sectionMap.put("table_placement", parameterValueMap);
			result.put(ConfigFileName.GLOBAL_INI, sectionMap);
		}
		
		return Collections.unmodifiableMap(result);
	}
	
	/**
	 * One factory shared by every fromXml(String) call; it is configured once when the class
	 * loads, before any parsing.
	 */
	private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = createDocumentBuilderFactory();
	
	private static DocumentBuilderFactory createDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// parameter XML needs no DTDs, so external entities are rejected
		factory.setExpandEntityReferences(false);
		try {
			// If the parser does not recognise this feature, the exception is only logged and the
			// factory is still returned, so parsing then proceeds without the DOCTYPE ban.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			LogFactory.writeLogEntry(DatabaseXmlParameter.class,
					"Could not disable DOCTYPE declarations: " + e.getMessage());
		}
		return factory;
	}
	
	public static DatabaseXmlParameter fromXml(Node xml) {
		// Only direct element children are considered, so comments and whitespace text between the
		// tags do not count toward the size check below.
		NodeList allChildNodes = xml.getChildNodes();
		List<Node> childNodes = new ArrayList<>();
		for (int i = 0; i < allChildNodes.getLength(); i++) {
			Node childNode = allChildNodes.item(i);
			//ignore weird text formatting nodes
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				childNodes.add(childNode);
			}
		}
		// Four or five elements are required: the three mandatory ones plus ParameterValue and/or
		// Persistent. This check throws IllegalArgumentException, while every later rejection
		// writes a log entry and throws HdbException.
		if ((childNodes.size() < 4) || (childNodes.size() > 5)) {
			throw new IllegalArgumentException("Wrong parameter format.");
		}
		String configurationFileValue = null;
		String sectionName = null;
		String parameterNameValue = null;
		String parameterValueValue = null;
		String persistent = null;
		// Each known tag may appear once and its trimmed text is stored; a second occurrence or
		// any unrecognised tag name aborts the parse, and tag names are matched case-sensitively.
		for (Node childNode : childNodes) {
			if ("ConfigurationFile".equals(childNode.getNodeName())) {
				if (configurationFileValue != null) {
					LogFactory.writeLogEntry(DatabaseXmlParameter.class,
							"Invalid XML parameter: component 'ConfigurationFile' exists more than once.");
					throw new HdbException("Invalid XML parameter: component 'ConfigurationFile' exists more than once.");
				}
				configurationFileValue = childNode.getTextContent().trim();
			} else if ("Section".equals(childNode.getNodeName())) {
				if (sectionName != null) {
					LogFactory.writeLogEntry(DatabaseXmlParameter.class,
							"Invalid XML parameter: component 'Section' exists more than once.");
					throw new HdbException("Invalid XML parameter: component 'Section' exists more than once.");
				}
				sectionName = childNode.getTextContent().trim();
			} else if ("ParameterName".equals(childNode.getNodeName())) {
				if (parameterNameValue != null) {
					LogFactory.writeLogEntry(DatabaseXmlParameter.class,
							"Invalid XML parameter: component 'ParameterName' exists more than once.");
					throw new HdbException("Invalid XML parameter: component 'ParameterName' exists more than once.");
				}
				parameterNameValue = childNode.getTextContent().trim();
			} else if ("ParameterValue".equals(childNode.getNodeName())) {
				if (parameterValueValue != null) {
					LogFactory.writeLogEntry(DatabaseXmlParameter.class,
							"Invalid XML parameter: component 'ParameterValue' exists more than once.");
					throw new HdbException("Invalid XML parameter: component 'ParameterValue' exists more than once.");
				}
				parameterValueValue = childNode.getTextContent().trim();
			} else if ("Persistent".equals(childNode.getNodeName())) {
				if (persistent != null) {
					LogFactory.writeLogEntry(DatabaseXmlParameter.class,
							"Invalid XML parameter: component 'Persistent' exists more than once.");
					throw new HdbException("Invalid XML parameter: component 'Persistent' exists more than once.");
				}
				persistent = childNode.getTextContent().trim();
			} else {
				LogFactory.writeLogEntry(DatabaseXmlParameter.class,
						"Invalid XML parameter: unknown component '" + childNode.getNodeName() + "'");
				throw new HdbException("Invalid XML parameter: unknown component '" + childNode.getNodeName() + "'");
			}
		}
		// With four elements one of ParameterValue or Persistent may be absent, but the first
		// three must all be there.
		if ((configurationFileValue == null) || (sectionName == null) || (parameterNameValue == null)) {
			LogFactory.writeLogEntry(DatabaseXmlParameter.class,
					"Invalid XML parameter: one of 'ConfigurationFile', 'Section', or 'ParameterName' missing.");
			throw new HdbException("Invalid XML parameter: one of 'ConfigurationFile', 'Section', or 'ParameterName' missing.");
		}
		// A null from fromString means the text names no known configuration file, which is
		// rejected here; fromText has no such check.
		ConfigFileName configFileName = ConfigFileName.fromString(configurationFileValue);
		if (configFileName == null) {
			LogFactory.writeLogEntry(DatabaseXmlParameter.class,
					"Unknown configuration file: " + configurationFileValue);
			throw new HdbException("Unknown configuration file: " + configurationFileValue);
		}
		// A missing or blank value is replaced from DEFAULT_PARAMETER_VALUES. Example: file
		// GLOBAL_INI, section table_placement, name method with an empty ParameterValue gives "2",
		// while a parameter with no table entry keeps null.
		if ((parameterValueValue == null) || (parameterValueValue.trim().isEmpty())) {
			parameterValueValue = getDefaultValue(configFileName, sectionName, parameterNameValue);
		}
		
		DatabaseXmlParameter parameter = new DatabaseXmlParameter();
		parameter.setConfigurationFileName(configFileName);
		parameter.setSectionName(sectionName);
		parameter.setParameterName(parameterNameValue);
		parameter.setParameterValue(parameterValueValue);
		// parseBoolean ignores case and returns false for null, so an absent Persistent element
		// gives false.
		parameter.setPersistent(Boolean.parseBoolean(persistent));
		return parameter;
	}
	
	public static DatabaseXmlParameter fromXml(String xml) {
		try {
			// A new DocumentBuilder is created from the shared factory on each call, and the
			// parsed document's root element is then checked by fromXml(Node).
			DocumentBuilder documentBuilder = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
			Document document = documentBuilder.parse(new InputSource(new StringReader(xml)));
			return fromXml(document.getDocumentElement());
		} catch (ParserConfigurationException e) {
			throw new HdbException(e);
		} catch (SAXException e) {
			throw new HdbException(e);
		} catch (IOException e) {
			throw new HdbException(e);
		}
	}
	
	public static DatabaseXmlParameter fromText(String text) {
		// Pattern.quote is needed because split takes a regular expression, where a bare '|' means
		// alternation. split also drops trailing empty fields, so "f|s|p|" yields three parts and
		// is rejected below.
		String[] parameterParts = text.split(Pattern.quote("|"));
		if (parameterParts.length < 4) {
			LogFactory.writeLogEntry(DatabaseXmlParameter.class, "Invalid parameter format.");
			throw new IllegalArgumentException("Invalid parameter format.");
		}
		//add rest of string (may contain | itself)
		if (parameterParts.length > 4) {
			StringBuilder sb  = new StringBuilder();
			for (int i = 3; i < parameterParts.length; i++) {
				if (sb.length() > 0) {
					sb.append('|');
				}
				sb.append(parameterParts[i]);
			}
			parameterParts[3] = sb.toString();
		}
		final ConfigFileName configFileName = ConfigFileName.fromString(parameterParts[0]);
		final String sectionName = parameterParts[1];
		final String parameterName = parameterParts[2];
		// The literal text null becomes a null value; the persistent flag is not parsed on this
		// path and stays false.
		final String parameterValue = ("null".equals(parameterParts[3])) ? null : parameterParts[3];
		
		DatabaseXmlParameter parameter = new DatabaseXmlParameter();
		parameter.setConfigurationFileName(configFileName);
		parameter.setSectionName(sectionName);
		parameter.setParameterName(parameterName);
		parameter.setParameterValue(parameterValue);
		return parameter;
	}
	
	/**
	 * Walks file, then section, then parameter. A missing level at any step returns null, the same
	 * result as an entry explicitly mapped to null.
	 */
	private static String getDefaultValue(ConfigFileName configurationFile, String section, String parameterName) {
		Map<String, Map<String, String>> sectionMap = DEFAULT_PARAMETER_VALUES.get(configurationFile);
		if (sectionMap == null) {
			return null;
		}
		Map<String, String> parameterMap = sectionMap.get(section);
		if (parameterMap == null) {
			return null;
		}
		return parameterMap.get(parameterName);
	}

	private ConfigFileName configurationFileName;
	private String sectionName;
	private String parameterName;
	private String parameterValue;
	private boolean persistent;

	/**
	 * Depends only on file, section and name, never on the current value; an entry mapped to null
	 * still counts.
	 */
	public boolean isDefaultParameter() {
		Map<String, Map<String, String>> sectionMap = DEFAULT_PARAMETER_VALUES.get(configurationFileName);
		if (sectionMap == null) {
			return false;
		}
		Map<String, String> parameterMap = sectionMap.get(sectionName);
		if (parameterMap == null) {
			return false;
		}
		return parameterMap.containsKey(parameterName);
	}

	public ConfigFileName getConfigurationFileName() {
		return configurationFileName;
	}

	public void setConfigurationFileName(ConfigFileName configurationFileName) {
		this.configurationFileName = configurationFileName;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterValue() {
		return parameterValue;
	}

	public void setParameterValue(String parameterValue) {
		this.parameterValue = parameterValue;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

}
