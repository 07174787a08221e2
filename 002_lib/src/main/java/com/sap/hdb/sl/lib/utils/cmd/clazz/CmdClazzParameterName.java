/*
 * Names each command-line parameter that the command classes accept and says, for each one, how
 * its value object is to be built. Every constant answers the four questions of
 * CmdClazzParameterNameIF: which CmdClazzParameter subtype holds the value, whether that type has
 * a public constructor, whether a factory builds it instead, and which factory class that is.
 * Constants without a body take the enum-level defaults at the end of the file:
 * CmdClazzParameterImpl, a public constructor and no factory. A constant with a body overrides
 * only the answers that differ, and the defaults stay in force for the rest.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.instance.AuthoringSchemaName;
import com.sap.hdb.sl.lib.instance.BooleanParameter;
import com.sap.hdb.sl.lib.instance.DatabaseBackupLocation;
import com.sap.hdb.sl.lib.instance.DatabaseBackupName;
import com.sap.hdb.sl.lib.instance.DatabaseReorgCheckType;
import com.sap.hdb.sl.lib.instance.FileParameter;
import com.sap.hdb.sl.lib.instance.HdbLcmComponentRoot;
import com.sap.hdb.sl.lib.instance.HdbLcmInstallationComponents;
import com.sap.hdb.sl.lib.instance.HdiContainerGroupName;
import com.sap.hdb.sl.lib.instance.Hostname;
import com.sap.hdb.sl.lib.instance.InstallationDrive;
import com.sap.hdb.sl.lib.instance.InstallationPath;
import com.sap.hdb.sl.lib.instance.InstanceNumber;
import com.sap.hdb.sl.lib.instance.IntegerParameter;
import com.sap.hdb.sl.lib.instance.LocationDataVolumes;
import com.sap.hdb.sl.lib.instance.LocationLogVolumes;
import com.sap.hdb.sl.lib.instance.ProductName;
import com.sap.hdb.sl.lib.instance.ProductVersion;
import com.sap.hdb.sl.lib.instance.SAPControlWsdlUrl;
import com.sap.hdb.sl.lib.instance.SapmntDirectory;
import com.sap.hdb.sl.lib.instance.SchemaName;
import com.sap.hdb.sl.lib.instance.Sid;
import com.sap.hdb.sl.lib.instance.WindowsDomain;
import com.sap.hdb.sl.lib.instance.XmlParameters;
import com.sap.hdb.sl.lib.user.GroupId;
import com.sap.hdb.sl.lib.user.HomeDirectory;
import com.sap.hdb.sl.lib.user.LoginShell;
import com.sap.hdb.sl.lib.user.UserId;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;
import com.sap.hdb.sl.lib.user.name.DatabaseSystemUserName;
import com.sap.hdb.sl.lib.user.name.OperatingSystemUserName;
import com.sap.hdb.sl.lib.user.password.DatabaseSqlUserPassword;
import com.sap.hdb.sl.lib.user.password.DatabaseSystemUserPassword;
import com.sap.hdb.sl.lib.user.password.OperatingSystemUserPassword;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;
import com.sap.hdb.sl.lib.user.password.SapHostAgentUserPassword;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleName;
import com.sap.hdb.sl.lib.utils.HdbInstExecutable;
import com.sap.hdb.sl.lib.utils.HdbInstFactory;
import com.sap.hdb.sl.lib.utils.HdbLcmExecutable;
import com.sap.hdb.sl.lib.utils.HdbLcmFactory;
import com.sap.hdb.sl.lib.utils.HdbUninstExecutable;
import com.sap.hdb.sl.lib.utils.HdbUninstFactory;

/**
 * The constants are used as keys of CmdClazzParameterMap, as in CreateAbapDatabaseRoles, which
 * calls containsKey with DATABASE_SQL_USER_NAME and DATABASE_SQL_USER_PASSWORD. Declaration order
 * fixes ordinal() and the order of values(), so inserting a constant shifts the ordinal of every
 * constant after it.
 */
public enum CmdClazzParameterName implements CmdClazzParameterNameIF {

    /**
     * READ_FROM_STDIN through SQL_STMT have no body. Each of them is held in a
     * CmdClazzParameterImpl built through a public constructor, and calling getFactoryClass on any
     * of them throws.
     */
    READ_FROM_STDIN,
    INTERACTIVE_STDIN,
    PATH,
    DATABASE_MODE,
    PORT,
    SYSTEMDB_PORT,
    INSTANCE_TYPE,
    HDB_CMD_CLAZZ_NAME,
    JDBC_PATH,
    CLIENT_SOFTWARE_PATH,
    USERSTORE_KEY_NAME,
    USERSTORE_ENV,
    USE_HDBUSERSTORE_KEY,
    ENCRYPT,
    ENCRYPT_PROPS,
    ENCRYPT_CHECK,
    DELIM,
    RESULT_FILE_NAME,
    MEM_FILE_NAME,
    CALLER_STATUS,
    DB_ISOLATION_LEVEL,
    TENANT_OS_USER,
    TENANT_OS_GROUP,
    TENANT_ACTION,
    SQL_STMT,
    
    /**
     * A constant with a body is compiled as an anonymous subclass of the enum, so its getClass()
     * is not CmdClazzParameterName, while getDeclaringClass() still is. COMPONENT_ROOT overrides
     * only getReferenceClass and keeps the other three defaults.
     */
    COMPONENT_ROOT {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return HdbLcmComponentRoot.class;
        }
    },
    
    INSTALLATION_COMPONENTS {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return HdbLcmInstallationComponents.class;
        }
    },
    OS_USER_NAME {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return OperatingSystemUserName.class;
        }
    },
    /**
     * The three executable constants override all four methods: each has no public constructor and
     * names its own factory, here HdbUninstFactory for HdbUninstExecutable.
     */
    HDBUNINSTEXE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return HdbUninstExecutable.class;
        }
        public boolean hasPublicConstructor() {
            return false;
        }
        // Across the enum, hasFactory returns true for exactly the constants whose
        // hasPublicConstructor returns false, so for any constant exactly one of the two flags is
        // true.
        public boolean hasFactory() {
            return true;
        }
        // This override is what makes the call valid for this constant; constants that keep the
        // default throw UnsupportedOperationException instead of returning null.
        public Class<?> getFactoryClass() {
            return HdbUninstFactory.class;
        }
    },
    /**
     * Follows the HDBUNINSTEXE pattern, with HdbInstExecutable built by HdbInstFactory.
     */
    HDBINSTEXE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return HdbInstExecutable.class;
        }
        public boolean hasPublicConstructor() {
            return false;
        }
        public boolean hasFactory() {
            return true;
        }
        public Class<?> getFactoryClass() {
            return HdbInstFactory.class;
        }
    },
    HDBLCMEXE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return HdbLcmExecutable.class;
        }
        public boolean hasPublicConstructor() {
            return false;
        }
        public boolean hasFactory() {
            return true;
        }
        public Class<?> getFactoryClass() {
            return HdbLcmFactory.class;
        }
    },
    /**
     * SAP_SID, DATABASE_SID, DATABASE_SID_NEW and DATABASE_SOURCE_SID all map to Sid, so the
     * reference class alone does not tell which of these parameters a value belongs to.
     */
    SAP_SID {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return Sid.class;
        }
    },
    DATABASE_SID {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return Sid.class;
        }
    },
    DATABASE_SID_NEW {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return Sid.class;
        }
    },
    /**
     * DATABASE_HOSTNAME and HOSTNAME share Hostname; only the constant tells the two apart.
     */
    DATABASE_HOSTNAME {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return Hostname.class;
        }
    },
    HOSTNAME {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return Hostname.class;
        }
    },
    INSTANCE_NUMBER {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return InstanceNumber.class;
        }
    },
    SAPMNT_DIRECTORY {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return SapmntDirectory.class;
        }
    },
    DATABASE_SQL_USER_NAME {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return DatabaseSqlUserName.class;
        }
    },
    /**
     * Password values are not built through a public constructor. This constant and six others
     * return PasswordFactory as their factory.
     */
    DATABASE_SQL_USER_PASSWORD {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return DatabaseSqlUserPassword.class;
        }
        public boolean hasPublicConstructor() {
            return false;
        }
        public boolean hasFactory() {
            return true;
        }
        public Class<?> getFactoryClass() {
            // PasswordFactory serves four different reference classes in this enum
            // (DatabaseSqlUserPassword, DatabaseSystemUserPassword, SapHostAgentUserPassword and
            // OperatingSystemUserPassword), so any change to it affects every password constant.
            return PasswordFactory.class;
        }
    }, 
        
    /**
     * The certificate is held as a FileParameter, while DATABASE_SQL_USER_X509_PEM_STRING on the
     * next line keeps the default CmdClazzParameterImpl.
     */
    DATABASE_SQL_USER_X509_CERTIFICATE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return FileParameter.class;
        }
    }, 
    DATABASE_SQL_USER_X509_PEM_STRING, 
    /**
     * The admin user reuses the SQL user's types: DatabaseSqlUserName for the name here, and
     * DatabaseSqlUserPassword with PasswordFactory for the password below.
     */
    DATABASE_USER_ADMIN_NAME {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return DatabaseSqlUserName.class;
        }
    },
    DATABASE_USER_ADMIN_PASSWORD {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return DatabaseSqlUserPassword.class;
        }
        public boolean hasPublicConstructor() {
            return false;
        }
        public boolean hasFactory() {
            return true;
        }
        public Class<?> getFactoryClass() {
            return PasswordFactory.class;
        }
    }, // DATABASE_USER_ADMIN_PASSWORD
    DATABASE_SYSTEM_USER_PASSWORD {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return DatabaseSystemUserPassword.class;
        }
        public boolean hasPublicConstructor() {
            return false;
        }
        public boolean hasFactory() {
            return true;
        }
        public Class<?> getFactoryClass() {
            return PasswordFactory.class;
        }
    },
    /**
     * The system user's name has its own DatabaseSystemUserName type with a public constructor.
     * Its current and new passwords both go through PasswordFactory.
     */
    DATABASE_SYSTEM_USER_NAME {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return DatabaseSystemUserName.class;
        }
    },
    DATABASE_SYSTEM_USER_NEW_PASSWORD {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return DatabaseSystemUserPassword.class;
        }
        public boolean hasPublicConstructor() {
            return false;
        }
        public boolean hasFactory() {
            return true;
        }
        public Class<?> getFactoryClass() {
            return PasswordFactory.class;
        }
    },
    /**
     * SAPADM_PASSWORD and SIDADM_PASSWORD differ only in reference class, SapHostAgentUserPassword
     * versus OperatingSystemUserPassword; both are created by PasswordFactory.
     */
    SAPADM_PASSWORD {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return SapHostAgentUserPassword.class;
        }
        public boolean hasPublicConstructor() {
            return false;
        }
        public boolean hasFactory() {
            return true;
        }
        public Class<?> getFactoryClass() {
            return PasswordFactory.class;
        }
    },
    SIDADM_PASSWORD {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return OperatingSystemUserPassword.class;
        }
        public boolean hasPublicConstructor() {
            return false;
        }
        public boolean hasFactory() {
            return true;
        }
        public Class<?> getFactoryClass() {
            return PasswordFactory.class;
        }
    },
    
    /**
     * SIDADM_LOGIN_SHELL, SIDADM_HOME, SIDADM_ID and SAPSYS_ID each have their own value type and
     * keep the public-constructor default.
     */
    SIDADM_LOGIN_SHELL {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return LoginShell.class;
        }
    },
    SIDADM_HOME {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return HomeDirectory.class;
        }
    },
    SIDADM_ID {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return UserId.class;
        }
    },
    SAPSYS_ID {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return GroupId.class;
        }
    },
    WINDOWS_INSTALLATION_DRIVE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return InstallationDrive.class;
        }
    },
    WINDOWS_DOMAIN {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return WindowsDomain.class;
        }
    }, // WINDOWS_DOMAIN
    INSTALLATION_PATH {
        /**
         * Installation path.
         */
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return InstallationPath.class;
        }
    },
    LOCATION_DATA_VOLUMES {
        /**
         * DATA volume directory.
         */
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return LocationDataVolumes.class;
        }
    },
    LOCATION_LOG_VOLUMES {
        /**
         * LOG volume directory.
         */
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return LocationLogVolumes.class;
        }
    },
    DATABASE_USER_ROLE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return DatabaseUserRoleName.class;
        }
    },
    SCHEMA_NAME {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return SchemaName.class;
        }
    },
    AUTHORING_SCHEMA_NAME {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return AuthoringSchemaName.class;
        }
    },
    SAP_CONTROL_WSDL_URL {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return SAPControlWsdlUrl.class;
        }
    }, // SAP_CONTROL_WSDL_URL
    DATABASE_BACKUP_NAME {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return DatabaseBackupName.class;
        }
    }, // DATABASE_BACKUP_NAME
    DATABASE_BACKUP_LOCATION {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return DatabaseBackupLocation.class;
        }
    },
    /**
     * XML_PARAMETERS holds the parameters themselves in XmlParameters, while XML_PARAMETER_FILE
     * below only refers to a file through FileParameter.
     */
    XML_PARAMETERS {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return XmlParameters.class;
        }
    }, 
    /**
     * FileParameter is shared by several file constants in this enum, including the reorg,
     * license, SQL list and audit policy files.
     */
    XML_PARAMETER_FILE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return FileParameter.class;
        }
    }, 
    DATABASE_REORG_INPUT_FILE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return FileParameter.class;
        }
    }, 
    DATABASE_REORG_CLASSIFICATION_FILE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return FileParameter.class;
        }
    }, 
    DATABASE_REORG_PARAMETER_FILE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return FileParameter.class;
        }
    }, 
    PRODUCT_NAME {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return ProductName.class;
        }
    },
    PRODUCT_VERSION {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return ProductVersion.class;
        }
    },
    SAP_LICENSE_FILE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return FileParameter.class;
        }
    },
    SQL_LIST_FILE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return FileParameter.class;
        }
    },
    DATABASE_REORG_CHECK_TYPE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return DatabaseReorgCheckType.class;
        }
    },
    /**
     * ONE_HOST is typed as BooleanParameter and TOTAL_MEMORY_MB as IntegerParameter, so their
     * values are held by those classes and not by CmdClazzParameterImpl.
     */
    ONE_HOST {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return BooleanParameter.class;
        }
    },
    TOTAL_MEMORY_MB {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return IntegerParameter.class;
        }
    },
    DATABASE_REORG_CHECK_PROCEDURES_FILE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return FileParameter.class;
        }
    },
    /**
     * Uses the same DatabaseSystemUserPassword and PasswordFactory as
     * DATABASE_SYSTEM_USER_PASSWORD; only the constant distinguishes the two.
     */
    SYSTEM_DATABASE_SYSTEM_USER_PASSWORD {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return DatabaseSystemUserPassword.class;
        }
        public boolean hasPublicConstructor() {
            return false;
        }
        public boolean hasFactory() {
            return true;
        }
        public Class<?> getFactoryClass() {
            return PasswordFactory.class;
        }
    },
    /**
     * Both reorg timeouts share IntegerParameter with TOTAL_MEMORY_MB.
     */
    DATABASE_REORG_TIMEOUT {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return IntegerParameter.class;
        }
    },
    DATABASE_REORG_CLASSIFICATION_TIMEOUT {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return IntegerParameter.class;
        }
    },
    DATABASE_SOURCE_SID {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return Sid.class;
        }
    },
    HDI_CONTAINER_GROUP_NAME {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return HdiContainerGroupName.class;
        }
    },
    /**
     * From here to DATABASE_BACKUP_OPTIONS, only AUDIT_POLICY_FILE has a body. Every other
     * constant in this run uses the defaults, whatever its name suggests.
     */
    HDI_CONTAINER_INFO_FILE,
    HDI_SET_CONTAINER_GROUP_IN_HTA,
    BACKUP_ARCHIVE_ACTION,
    BACKUP_ARCHIVE_TARGET,
    BACKUP_ARCHIVE_NAME,
    
    ARCHIVE_ACTION,
    ARCHIVE_TARGET,
    ARCHIVE_NAME,
    ARCHIVES,
    
    PARALLEL_JOBS,
    ADD_OPTIONS,

    STACK_XML,

    DU_STACK_CHECK_ACTION,
    COMPONENT_NAME,
    DU_DUMP_FILE,
    AUDIT_ACTION,
    /**
     * Switches only the reference class to FileParameter and keeps the public-constructor and
     * no-factory defaults.
     */
    AUDIT_POLICY_FILE {
        public Class<? extends CmdClazzParameter> getReferenceClass() {
            return FileParameter.class;
        }
    },
    STACK_CHECK_ACTION,
    /**
     * The semicolon ends the constant list. The methods after it are the defaults each constant
     * inherits unless its own body overrides them.
     */
    DATABASE_BACKUP_OPTIONS;

    /**
     * This is the value type for every constant that does not override it, including all constants
     * without a body.
     */
    public Class<? extends CmdClazzParameter> getReferenceClass() {
        return CmdClazzParameterImpl.class;
    }

    /**
     * The defaults pair a public constructor with no factory. Every constant that overrides one of
     * these two methods in this enum overrides both.
     */
    public boolean hasPublicConstructor() {
        return true;
    }

    public boolean hasFactory() {
        return false;
    }

    /**
     * Throws rather than returning null, so callers must check hasFactory first. The message
     * starts with the reference class, so for SAP_SID it names Sid, and for a constant without a
     * body it names CmdClazzParameterImpl.
     */
    public Class<?> getFactoryClass() {
        throw new UnsupportedOperationException(getReferenceClass() + " No Factory Class available!");
    }
}
