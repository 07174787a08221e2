/*
 * Parses a product version string into numbers and decides which authoring schemas the product
 * uses. The constructor tries the formats in a fixed order: an EhP string through the nested EhP
 * class, plain digits, digits with a "HANA" suffix, digits "SR" digits, and "ONPREM" digits. A
 * string matching none of them is only logged, and the version stays -1. getAuthoringSchemas
 * combines the product name with these parsed fields.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Product {

    private String name;
    private String versionString;
    private EhP ehpVersion;
    /**
     * -1 means no numeric version was parsed; EhP strings also leave it at -1 and use ehpVersion
     * instead.
     */
    private int version = -1;
    private int serviceRelease = 0;
    private boolean onPremiseVersion = false;
    private static final Pattern SR_PATTERN = Pattern.compile("([0-9]+)SR([0-9]+)");
    private static final Pattern ONPREMISE_PATTERN = Pattern.compile("ONPREM([0-9]+)");

    public Product(String name, String versionString) {
        this.name = name;
        this.versionString = versionString;
        if (EhP.isEhP(versionString)) {
            this.ehpVersion = new EhP(versionString);
        } else if (versionString.matches("[0-9]+")) {
            this.version = Integer.parseInt(versionString);
        } else if (versionString.matches("[0-9]+HANA")) {
            // Strips the four-letter suffix, so "753HANA" gives version 753.
            this.version = Integer.parseInt(versionString.substring(0, versionString.length() - 4));
        } else {
            // Matcher to handle SR versions.
            Matcher srPatternMatcher = SR_PATTERN.matcher(versionString);
            if (srPatternMatcher.matches()) {
                // For "750SR2" the version is 750 and the service release 2; a digit run too long
                // for an int makes parseInt throw NumberFormatException.
                this.version = Integer.parseInt(srPatternMatcher.group(1));
                this.serviceRelease = Integer.parseInt(srPatternMatcher.group(2));
            } else {
                Matcher onPremisePatternMatcher = ONPREMISE_PATTERN.matcher(versionString);
                if (onPremisePatternMatcher.matches()) {
                    // For "ONPREM1909" the version is 1909 and the on-premise flag is set.
                    this.version = Integer.parseInt(onPremisePatternMatcher.group(1));
                    this.onPremiseVersion = true;
                } else {
                    // An unsupported version is only logged.
                    LogFactory.writeLogEntry(this.getClass(), "Unsupported product version format: " + versionString + ".");
                    this.version = -1;
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getVersionString() {
        return this.versionString;
    }

    public boolean isEhP() {
        return this.ehpVersion != null;
    }

    public boolean isOnHana() {
        return this.ehpVersion != null && this.ehpVersion.isOnHana();
    }

    public EhP getEhpVersion() {
        return this.ehpVersion;
    }

    public int getVersion() {
        return this.version;
    }

    public int getServiceRelease() {
        return this.serviceRelease;
    }

    public boolean isOnPremiseVersion() {
        return this.onPremiseVersion;
    }

    public List<String> getAuthoringSchemas() {
        List<String> schemas = new ArrayList<>();
        if ("ERP".equalsIgnoreCase(this.name)) {
            // && binds tighter than ||, so this reads as (EhP 6 on HANA or EhP above 6) or version
            // at least 740 or version 74 to 99. Example: "EhP6oH" and "75" both qualify, while
            // "EhP6" and "700" do not. isEhP() short-circuits first, so ehpVersion is never read
            // when it is null.
            if (this.isEhP() && ((this.ehpVersion.getVersion() == 6 && this.ehpVersion.isOnHana()) || this.ehpVersion.getVersion() > 6)
                    || (this.version >= 740) || (this.version >= 74) && (this.version < 100)) {
                schemas.add("ABAP");
                schemas.add("SAP_ECC");
            }
        } else if ("SCM".equalsIgnoreCase(this.name)) {
            // Same rule as for ERP, with the EhP threshold at 2 instead of 6.
            if (this.isEhP() && ((this.ehpVersion.getVersion() == 2 && this.ehpVersion.isOnHana()) || this.ehpVersion.getVersion() > 2)
                    || (this.version >= 740) || (this.version >= 74) && (this.version < 100)) {
                schemas.add("ABAP");
                schemas.add("SAP_SCM");
            }
        } else if ("CRM".equalsIgnoreCase(this.name)) {
            // Same rule as for SCM, adding SAP_CRM instead of SAP_SCM.
            if (this.isEhP() && ((this.ehpVersion.getVersion() == 2 && this.ehpVersion.isOnHana()) || this.ehpVersion.getVersion() > 2)
                    || (this.version >= 740) || (this.version >= 74) && (this.version < 100)) {
                schemas.add("ABAP");
                schemas.add("SAP_CRM");
            }
        } else if ("S4HANA".equalsIgnoreCase(this.name)) {
            // S4HANA always gets both schemas, whatever its version.
            schemas.add("ABAP");
            schemas.add("SAP_ECC");
        } else if ((this.isEhP() && this.ehpVersion.isOnHana()) || (this.version >= 740) || (this.version >= 74) && (this.version < 100)) {
            schemas.add("ABAP");
        }
        // Empty when no rule matches; names are compared ignoring case.
        return schemas;
    }

    public static class EhP {

        /**
         * Matches "EhP", a number, then optionally "oH" or "SR" with a number; group 4 holds "oH"
         * and group 6 the SR number. For example, "EhP7SR1" gives version 7, not on HANA, service
         * release 1. Matching is case-sensitive.
         */
        private static final Pattern EHP_PATTERN = Pattern.compile("(EhP)([0-9]+)((oH)|(SR([0-9]+)))?");
        private int  version;
        private boolean onHana;
        private int serviceRelease = 0;

        public EhP(String version) {
            Matcher matcher = EHP_PATTERN.matcher(version);
            // A string that does not match leaves version 0, onHana false and service release 0.
            if (matcher.matches()) {
                this.version = Integer.parseInt(matcher.group(2));
                this.onHana = matcher.group(4) != null;
                this.serviceRelease = matcher.group(6) == null ? 0 : Integer.parseInt(matcher.group(6));
            }
        }

        public int getVersion() {
            return version;
        }

        public boolean isOnHana() {
            return onHana;
        }

        public int getServiceRelease() {
            return serviceRelease;
        }

        public static boolean isEhP(String version) {
            Matcher matcher = EHP_PATTERN.matcher(version);
            return matcher.matches();
        }
    }

}
