/*
 * Parses XML parameters into a DOM Document at construction, from an inline string, a file, or a
 * parameter map holding one of the two. All three paths share one static factory that turns off
 * external entities, external DTD loading and XInclude, and every parse or I/O failure becomes an
 * HdbException. getValue returns the raw XML only when it came from a string; instances built from
 * a file return null.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParameters implements CmdClazzParameter {

  /**
   * Created once per class load; each load creates its own DocumentBuilder from it.
   */
  private static final DocumentBuilderFactory FACTORY = createFactory();

  private CmdClazzParameterNameIF cmdClassParameterName;
  private String value;
  private Document document;

  public XmlParameters(String value) {
    this.value = value;
    this.document = loadFromString(value);
  }

  public XmlParameters(File file) {
    this.document = loadFromFile(file);
  }

  public XmlParameters(CmdClazzParameterMap parameters) {
    // Inline XML wins when the map holds both keys.
    if (parameters.containsKey(CmdClazzParameterName.XML_PARAMETERS)) {
      this.value = parameters.get(CmdClazzParameterName.XML_PARAMETERS).getValue();
      this.document = loadFromString(this.value);
    } else if (parameters.containsKey(CmdClazzParameterName.XML_PARAMETER_FILE)) {
      // The cast requires the file entry to be a FileParameter; any other type raises
      // ClassCastException.
      FileParameter xmlParameterFile = (FileParameter) parameters.get(CmdClazzParameterName.XML_PARAMETER_FILE);
      this.document = loadFromFile(xmlParameterFile.getFile());
    } else {
      throw new HdbException("Either " + CmdClazzParameterName.XML_PARAMETERS + " or " + CmdClazzParameterName.XML_PARAMETER_FILE + " must be provided.");
    }
  }

  private static DocumentBuilderFactory createFactory() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // keep external entities and external DTDs out of the parsed parameters
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (ParserConfigurationException e) {
      // parser without these features keeps its defaults
    }
    // Applied whether or not the feature settings above were accepted.
    factory.setXIncludeAware(false);
    factory.setExpandEntityReferences(false);
    return factory;
  }

  private Document loadFromString(String xml) {
    Document document;

    try {
      DocumentBuilder documentBuilder = FACTORY.newDocumentBuilder();
      // A StringReader supplies characters that are already decoded, so any encoding in the XML
      // declaration does not affect decoding.
      document = documentBuilder.parse(new InputSource(new StringReader(xml)));
    } catch (ParserConfigurationException e) {
      throw new HdbException(e);
    } catch (SAXException e) {
      throw new HdbException(e);
    } catch (IOException e) {
      throw new HdbException(e);
    }

    return document;
  }

  private Document loadFromFile(File file) {
    Document document;
    FileInputStream reader = null;
    try {
      // Bytes are handed to the parser, so the encoding named in the XML declaration decides
      // decoding.
      reader = new FileInputStream(file);
      DocumentBuilder documentBuilder = FACTORY.newDocumentBuilder();
      document = documentBuilder.parse(new InputSource(reader));
    } catch (ParserConfigurationException e) {
      throw new HdbException(e);
    } catch (SAXException e) {
      throw new HdbException(e);
    } catch (IOException e) {
      throw new HdbException(e);
    } finally {
      // Closed in finally; a close failure is ignored, so a document that parsed is still
      // returned.
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }

    return document;
  }

  public Document getParameterXmlDocument() {
    return document;
  }

  @Override
  public String getValue() {
    return this.value;
  }

  @Override
  public CmdClazzParameterNameIF getCmdClazzParameterName() {
    return this.cmdClassParameterName;
  }

  @Override
  public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
    this.cmdClassParameterName = name;
  }

}
