package com.sap.lm.sl;

import com.sap.lm.sl.xml.XMLConverter;
import com.sap.lm.sl.zip.ZIPFiles;

/**
 * Command line tool that converts an xml file based on an .xsl file
 * or builds a ZIP file from a base directory and a mapping file.
 */
public class SumTools {

  /**
   * Show help message of the tool
   */
  private static void showHelp() {

    System.out.println("Usage: java -jar com.sap.lm.sl.SUMTools ... ");
    System.out.println("    convertxml <xmlpath> <xslpath> <output>");
    System.out.println("    zipfiles <basedir> <mappingpath> <output>");
  }

  /**
   * Convert XML file
   * 
   * @param args Arguments
   * @throws Exception
   */
  private static void convertXML(String args[]) throws Exception {

    // args[0] is the command name, so 4 means exactly three operands.
    if (args.length != 4) {
      throw new Exception("Usage: convertxml <xmlpath> <xslpath> <output>");
    }

    XMLConverter conv = new XMLConverter(args[1], args[2], args[3]);

    conv.convert();
  }

  /**
   * Build ZIP file
   * 
   * @param args
   * @throws Exception
   */
  private static void zipFiles(String args[]) throws Exception {

    if (args.length != 4) {
      throw new Exception("Usage: zipfiles <basedir> <mappingpath> <output>");
    }

    ZIPFiles zipper = new ZIPFiles(args[1], args[2], args[3]);
    zipper.zip();
  }

  /**
   * Main Program
   * 
   * @param args
   */
  public static void main(String[] args) {
    if (args.length < 1) {
      showHelp();
      // Exits before args[0] is read.
      System.exit(1);
    }

    try {
      String command = args[0];

      // Commands are case-insensitive; an unknown command does nothing and the tool exits with 0.
      if (command.equalsIgnoreCase("convertxml")) {
        convertXML(args);
      } else if (command.equalsIgnoreCase("zipfiles")) {
        zipFiles(args);
      } else if (command.equalsIgnoreCase("help")) {
        showHelp();
      }

    } catch (Exception e) {
      e.printStackTrace();
      // Any failure, including a wrong argument count, ends with exit code 1.
      System.exit(1);
    }
    System.exit(0);
  }
}
