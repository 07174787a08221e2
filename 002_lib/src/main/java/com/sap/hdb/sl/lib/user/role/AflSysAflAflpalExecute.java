package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.abap.BasisUtils;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;

import java.util.ArrayList;
import java.util.List;

/**
 * HANA database role _SYS_AFL_AFLPAL_EXECUTE
 * 
 *
 */
public class AflSysAflAflpalExecute implements DatabaseUserRole {
	private DatabaseUserRoleName name=null;
	private String nameString=null;
	
	protected AflSysAflAflpalExecute(DatabaseUserRoleName name) {
		this.name = name;
		nameString = name.toString();
	}

	@Override
	/**
	 * AFLPAL is installed using AFL.EXE. Role is created by HANA automatically. Create Role will be skipped.
	 */
	public void createNewRole(JdbcConnection connection, DatabaseUser createUser, DatabaseUser grantUser) {
		// This always throws, including when called through the two-argument overload.
		throw new HdbException(nameString+" Cannot create Role. "
				+ "Role is created by HANA automatically after AFL routines are installed.");
	}
	
	@Override
	/**
	 * AFLPAL is installed using AFL.EXE. Role is created by HANA automatically. Create Role will be skipped.
	 */
	public void createNewRole(JdbcConnection connection, DatabaseUser user) {
		createNewRole(connection, user, user);
	}

	@Override
	/**
	 * Cannot drop System Role _SYS_AFL_AFLPAL_EXECUTE
	 */
	public void dropRole(JdbcConnection connection, DatabaseUser systemUser) {
		// This only logs. The role is never dropped and no exception is thrown.
		LogFactory.writeLogEntry(this.getClass(), nameString+", Cannot drop System Role.");
	}

	@Override
	/**
	 * Check if role _SYS_AFL_AFLPAL_EXECUTE exists
	 */
	public boolean exists(JdbcConnection connection, DatabaseUser systemUser) {
		
		// This returns true only if some role name matches case-insensitively. No roles means
		// false.
		List<String> result = executeStatement("SELECT ROLE_NAME FROM ROLES"
				,connection, systemUser);
		
		for (String resultString : result) {
			if(nameString.equalsIgnoreCase(resultString)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Left empty, so no object privileges are granted for this role.
	 */
	@Override
	public void addSqlPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
	}

	@Override
	public DatabaseUserRoleName getName() {
		return this.name;
	}

	@Override
	public void grantTo(JdbcConnection connection, DatabaseSystemUser systemUser, DatabaseSqlUser sqlUser) {
		connection.setConnectUser(systemUser);
		connection.executeSQLCommand("GRANT "+nameString+" TO "+sqlUser.getName().get());
	}

	private List<String> executeStatement(String stmt, JdbcConnection connection, DatabaseUser systemUser) {
		connection.setConnectUser(systemUser);
		return connection.executeSQLCommand(stmt);
	}
	
	//Checked only if the privilege object exists
	String[][] optionalObjectPrivileges={{"SYSTEM","AFL_WRAPPER_GENERATOR","EXECUTE","753"},
										  {"SYSTEM","AFL_WRAPPER_ERASER","EXECUTE","753"}};
	
	
	@Override
	/**
	 * AFLPAL is installed using AFL.EXE. Role is created by HANA automatically. Check System role if exist.
	 * EXECUTE ON SYSTEM.AFL_WRAPPER_GENERATOR and SYSTEM.AFL_WRAPPER_ERASER required in Abap Releases 753 and higher
	 */
	public MissingPrivileges checkPrivileges(JdbcConnection connection, DatabaseSystemUser systemUser,
			DatabaseSqlUser sqlUser) {
		
		DatabaseSqlUser sysRepoUser = DatabaseSqlUserFactory.getUser(new DatabaseSqlUserName("_SYS_REPO"));
		
		// _SYS_REPO is checked for the role at every basis release.
		MissingPrivileges missingPriv=PrivilegesUtils.checkRoleIfExist(connection, systemUser, sysRepoUser, this);
		
		MissingPrivileges missingPrivAbap=new MissingPrivileges(this);
		
		// The release is read through sqlUser and compared as an integer. For example, 753 and 754
		// trigger the extra checks, but 752 does not.
		int basis = BasisUtils.checkCVERSBasisRelease(connection,sqlUser);
		
		int from_basis=753;

		if(from_basis<=basis) {
			// From 753 on, sqlUser must also hold the role. Its result is merged into the
			// _SYS_REPO result.
			missingPrivAbap = PrivilegesUtils.checkRoleIfExist(connection, systemUser, sqlUser, this);
			missingPriv.addMissingPrivileges(missingPrivAbap);
			ArrayList<String> missingObjectPrivileges = new ArrayList<>();
			for(String[] objectPriv : optionalObjectPrivileges) {
				PrivilegeObject priv=new PrivilegeObject(objectPriv);
				// Optional entries only count as missing when the object exists but sqlUser lacks
				// EXECUTE on it. A missing procedure is never reported.
				if(priv.exists(connection)) {
					if(!PrivilegesUtils.checkObjectPrivilege(connection, priv, sqlUser.getName().get())) {
						missingObjectPrivileges.add(priv.toString());
					}
				}
			}
			
			missingPriv.addMissingObjectPrivileges(missingObjectPrivileges);
		}
		
		return missingPriv;
	}

}
