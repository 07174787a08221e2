/*
 * Holds a password string and the PasswordCheck that decides whether it is valid. The String
 * constructor builds fixed rules, not-null and no-blanks, plus whatever the subclass adds in
 * createDefaultPasswordCheck. The parameter-map constructor instead tries to read the minimum
 * length and password layout from the database and turn them into rules. It falls back to the
 * fixed rules when no system user password is given or when the read fails. isValid(parameters)
 * repeats the database read before checking, while isValid() uses whatever check is currently
 * held.
 */
package com.sap.hdb.sl.lib.user.password;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseConfiguration;
import com.sap.hdb.sl.lib.instance.DatabaseConfigurationSection;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.name.DatabaseSystemUserName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

/**
 * Base class of specific password classes.
 */
public abstract class HdbPassword implements Password
{

    protected String password = null;
    /**
     * Each rebuild replaces this object as a whole; subclasses add rules to it in
     * createDefaultPasswordCheck.
     */
    protected PasswordCheck passwordCheck = null;

    /**
     * Create a password object. Initially a set of default properties is inserted into
     * the class instance variable 'passwordCheck'. By calling 'createDefaultPasswordCheck' it
     * is filled with further content.
     * 
     * @param password Password
     */
    protected HdbPassword(String password) {
        this.password = password;

        // Base rules go first so subclass rules are appended to the new check.
        // createDefaultPasswordCheck runs before subclass field initializers, so overrides may
        // touch only passwordCheck.
        createInitialPasswordCheck();
        createDefaultPasswordCheck();
    }

    protected HdbPassword(CmdClazzParameterMap parameters, CmdClazzParameterNameIF passwordKey) {
        // Reads the password under the key chosen by the subclass, for example
        // DATABASE_SQL_USER_PASSWORD.
        password = parameters.get(passwordKey).getValue();
        // The command name under HDB_CMD_CLAZZ_NAME decides whether this constructor builds any
        // check. For the four names listed in setPolicyCheckFromDB it builds none.
        if (setPolicyCheckFromDB(parameters.get(CmdClazzParameterName.HDB_CMD_CLAZZ_NAME).getValue())) {
            // Logging on to read the policy needs the system user password, so without it only the
            // fixed rules are built.
            if (parameters.containsKey(CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD)) {
                // set the policy_layouts and minimal_password_length from the current
                // connection parameters. If not possible (e.g. db offline), we assume there's a
                // default password policy present
                try {
                    createPasswordCheckFromParameters(parameters);
                } catch (HdbException e) {
                    LogFactory.writeLogEntry(
                            HdbPassword.class,
                            "Error retrieving password policy from database: " + e.getMessage()
                                    + ". Using default values.");
                    // Rebuilds from scratch, replacing any partly filled check left by the failed
                    // read.
                    createInitialPasswordCheck();
                    createDefaultPasswordCheck();
                }
            } else {
                // skip policy from db check as we do not have connection data anyway
                createInitialPasswordCheck();
                createDefaultPasswordCheck();
            }
        }
    }

    private boolean setPolicyCheckFromDB(String clazzName) {

        // Matches exactly and case-sensitively. "CHECK_SYSTEM_USER" returns false, while
        // "check_system_user" or any unlisted name returns true.
        String[] skipPolicyCheckFor =
        {
                "IS_CONNECT_POSSIBLE",
                "EXECUTE_SQL_GET_VALUE",
                "CHECK_SYSTEM_USER",
                "BACKUP_ARCHIVES"
        };

        for (int i = 0; i < skipPolicyCheckFor.length; i++) {
            if (clazzName.equals(skipPolicyCheckFor[i])) {
                return false;
            }
        }

        return true;

    }

    /**
     * Create default password checks for the different password types
     * (system user password, SQL user password). The base implementation adds nothing.
     */
    protected void createDefaultPasswordCheck() {
    }

    /**
     * Basic properties for any password are "not null" or "no blanks".
     */
    private void createInitialPasswordCheck() {
        passwordCheck = new PasswordCheck();
        passwordCheck.addRule(PasswordCheck.Rule.IS_NOT_NULL_OR_EMPTY);
        passwordCheck.addRule(PasswordCheck.Rule.CONTAINS_NO_BLANKS);
    }

    /**
     * Builds a new check from the database with a minimum length, not-null-or-empty, and one rule
     * per character class found in the layout; blanks are not forbidden here. An HdbException from
     * connecting or reading goes to the caller.
     */
    private void createPasswordCheckFromParameters(CmdClazzParameterMap parameters)
            throws HdbException {

        // related database instance always needed
        Database database = InstanceFactory.getDatabaseInstance(parameters); // Get specific
                                                                             // database instance

        // get right database system user password (default or SYSTEMDB)
        DatabaseSystemUserPassword systemUserPassword;

        // When DATABASE_SID names the system database, the SYSTEM_DATABASE_SYSTEM_USER_PASSWORD
        // entry is used to log on; otherwise DATABASE_SYSTEM_USER_PASSWORD is used.
        if (parameters.containsKey(CmdClazzParameterName.DATABASE_SID)
                && new Sid(parameters).isSystemDB()) {

            // The String constructor builds only local rules, so no second database read starts
            // here.
            systemUserPassword =
                    new DatabaseSystemUserPassword(
                            parameters.get(
                                    CmdClazzParameterName.SYSTEM_DATABASE_SYSTEM_USER_PASSWORD)
                                    .getValue());

        } else {
            systemUserPassword =
                    new DatabaseSystemUserPassword(parameters.get(
                            CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD).getValue());
        }

        DatabaseSystemUser systemUser =
                DatabaseSystemUserFactory.getUser(systemUserPassword); // Get specific system user

        // When the parameters give a system user name, it is set on the user before connecting.
        if (parameters.containsKey(CmdClazzParameterName.DATABASE_SYSTEM_USER_NAME)) {
            systemUser.setName(new DatabaseSystemUserName(parameters.get(
                    CmdClazzParameterName.DATABASE_SYSTEM_USER_NAME).getValue()));
        }

        JdbcDriver jdbcDriver = new JdbcDriver(parameters); // Instantiate JdbcDriver

        JdbcConnection connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);

        // init database sql user
        DatabaseSqlUser sqlUser = null;
        boolean userPolicyCheck = false;
        // The user-group policy is used only when a SQL user name is given, that user exists for
        // this connection and system user, and the connection supports
        // M_EFFECTIVE_PASSWORD_POLICY. Otherwise both values come from the "password policy"
        // section of indexserver.ini. sqlUser is non-null whenever userPolicyCheck is true.
        if (parameters.containsKey(CmdClazzParameterName.DATABASE_SQL_USER_NAME)) {
            sqlUser = DatabaseSqlUserFactory.getUser(parameters); // Get specific
                                                                          // database sql user
                                                                          // instance
            userPolicyCheck =
                    sqlUser.exists(connection, systemUser)
                            && connection.supports_M_EFFECTIVE_PASSWORD_POLICY();
        }

        // Retrieve profile parameters from database configuration file
        DatabaseConfiguration indexServerConfig =
                new DatabaseConfiguration(
                        connection,
                        systemUser,
                        DatabaseConfiguration.ConfigFileName.INDEXSERVER_INI);
        DatabaseConfigurationSection passwordPolicySection =
                indexServerConfig.getSection("password policy");

        // The previous check is replaced only here, so if the connection or configuration read
        // fails earlier, the old check stays in place.
        passwordCheck = new PasswordCheck();
        String passwordMinLength =
                (userPolicyCheck) ? sqlUser.getUserGroupPolicyValue(connection,
                        "minimal_password_length") : passwordPolicySection
                        .getParameterValue("minimal_password_length");
        // Set before addRule, because addRule stores the description at that time.
        // Integer.parseInt throws NumberFormatException for a non-numeric value, which the
        // HdbException handlers do not catch. The shared enum constant keeps this length for every
        // other check as well.
        PasswordCheck.Rule.HAS_MINIMUM_LENGTH.set(passwordMinLength);
        passwordCheck.addRule(PasswordCheck.Rule.HAS_MINIMUM_LENGTH);

        passwordCheck.addRule(PasswordCheck.Rule.IS_NOT_NULL_OR_EMPTY);

        String passwordLayout =
                (userPolicyCheck) ? sqlUser.getUserGroupPolicyValue(connection, "password_layout")
                        : passwordPolicySection.getParameterValue("password_layout");

        LogFactory.writeLogEntry(
                HdbPassword.class,
                "Configured password_layout is: " + passwordLayout + ", minimum password length: "
                        + passwordMinLength);


        int digitsNumber = 0;
        int upperCaseNumber = 0;
        int lowerCaseNumber = 0;
        int specialCharacterNumber = 0;
        // Sorts each layout character into digit, upper-case, lower-case, or anything else as
        // special. "A1a!" gives one of each class, while "Aa11" gives 2 digits, 1 upper and 1
        // lower, and adds no special rule.
        for (char character : passwordLayout.toCharArray()) {
            if (Character.isDigit(character)) {
                digitsNumber++;
                continue;
            }
            if (Character.isUpperCase(character)) {
                upperCaseNumber++;
                continue;
            }
            if (Character.isLowerCase(character)) {
                lowerCaseNumber++;
                continue;
            }
            specialCharacterNumber++;
        }

        // Add Rules
        if (digitsNumber > 0) {
            // Each count becomes the minimum for that class. A class missing from the layout adds
            // no rule, but its enum constant keeps any amount set earlier.
            PasswordCheck.Rule.HAS_NUMBER.set(Integer.toString(digitsNumber));
            passwordCheck.addRule(PasswordCheck.Rule.HAS_NUMBER);
        }
        if (upperCaseNumber > 0) {
            PasswordCheck.Rule.HAS_UPPER_CHARACTERS.set(Integer.toString(upperCaseNumber));
            passwordCheck.addRule(PasswordCheck.Rule.HAS_UPPER_CHARACTERS);
        }
        if (lowerCaseNumber > 0) {
            PasswordCheck.Rule.HAS_LOWER_CHARACTERS.set(Integer.toString(lowerCaseNumber));
            passwordCheck.addRule(PasswordCheck.Rule.HAS_LOWER_CHARACTERS);
        }
        if (specialCharacterNumber > 0) {
            PasswordCheck.Rule.HAS_SPECIAL_CHARACTERS.set(Integer.toString(specialCharacterNumber));
            passwordCheck.addRule(PasswordCheck.Rule.HAS_SPECIAL_CHARACTERS);
        }
    }

    @Override
    public String get() {
        return password;
    }

    @Override
    public boolean isValid() {
        return passwordCheck.isValid(password);
    }

    /**
     * Rebuilds the check from the database on every call. On an HdbException it logs and validates
     * against whatever check the object already holds.
     */
    public boolean isValid(CmdClazzParameterMap parameters) {

        try {
            createPasswordCheckFromParameters(parameters);
        } catch (HdbException e) {
            LogFactory.writeLogEntry(
                    HdbPassword.class,
                    "Error retrieving password policy from database: " + e.getMessage()
                            + ". Using default values.");
        }

        return passwordCheck.isValid(password);
    }

    @Override
    public String getRuleDescription() {
        // Descriptions were collected as rules were added, so they show the amounts in force at
        // that moment.
        return passwordCheck.getComplexityDescription();
    }

}
