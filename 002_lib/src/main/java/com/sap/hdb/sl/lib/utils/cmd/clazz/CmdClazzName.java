/*
 * Lists every built-in command the command line can run as an enum constant. Each constant binds a
 * CmdClazz implementation to the parameter names it needs, to whether it can read those parameters
 * interactively from standard input, and to whether it also needs the system database user's
 * password. CmdClazzFactory searches the extension lists first, then walks values() in declaration
 * order. It accepts a constant when the requested name equals, ignoring case, either the
 * constant's name or the bound class's simple name, and the first hit wins. The two flags depend
 * on which of the three constructors an entry's argument list selects, so the shape of each
 * entry's arguments carries meaning.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

/**
 * Implements CmdClazzNameIF so that extension-supplied name sets and these built-in constants can
 * be searched by the same loop in CmdClazzFactory.
 */
public enum CmdClazzName implements CmdClazzNameIF{
    /**
     * Passing any parameter name selects the varargs constructor, so this entry reports
     * interactive stdin support, has XML_PARAMETER_FILE as its only parameter, and needs no system
     * database password.
     */
    GET_DEFAULT_DATABASE_PARAMETERS(GetDefaultDatabaseParameters.class,
                                   CmdClazzParameterName.XML_PARAMETER_FILE),
    /**
     * A class alone selects the single-argument constructor: no parameters, no interactive stdin
     * and no system database password. Most entries take this form.
     */
    JAVA_POST_LOAD_EXECUTION(JavaPostLoadExecution.class),
    RESTORE_DATABASE_SETTINGS(RestoreDatabaseSettings.class),
    DELETE_SCHEMA_MAPPING_FOR_ABAP(DeleteSchemaMappingForAbap.class),
    CREATE_SCHEMA_MAPPING_FOR_ABAP(CreateSchemaMappingForAbap.class),
    DOES_SCHEMA_MAPPING_FOR_ABAP_EXIST(DoesSchemaMappingExist.class),
    RECLAIM_LOG(ReclaimLog.class),
    RECLAIM_DATA(ReclaimData.class),
    UNINSTALL_SERVER(UninstallServer.class),
    UNINSTALL_CLIENT(UninstallClient.class),
    GET_DATABASE_SID(GetDatabaseSid.class),
    DOES_USERSTORE_EXIST(DoesUserStoreExist.class),
    DOES_USERSTORE_SUPPORTS_TENANT_AWARE_SYNTAX(DoesUserStoreSupportsTenantAwareSyntax.class),
    CREATE_USERSTORE(CreateUserStore.class),
    DELETE_USERSTORE(DeleteUserStore.class),
    GET_INSTANCE(GetInstance.class),
    DOES_INSTANCE_EXIST(DoesInstanceExist.class),
    IS_VALID_PASSWORD(IsValidPassword.class),
    IS_CONNECT_POSSIBLE(IsConnectPossible.class),
    GET_NEXT_FREE_INSTANCE_NUMBER(GetNextFreeInstanceNumber.class),
    GET_SYSTEMS(GetSystems.class),
    DOES_INSTANCE_GROUP_EXIST_FOR_SID(DoesInstanceGroupExistForSid.class),
    INSTALL_SERVER(InstallServer.class),
    INSTALL_CLIENT(InstallClient.class),
    SET_MERGE_DOG_OFF(SetMergeDogOff.class),
    SET_MERGE_DOG_ON(SetMergeDogOn.class),
    CREATE_SEQUENCE(CreateSequence.class),
    DOES_BW_USER_ROLE_EXIST(DoesBwUserRoleExist.class),
    CREATE_DBA_COCKPIT_ROLE(CreateDbaCockpitRole.class),
    /**
     * The constant name and the class simple name differ here, so both "CREATE_ABAP_ROLES" and
     * "CreateAbapDatabaseRoles", in any case, resolve to this entry.
     */
    CREATE_ABAP_ROLES(CreateAbapDatabaseRoles.class),
    CREATE_ROLE(CreateRole.class),
    CREATE_DATABASE_SQL_USER(CreateDatabaseSqlUser.class),
    CREATE_DATABASE_SHADOW_USER(CreateDatabaseShadowUser.class),
    DROP_DATABASE_SQL_USER(DropDatabaseSqlUser.class),
    DOES_DATABASE_SQL_USER_EXIST(DoesDatabaseSqlUserExist.class),
    DOES_DBA_COCKPIT_ROLE_EXIST(DoesDbaCockpitRoleExist.class),
    ADD_SQL_PRIVILEGES_TO_DBACOCKPIT_ROLE(AddSqlPrivilegesToDbaCockpitRole.class),
    ADD_SQL_PRIVILEGES_TO_ABAP_ROLES(AddSqlPrivilegesToAbapDatabaseRoles.class),
    /**
     * Seven parameter names, kept in the order written; getCmdClazzParameterNames hands this order
     * back unchanged.
     */
    ABAP_POST_LOAD_EXECUTION(AbapPostLoadExecution.class,
                             CmdClazzParameterName.DATABASE_SID,
                             CmdClazzParameterName.DATABASE_HOSTNAME,
                             CmdClazzParameterName.INSTANCE_NUMBER,
                             CmdClazzParameterName.JDBC_PATH,
                             CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD,
                             CmdClazzParameterName.DATABASE_SQL_USER_NAME,
                             CmdClazzParameterName.DATABASE_SQL_USER_PASSWORD),
    ABAP_POST_RECOVERY_EXECUTION(AbapPostRecoveryExecution.class),
    /**
     * The same seven parameters as ABAP_POST_LOAD_EXECUTION plus SAP_SID and XML_PARAMETER_FILE,
     * nine in all.
     */
    ABAP_PRE_LOAD_EXECUTION(AbapPreLoadExecution.class,
                            CmdClazzParameterName.DATABASE_SID,
                            CmdClazzParameterName.DATABASE_HOSTNAME,
                            CmdClazzParameterName.INSTANCE_NUMBER,
                            CmdClazzParameterName.JDBC_PATH,
                            CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD,
                            CmdClazzParameterName.DATABASE_SQL_USER_NAME,
                            CmdClazzParameterName.DATABASE_SQL_USER_PASSWORD,
                            CmdClazzParameterName.SAP_SID,
                            CmdClazzParameterName.XML_PARAMETER_FILE),
    ABAP_PRE_RECOVERY_EXECUTION(AbapPreRecoveryExecution.class),
    ENABLE_DISTRIBUTION(EnableDistribution.class),
    DISABLE_DISTRIBUTION(DisableDistribution.class),
    /**
     * The seven-name ABAP connection set plus DATABASE_USER_ROLE, eight names in all.
     */
    CREATE_SQL_ROLE_USER_SEQUENCE(CreateSqlRoleUserSequence.class,
                                            CmdClazzParameterName.DATABASE_SID,
                                            CmdClazzParameterName.DATABASE_HOSTNAME,
                                            CmdClazzParameterName.INSTANCE_NUMBER,
                                            CmdClazzParameterName.JDBC_PATH,
                                            CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD,
                                            CmdClazzParameterName.DATABASE_SQL_USER_NAME,
                                            CmdClazzParameterName.DATABASE_SQL_USER_PASSWORD,
                                            CmdClazzParameterName.DATABASE_USER_ROLE),
    CREATE_BW_USER_ROLE(CreateBwUserRole.class),
    FIND_UNUSED_SCHEMA_NAME(FindUnusedSchemaName.class),
    IS_VALID_SCHEMA_NAME(IsValidSchemaName.class),
    START_DATABASE_BACKUP(StartDatabaseBackup.class),
    START_DATABASE_BACKUP_TENANT(StartDatabaseBackupTenant.class),
    DATABASE_START_STOP(DatabaseStartStop.class),
    START_DATABASE_RECOVERY(StartDatabaseRecovery.class),
    GET_DEFAULT_DATA_BACKUP_LOCATION(GetDefaultDataBackupLocation.class),
    EXECUTE_DATABASE_REORG(ExecuteDatabaseReorg.class),
    DOES_DATA_BACKUP_EXIST(DoesDataBackupExist.class),
    CHECK_DATA_BACKUP_INTEGRITY(CheckDataBackupIntegrity.class),
    DOES_LCAPPS_EXECUTE_ROLE_EXIST(DoesLcAppsExecuteRoleExist.class),
    DOES_ERPA_EXECUTE_ROLE_EXIST(DoesErpaExecuteRoleExist.class),
    ADD_AFL_ROLES_TO_USER(AddAflRolesToUser.class),
    IS_SCALE_OUT_SYSTEM(IsScaleOutSystem.class),
    GET_LIVECACHE_NODE(GetLiveCacheNode.class),
    GET_AUTHORING_SCHEMAS_FOR_PRODUCT(GetAuthoringSchemasForProduct.class),
    /**
     * The constant name shares no wording with the class simple name, yet either spelling is
     * accepted as a lookup key.
     */
    FIX_CORRUPT_LOB_TABS(FixCorruptedRowStoreTablesWithLOB.class),
    FILL_HANA_CONTENT_COMPONENT_TABLE(FillHanaContentComponentTable.class),
    ADD_PRIVILEGES_TO_SYS_REPO(AddPrivilegesToSysRepo.class),
    INSTALL_HANA_LICENSE(InstallHanaLicense.class),
    IS_VALID_SAP_LICENSE(IsValidSapLicense.class),
    EXECUTE_INIT_TOPOLOGY(ExecuteInitTopology.class),
    GET_ALL_DATABASE_HOSTS(GetAllDatabaseHosts.class),
    GET_ALL_DATABASE_HOSTS_FOR_TENANT(GetAllDatabaseHostsForTenant.class),
    PROCESS_DATABASE_REORG_PARAMETER_FILE(ProcessDatabaseReorgParameterFile.class),
    GRANT_PRIVILEGES_ON_SYS_RT_TABLE_PLACEMENT(GrantPrivilegesOnSysRtTablePlacement.class),
    REVOKE_PRIVILEGES_ON_SYS_RT_TABLE_PLACEMENT(RevokePrivilegesOnSysRtTablePlacement.class),
    CHECK_TIME_ZONES(CheckTimeZones.class),
    IS_DECLUSTERING_COMPLETE(IsDeclusteringComplete.class),
    GET_CONNECT_HOSTS(GetConnectHosts.class),
    CHECK_SMIGR_EXECUTION(CheckSmigrExecution.class),
    PERFORM_DATABASE_REORG_PRE_CHECK(PerformDatabaseReorgPreCheck.class),
    PERFORM_DATABASE_REORG_POST_CHECK(PerformDatabaseReorgPostCheck.class),
    PERFORM_DATABASE_REORG_CHECK(PerformDatabaseReorgCheck.class),
    GET_DATABASE_USERS(GetDatabaseUsers.class),
    SET_DATABASE_USER_PASSWORD(SetDatabaseUserPassword.class),
    SET_DATABASE_SYSTEM_USER_PASSWORD(SetDatabaseSystemUserPassword.class),
    IS_MULTI_DB(IsMultiDB.class),
    UPDATE_REPAIR_ROLES_AND_PRIVILEGES(UpdateRepairRolesAndPrivileges.class,
                               CmdClazzParameterName.DATABASE_SID,
                               CmdClazzParameterName.DATABASE_HOSTNAME,
                               CmdClazzParameterName.INSTANCE_NUMBER,
                               CmdClazzParameterName.JDBC_PATH,
                               CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD,
                               CmdClazzParameterName.DATABASE_SQL_USER_NAME,
                               CmdClazzParameterName.DATABASE_SQL_USER_PASSWORD),
    CHECK_ABAP_PRIVILEGES(CheckAbapPrivileges.class),
    GET_SAP_RELEASE_FROM_DB(GetSapReleaseFromDB.class),
    GET_SQL_PORT_ON_MULTI_DB(GetSqlPortOnMultiDB.class),
    CREATE_TABLE_REDISTRIBUTION_ROLE(CreateTableRedistributionRole.class),
    IS_DATABASE_CONTENT_BASED_ON_RESTORE(IsDatabaseContentBasedOnRestore.class),
    UPDATE_INSTALLATION_INI(UpdateInstallationIni.class),
    CLEANUP_LIVECACHE_CONNECTIONS(CleanupLiveCacheConnections.class),
    /**
     * The leading true routes this entry to the three-argument constructor, so it needs the system
     * database password as well as supporting interactive stdin. Its five parameters stop at
     * DATABASE_SYSTEM_USER_PASSWORD, with no SQL user name or password.
     */
    RECREATE_DATABASE_TENANT(RecreateDatabaseTenant.class,
                             true,
                             CmdClazzParameterName.DATABASE_SID,
                             CmdClazzParameterName.DATABASE_HOSTNAME,
                             CmdClazzParameterName.INSTANCE_NUMBER,
                             CmdClazzParameterName.JDBC_PATH,
                             CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD),
    UPDATE_SYS_RT_TABLE_PLACEMENT(UpdateTablePlacement.class),
    /**
     * UPDATE_SYS_RT_TABLE_PLACEMENT above binds the same class. When no extension entry matches
     * first, a lookup by "UpdateTablePlacement" therefore stops at that earlier constant, and this
     * one is reached only by its own constant name.
     */
    UPDATE_TABLE_PLACEMENT(UpdateTablePlacement.class),
    EXECUTE_SQL_SCRIPT(ExecuteSqlScript.class),
    CREATE_DATABASE_REORG_CHECK_PROCEDURES(CreateDatabaseReorgCheckProcedures.class),
    DROP_DATABASE_TENANT(DropDatabaseTenant.class),
    START_DATABASE_RECOVERY_TENANT(StartDatabaseRecoveryTenant.class),
    GET_CONNECT_HOSTS_SINGLE_DB(GetConnectHostsSingleDB.class),
    GET_CONNECT_HOSTS_MULTI_DB(GetConnectHostsMultiDB.class),
    GET_CONNECT_HOSTS_AND_PORTS_SINGLE_DB(GetConnectHostsAndPortsSingleDB.class),
    GET_CONNECT_HOSTS_AND_PORTS_MULTI_DB(GetConnectHostsAndPortsMultiDB.class),
    /**
     * Built like RECREATE_DATABASE_TENANT: it is interactive, needs the system database password,
     * and has the same five connection parameters.
     */
    GET_CONNECT_HOSTS_AND_PORTS(GetConnectHostsAndPorts.class,
                                                true,
                                                CmdClazzParameterName.DATABASE_SID,
                                                CmdClazzParameterName.DATABASE_HOSTNAME,
                                                CmdClazzParameterName.INSTANCE_NUMBER,
                                                CmdClazzParameterName.JDBC_PATH,
                                                CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD),
    /**
     * The explicit empty array forces the varargs constructor. Written as
     * GetInteractiveClazzes.class alone, it would bind to the single-argument constructor and
     * report no interactive stdin support; as written, it is interactive with zero parameters.
     */
    GET_INTERACTIVE_CLAZZES(GetInteractiveClazzes.class, new CmdClazzParameterNameIF[0]),
    /**
     * PATH is the sole parameter; the entry is interactive and needs no system database password.
     */
    CREATE_SQL_FILES_FOR_INVERTED_HASH_KEY(CreateSqlFilesForInvertedHashKey.class,
                                     CmdClazzParameterName.PATH),
    DOES_BACKINT_FOLDER_EXIST(DoesBackintFolderExist.class),
    START_DATABASE_RECOVERY_BACKINT(StartDatabaseRecoveryBackint.class),
    START_DATABASE_RECOVERY_TENANT_BACKINT(StartDatabaseRecoveryTenantBackint.class),
    INSTALL_SERVER_HDBLCM(InstallServerHdbLcm.class),
    /**
     * The five connection parameters plus XML_PARAMETER_FILE, six names; it goes through the
     * varargs constructor, so the system database password flag stays false.
     */
    SET_DATABASE_PARAMETER(SetDatabaseParameter.class,
                         CmdClazzParameterName.DATABASE_SID,
                         CmdClazzParameterName.DATABASE_HOSTNAME,
                         CmdClazzParameterName.INSTANCE_NUMBER,
                         CmdClazzParameterName.JDBC_PATH,
                         CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD,
                         CmdClazzParameterName.XML_PARAMETER_FILE),
    MERGE_DELTA(MergeDelta.class),
    CHECK_LOG_MODE(CheckLogMode.class),
    SET_LOG_MODE_NORMAL(SetLogModeNormal.class),
    SET_LOG_MODE_OVERWRITE(SetLogModeOverwrite.class),
    GET_SCHEMATA(GetSchemata.class),
    HDBCONS_SHRINK(HdbconsShrink.class),
    CHECK_DB_ISOLATION_LEVEL(CheckDbIsolationLevel.class),
    CREATE_LCAALERTS_SCHEMA(CreateLcaAlertsSchema.class),
    CREATE_HDI_CONTAINER_GROUP_ADD_PRIVILEGES(HDICreateContainerGroupAddPrivileges.class),
    TURN_ON_HDI_SINGLE_DB(HDITurnOnSingleDB.class),
    TURN_ON_HDI_MULTI_DB(HDITurnOnMultiDB.class),
    DROP_HDI_CONTAINER_GROUP(HDIDropContainerGroup.class),
    GRANT_HDI_PRIVILEGES_SHADOW(HDIGrantPrivilegesShadow.class),
    EXECUTE_SQL_GET_VALUE(ExecuteSQLGetValue.class),
    EXECUTE_SQL(ExecuteSQL.class),
    HDI_CHECK(HDICheck.class),
    HDI_CHECK_REPAIR_PRIVILEGES(HDICheckRepairPrivileges.class),
    HDI_CHECK_ENABLE(HDICheckEnable.class),
    HDI_EXIST(HDIExist.class),
    HDI_MIGRATE(HDIMigrate.class),
    HDI_LOCK(HDILock.class),
    HDI_CREATE_SUPPORT_USER(HDICreateSupportUser.class),
    INSTALL_HANA_COMPONENT(InstallHanaComponent.class),
    BACKUP_ARCHIVES(BackupArchives.class),
    RENAME_TENANT_DATABASE(RenameTenantDatabase.class),
    HDBMONITOR(HDBMonitor.class),
    DISABLE_TABLE_CONSISTENCY_CHECKS(TableConsistencyChecksDisable.class),
    ENABLE_TABLE_CONSISTENCY_CHECKS(TableConsistencyChecksEnable.class),
    DISABLE_DATA_STATISTICS_ADVISER_CACHE(DataStatisticsAdviserCacheDisable.class),
    DISABLE_HANA_JOBS(DisableHanaJobs.class),
    DU_CHECK(DUCheck.class),
    STACK_CHECK(StackCheck.class),
    /**
     * The simple name "DU_PluginDump" keeps its underscore and is matched as written, while the
     * constant name DU_PLUGIN_DUMP is a separate accepted spelling.
     */
    DU_PLUGIN_DUMP(DU_PluginDump.class),
    CREATE_DATABASE_CONFIGURATIONS(CreateDatabaseConfigurations.class),
    REBUILD_REMOTE_DEPENDENCY(RebuildRemoteDependency.class),
    HANA_SANITY_CHECKS(HanaSanityChecks.class),
    SANITY_REMOVE_LEGACY_CALC_SCENARIOS(RemoveLegacyCalculationScenarios.class),
    SANITY_CALCENGINE_ENABLE_DEPRICATED_COMPONENT_FLAGS(SanityCalcengineEnableDeprecatedComponentFlags.class),
    SANITY_LOGICAL_MIGRATION_PAGED_TABLES(SanityLogicalMigrationPagedTables.class),
    SANITY_MERGE_OLD_PERSISTENCE_TABLES(SanityMergeOldPersistenceTables.class),
    NSE_OLD_PERSISTENCE(NSEOldPersistence.class),
    CHECK_SYSTEM_USER(CheckSystemUser.class),
    VL_SCHEMA(VLSchema.class),
    AUDIT_POLICY_CONFIGURATION(AuditPolicyConfiguration.class),
    GET_MINIMAL_PASSWORD_LENGTH(GetMinimalPasswordLength.class),
    GET_PASSWORD_LAYOUT(GetPasswordLayout.class),
    ADD_PRIVILEGES_FOR_EPM(AddPrivilegesForEPMObjects.class),
    GET_TENANT_CLIENT_PKI(GetTenantClientPKI.class),
    /**
     * The lone semicolon closes the constant list, and fields and constructors may only follow it.
     * New constants go above it, and their position in values() decides which one wins when two
     * share a class.
     */
    ;
	
	/**
	 * CmdClazzFactory instantiates this class through newInstance, so it needs an accessible
	 * no-argument constructor; otherwise the factory throws HdbException.
	 */
	private final Class<? extends CmdClazz>    commandClass;
	/**
	 * No constant leaves this null: the single-argument constructor stores an empty array, and
	 * varargs with no names also yields a zero-length array.
	 */
	private final CmdClazzParameterNameIF[]    cmdClazzParameterNames;
	/**
	 * True exactly for entries built through the three-argument constructor, which every varargs
	 * call reaches, even with zero names as GET_INTERACTIVE_CLAZZES shows.
	 */
	private final boolean                      supportInteractiveStdin;
	/**
	 * Only RECREATE_DATABASE_TENANT and GET_CONNECT_HOSTS_AND_PORTS pass true; every other entry
	 * gets false.
	 */
	private final boolean                      needSystemDbUser;
	
	/**
	 * The class-only form, which marks an entry as non-interactive with an empty parameter list.
	 */
	private CmdClazzName(final Class<? extends CmdClazz> className){
		this.commandClass            = className;
		this.cmdClazzParameterNames  = new CmdClazzParameterNameIF[0];
		this.supportInteractiveStdin = false;
		this.needSystemDbUser        = false;
	}
	
	/**
	 * Any entry that lists parameter names or an explicit array lands here and is delegated with
	 * needSystemDbUser set to false, which still makes it interactive.
	 */
	private CmdClazzName(final Class<? extends CmdClazz> className,
							final CmdClazzParameterNameIF... cmdClazzParameterNames){
		this(className, false, cmdClazzParameterNames);
	}
	
	/**
	 * Sets supportInteractiveStdin to true unconditionally, whatever needSystemDbUser is; this
	 * constructor is the only place the flag becomes true.
	 */
	private CmdClazzName(final Class<? extends CmdClazz> className,
							final boolean needSystemDbUser,
							final CmdClazzParameterNameIF... cmdClazzParameterNames){
		this.commandClass            = className;
		this.supportInteractiveStdin = true;
		this.cmdClazzParameterNames  = cmdClazzParameterNames;
		this.needSystemDbUser        = needSystemDbUser;
	}
	
	/**
	 * Handed to CmdClazzFactory.getInstanceOfClazz, which creates a fresh instance from it on
	 * every call.
	 */
	@Override
	public Class<? extends CmdClazz> getClazz(){
		return this.commandClass;
	}
	
	/**
	 * Returns the simple name without the package, e.g. "ReclaimLog" for RECLAIM_LOG. The factory
	 * compares the request against it ignoring case, so "reclaimlog" matches too.
	 */
	@Override
	public String getClazzName(){
		return this.commandClass.getSimpleName();
	}
	
	/**
	 * Returns the stored array itself, so callers see the order the names were written in, and
	 * every caller of this constant shares the same array object.
	 */
	@Override
	public CmdClazzParameterNameIF[] getCmdClazzParameterNames(){
		return this.cmdClazzParameterNames;
	}
	
	/**
	 * True for entries built with a parameter list or an explicit array, and false for the
	 * class-only form.
	 */
	@Override
	public boolean doesSupportInteractiveStdin(){
		return this.supportInteractiveStdin;
	}
	
	/**
	 * Backed by needSystemDbUser, so it is true only for the two entries constructed with a
	 * leading true.
	 */
	@Override
	public boolean isSystemDbPasswordRequired(){
		return this.needSystemDbUser;
	}
}
