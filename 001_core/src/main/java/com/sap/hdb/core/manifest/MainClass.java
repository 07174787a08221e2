package com.sap.hdb.core.manifest;

/***
 * Prints out information it finds in current Manifest to screen (stdout).<br>
 * The tool will print out the HDB implementation file COM.SAP.HDB.CORE.<br>
 * 
 */
public class MainClass {

  /**
   * Entry point of the tool to obtain information from the HDB implementation files.<br>
   * Current manifest contents: com.sap.hdb.core.jar<br>
   * 
   * Execute the following command line command in order to trigger output to stdout.<br><br>
   *  
   * java -cp com.sap.hdb.core.jar com.sap.hdb.core.manifest.MainClass<br>
   * {-a <attribute>}<br><br>
   * 
   * @param args -a: provide an attribute name, -h: help
   * @throws Exception 
   */
  public static void main(String[] args) throws Exception {

    MainClass mainClass = new MainClass();
    // Check for arguments
    if(args.length == 0) {

      HdbManifest hdbManifest = new HdbCoreManifest();
      mainClass.writeFullVersionToStdout(hdbManifest);

    } else if(args[0].equalsIgnoreCase("-h")) {

      // Help
      writeHelp();

    } else if(args[0].equalsIgnoreCase("-a") && args.length == 2) {

      String attributeName = args[1];
      HdbManifest hdbManifest = new HdbCoreManifest();
      mainClass.writeAttributeToStdout(hdbManifest, attributeName);

    } else {

      // Unknown options, "-a" without a name and "-a" with extra arguments all print help.
      writeHelp();

    }
  }

  /**
   * Prints out the value of the requested Attribute to stdout
   * @param hdbManifest HdbManifest instance
   * @param attributeName name of Attribute
   */
  public void writeAttributeToStdout(HdbManifest hdbManifest, String attributeName) {

    String value = null;

    // Strips a trailing colon so names copied from this tool's output work. indexOf takes the
    // first colon, so "a:b:" becomes "a".
    if(attributeName.endsWith(":")) {
      attributeName = attributeName.substring(0, attributeName.indexOf(":"));
    }

    // A missing attribute is printed with an empty value rather than reported as an error.
    if(hdbManifest.doesAttributeExist(attributeName)) {
      value = hdbManifest.getAttributeValue(attributeName);
    } else {
      value = "";
    }

    System.out.println(attributeName + ": " + value);

  }

  /**
   * Prints out the HDB core section and the values of all known Attributes to stdout
   * @param hdbManifest HdbManifest instance
   */
  public void writeFullVersionToStdout(HdbManifest hdbManifest) {

    HdbCoreManifest.Section coreSection = HdbCoreManifest.Section.COM_SAP_HDB_CORE;
    if(hdbManifest.doesHdbSectionExist()) {
      System.out.println("package: " + coreSection);
    } else {
      System.out.println(coreSection + " No such package found in Manifest!");
    }

    // Declaration order, printed under the toString names, e.g. "Implementation-Title".
    HdbCoreManifest.Attribute[] attributes = HdbCoreManifest.Attribute.values();
    for(HdbCoreManifest.Attribute attribute : attributes) {

      String attributeName = attribute.toString();
      writeAttributeToStdout(hdbManifest, attributeName);
    }

  }

  /**
   * Prints out help to stdout
   */
  private static void writeHelp() {
    System.out.println("usage: java -jar <Classpath e.g.: ./com.sap.hdb.core.jar> [<options>]");
    System.out.println("\t<options>:");
    System.out.println("\t\t-a Attribute from META-INF/MANIFEST.MF within jar file.");
    System.out.println("\t\t   Example: java -jar ./com.sap.hdb.core.jar -a API-Version");
  }
}
