package com.sap.hdb.sl.lib.du;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the database components out of a stack XML, the file named by STACK_XML. The stack lists
 * its software components as <code>component</code> elements (at any depth below the root), with
 * the attributes the dump file of DU_PLUGIN_DUMP has as columns, plus the type and the vendor:
 *
 * <pre>
 * &lt;stack&gt;
 *   &lt;component type="DU" name="HANA_UMML" version="2" splevel="0" patchlevel="3" vendor="example.com"/&gt;
 *   &lt;component type="PLUGIN" name="LCAPPS" version="2.00" splevel="045" patchlevel="01"/&gt;
 *   &lt;component type="SWC" name="BASIS" version="754" splevel="3" patchlevel="0"/&gt;
 * &lt;/stack&gt;
 * </pre>
 *
 * The database components are the delivery units (type DU) and plugins (type PLUGIN), the type
 * compared ignoring case; components of other types belong to other parts of the stack and are
 * left out. A missing attribute reads as an empty string (an empty level counts as 0).
 */
public class StackXmlReader {

	private static final String COMPONENT = "component";

	private static final String[] DATABASE_TYPES = { "DU", "PLUGIN" };

	private final Document document;

	/**
	 * Parses the file at once. External entities and DTDs are not loaded.
	 */
	public StackXmlReader(String path) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		this.document = factory.newDocumentBuilder().parse(new File(path));
	}

	/**
	 * The database components in document order; an empty list when the stack has none.
	 */
	public List<DUInStack> findDUs() {
		List<DUInStack> dus = new ArrayList<>();
		NodeList components = document.getElementsByTagName(COMPONENT);
		for (int i = 0; i < components.getLength(); i++) {
			Element component = (Element) components.item(i);
			String type = component.getAttribute("type").trim();
			for (String databaseType : DATABASE_TYPES) {
				if (databaseType.equalsIgnoreCase(type)) {
					dus.add(new DUInStack(component.getAttribute("name").trim(), component.getAttribute("version").trim(),
							component.getAttribute("splevel").trim(), component.getAttribute("patchlevel").trim(), type,
							component.getAttribute("vendor").trim()));
				}
			}
		}
		return dus;
	}
}
