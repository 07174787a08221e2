/*
 * Command-line entry that prints manifest data of the jar it runs from. No arguments, or -v or
 * --version, prints a section line and then every Attribute header; -a NAME prints one attribute;
 * -h, --help and any other input print the usage text. Both printing paths go through
 * writeAttributeToStdout, so every attribute line has the form "Name: value".
 */
package com.sap.hdb.sl.lib.manifest;

public class MainClass
{
	/**
	 * Writes the usage help to stdout.
	 */
	@SuppressWarnings("nls")
	private static void writeHelp() {
		System.out.println("usage: java -jar <Classpath e.g.: ./com.sap.hdb.sl.lib.jar> [<options>]");
		System.out.println("\t<options>:");
		System.out.println("\t\t-a Attribute from META-INF/MANIFEST.MF within jar file.");
		System.out.println("\t\t   Example: java -jar ./com.sap.hdb.sl.lib.jar -a API-Version");
		System.out.println("");
		System.out.println("Environment variable HDB_INSTALLATION_PARAMETER [ _INSTALL_CLIENT | _INSTALL_SERVER ]");
		System.out.println("Use this to set additional hdbinst options.");
		System.out.println("In case it is only relevant for client or server installation add _INSTALL_CLIENT or _INSTALL_SERVER to the variable.");
		System.out.println("\tusage:");
		System.out.println("\t\tExample: setenv HDB_INSTALLATION_PARAMETER_INSTALL_SERVER --ignore=check_hardware");
		System.out.println("\t\t         Restart Installation tool");
	}

	/**
	 * Main class.
	 * <p>
	 * See help.
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception
	{
		MainClass mainClass = new MainClass();
		// The length test comes first, so args[0] is never read from an empty array; flags are
		// matched ignoring case.
		if (args.length == 0 || (args[0].equalsIgnoreCase("-v") || args[0].equalsIgnoreCase("--version"))) {
			// Constructing HdbSlLibManifest throws HdbException when the classes are not run from
			// a jar.
			HdbManifest hdbManifest = new HdbSlLibManifest();
			mainClass.writeFullVersionToStdout(hdbManifest);
		} else {
			if (args[0].equalsIgnoreCase("-h") || args[0].equalsIgnoreCase("--help")) {
				writeHelp();
			} else {
				// -a needs exactly two arguments; "-a" alone or with extra arguments falls through
				// to the help text.
				if (args[0].equalsIgnoreCase("-a") && args.length == 2) {
					String attributeName = args[1];
					HdbManifest hdbManifest = new HdbSlLibManifest();
					mainClass.writeAttributeToStdout(hdbManifest, attributeName);
				} else {
					writeHelp();
				}
			}
		}
	}
	
	@SuppressWarnings("nls")
	public void writeAttributeToStdout(HdbManifest hdbManifest, String attributeName) {
		String value = null;
		// A trailing colon is stripped so a name copied from a manifest line such as
		// "API-Version:" still matches; indexOf cuts at the first colon, so "a:b:" becomes "a".
		if (attributeName.endsWith(":")) {
			attributeName = attributeName.substring(0, attributeName.indexOf(":"));	
		}
		// A missing attribute still prints a line, "Name: " with an empty value.
		if (hdbManifest.doesAttributeExist(attributeName)) {
			value = hdbManifest.getAttributeValue(attributeName);
		} else {
			value = "";
		}
		System.out.println(attributeName + ": " + value);
	}
	
	@SuppressWarnings("nls")
	public void writeFullVersionToStdout(HdbManifest hdbManifest) {
		HdbSlLibManifest.Section slLibSection = HdbSlLibManifest.Section.COM_SAP_HDB_SL_LIB;
		if (hdbManifest.doesHdbSectionExist()) {
			System.out.println("package: " + slLibSection);
		} else {
			System.out.println(slLibSection + " No such package found in Manifest!");
		}
		// Attributes are printed in enum declaration order, each one even when absent from the
		// manifest.
		HdbSlLibManifest.Attribute[] attributes = HdbSlLibManifest.Attribute.values();
		for (HdbSlLibManifest.Attribute attribute : attributes) {
			String attributeName = attribute.toString();
			writeAttributeToStdout(hdbManifest, attributeName);
		}
	}
}
