/*
 * Applies an XSL stylesheet to an XML file and writes the transformed result to an output file.
 * The constructor only records the three paths, and convert checks that both inputs exist, builds
 * a transformer from the stylesheet and streams the transformed XML into the output file.
 */
package com.sap.lm.sl.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XMLConverter {

	private File m_XmlFile;
	private File m_XslFile;
	private String m_HtmlFile;

	public XMLConverter(String xmlFile, String xslFile, String htmlFile) {
		m_XmlFile = new File(xmlFile);
		m_XslFile = new File(xslFile);
		m_HtmlFile = htmlFile;
	}

	public void convert() throws Exception {
		TransformerFactory tFactory = TransformerFactory.newInstance();

		String xmlPath = m_XmlFile.getAbsolutePath();
		String xslPath = m_XslFile.getAbsolutePath();

		// Both inputs are checked before anything is opened, so a missing input never creates or
		// truncates the output file.
		if (!m_XmlFile.exists()) {
			throw new Exception("XML file '" + xmlPath + "' does not exist!");
		}
		if (!m_XslFile.exists()) {
			throw new Exception("XSL file '" + xslPath + "' does not exist!");
		}

		System.out.println("Convert XML file '" + xmlPath + "' to '"
				+ m_HtmlFile + "'");
		try {
			Transformer transformer = tFactory
					.newTransformer(new StreamSource(m_XslFile));
			FileOutputStream out = new FileOutputStream(m_HtmlFile);
			try {
				transformer.transform(new StreamSource(m_XmlFile),
						new StreamResult(out));
			} finally {
				// Closing in finally releases the output file even when the transformation fails.
				out.close();
			}
		} catch (FileNotFoundException ex) {
			// Only a FileNotFoundException, such as an output path whose directory is missing, is
			// reworded here; transformer errors propagate unchanged.
			throw new Exception("Transformation of XML file '" + xmlPath
					+ "' failed!");
		}
	}
}
