/*
 * Reports whether the SQL user holds the privileges of twelve roles, and whether the USER and
 * DBA_COCKPIT roles are granted to it. Every check runs as the system user on one connection, and
 * all findings are merged into a single MissingPrivileges. If nothing is missing, "true" is
 * written to the result writer. Otherwise "false" is written, followed by the details, and an HTML
 * report is produced as well. The class overrides the base setArguments and setResultFileWriter
 * but still stores the parameter map.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRole;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleFactory;
import com.sap.hdb.sl.lib.user.role.DatabaseUserRoleName;
import com.sap.hdb.sl.lib.user.role.MissingPrivileges;
import com.sap.hdb.sl.lib.user.role.PrivilegesUtils;

import java.util.ArrayList;

public class CheckAbapPrivileges extends BatchExecutionBase {

	private Database			database;

	private DatabaseSystemUser	systemUser;
	private DatabaseSqlUser		sqlUser;
	private JdbcDriver			jdbcDriver;
	private JdbcConnection		connection;
	private ResultFileWriter	resultFileWriter;

	protected CheckAbapPrivileges() {
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.systemUser = DatabaseSystemUserFactory.getUser(parameters);
		this.sqlUser = DatabaseSqlUserFactory.getUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);
		this.parameters = parameters;
	}

	@Override
	public void execute() {
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
			// The created connection runs as the system user, which then performs every check.
			this.connection.setConnectUser(this.systemUser);
		}

		// Roles to be checked
		MissingPrivileges missingPriv = new MissingPrivileges();
		DatabaseUserRoleName.Role[] roleNames = {
		        DatabaseUserRoleName.Role.USER, // check USER role
		        DatabaseUserRoleName.Role.DBA_COCKPIT,
		        DatabaseUserRoleName.Role.ABAP_SYS_REPO,
		        DatabaseUserRoleName.Role.ABAP_READ,
		        DatabaseUserRoleName.Role.AFL__SYS_AFL_LCAPPS_EXECUTE,
		        DatabaseUserRoleName.Role.AFL__SYS_AFL_ERPA_EXECUTE,
		        DatabaseUserRoleName.Role.AFL__SYS_AFL_AFLBFL_EXECUTE,
		        DatabaseUserRoleName.Role.AFL__SYS_AFL_AFLPAL_EXECUTE,
		        DatabaseUserRoleName.Role.AFL__SYS_AFL_POSDM_AREA_EXECUTE,
		        DatabaseUserRoleName.Role.AFL__SYS_AFL_SOP_AREA_EXECUTE,
		        DatabaseUserRoleName.Role.AFL__SYS_AFL_UDFCORE_AREA_EXECUTE,
		        DatabaseUserRoleName.Role.TABLE_REDISTRIBUTION
		};

		for (DatabaseUserRoleName.Role roleName : roleNames) {
			DatabaseUserRole role = DatabaseUserRoleFactory.getNewRole(roleName);
			MissingPrivileges missing = role.checkPrivileges(this.connection, this.systemUser, this.sqlUser);
			// Findings from every role are gathered into one object, so the verdict covers all
			// twelve roles together.
			missingPriv.addMissingPrivileges(missing);
			// check if roles are assigned to user!
			if (roleName.equals(DatabaseUserRoleName.Role.USER)
			        || roleName.equals(DatabaseUserRoleName.Role.DBA_COCKPIT)) {
				ArrayList<String> missingRoles = new ArrayList<String>();
				// For example, if DBA_COCKPIT is not granted, its name is added as a missing role.
				// That alone makes hasMissing true and leads to the "false" result.
				if (!PrivilegesUtils.checkRole(this.connection, role.getName().get(), this.sqlUser.getName().get())) {
					missingRoles.add(role.getName().get());
					missingPriv.addMissingRoles(missingRoles);
				}
			}
		}
		if (!missingPriv.hasMissing()) {
			this.resultFileWriter.append("true");
		} else {
			this.resultFileWriter.append("false");
			missingPriv.writeToResultFile(this.resultFileWriter);
			missingPriv.writeToHtmlFile();
		}
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		// The writer goes into this class's own field, so the inherited writer field is not set by
		// this call.
		this.resultFileWriter = writer;
	}
}
