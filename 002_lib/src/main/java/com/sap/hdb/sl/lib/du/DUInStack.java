package com.sap.hdb.sl.lib.du;

/**
 * A delivery unit or plugin named in a stack XML (see {@link StackXmlReader}) or in a dump file
 * written by DU_PLUGIN_DUMP. Besides name and version it carries the component type as written
 * in the stack XML (for example DU or PLUGIN) and its vendor; both are empty for dump file entries.
 */
public class DUInStack extends DU {

	private final String type;
	private final String vendor;

	public DUInStack(String deliveryUnit, String version, String versionSp, String versionPatch, String type, String vendor) {
		super(deliveryUnit, version, versionSp, versionPatch);
		this.type = null == type ? "" : type;
		this.vendor = null == vendor ? "" : vendor;
	}

	public String getType() {
		return type;
	}

	/**
	 * Names are compared ignoring case, as the callers compare component names.
	 */
	public boolean sameName(DU du) {
		return getDELIVERY_UNIT().equalsIgnoreCase(du.getDELIVERY_UNIT());
	}

	/**
	 * One log line, for example "DU HANA_UMML version 2.0.3 vendor example.com".
	 */
	public String print() {
		return (type + " " + getDELIVERY_UNIT()).trim() + " version " + printVersion() + (vendor.isEmpty() ? "" : " vendor " + vendor);
	}
}
