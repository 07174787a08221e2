/*
 * Describes one object privilege as schema, object, privilege name and an optional required basis
 * release, with an optional role name and grantee. The array constructor reads positions 0 to 2
 * and, if present, 3. exists queries SYS.SCHEMAS, SYS.OBJECTS and SYS.PRIVILEGES in that order
 * through prepared statements that are closed in finally blocks. toString builds the text that
 * DbaCockPitRole puts into MissingPrivileges.
 */
package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class PrivilegeObject {
	String roleName;
	String schemaName;
	String objectName;
	String privilege;
	String grantee;
	String sinceBasis;
	
	
	/**
	 * The array needs at least three elements, or indexing throws. A fourth element fills
	 * sinceBasis. Neither constructor sets grantee.
	 */
	public PrivilegeObject(String[] objectPriv) {
		this.schemaName = objectPriv[0];	
		this.objectName = objectPriv[1];	
		this.privilege	= objectPriv[2];
		if (objectPriv.length > 3) {		//single object that is needed since specific patch
			this.sinceBasis = objectPriv[3];
		}
	}
	
	public PrivilegeObject(String[] objectPriv, String roleName) {
		this(objectPriv);
		this.setRoleName(roleName);
	}
	
	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getPrivilege() {
		return privilege;
	}

	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}

	public String getGrantee() {
		return grantee;
	}

	public void setGrantee(String grantee) {
		this.grantee = grantee;
	}

	public String getSinceBasis() {
		return sinceBasis;
	}

	public void setSinceBasis(String sinceBasis) {
		this.sinceBasis = sinceBasis;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * A check whose field is null or empty counts as passed. A schema count of "0" returns false
	 * at once, and so does an object count of "0". Otherwise the result is the privilege check
	 * alone, which is true only for a count of "1", or when no privilege is set.
	 */
	public boolean exists(JdbcConnection connection) {
		boolean schemaExists = false;
		boolean objectExists = false;
		boolean privilegeExists = false;

		//check schema
		if (this.schemaName != null && !this.schemaName.isEmpty()) {
			PreparedStatement statement = connection.prepareSQLCommand("SELECT TOP 1 COUNT(*) FROM SYS.SCHEMAS WHERE SCHEMA_NAME=?");
			// The finally block also closes the statement on the early return.
			try {
			try {
				statement.setString(1, this.schemaName);
			} catch (SQLException e) {
				throw new HdbException(e);
			}
			// Only the first row is read, so an empty result list would throw.
			List<String> result = connection.executeSQLCommand(statement);
			if ("0".equals(result.get(0))) {
				schemaExists = false;
				return schemaExists;
			}
			if ("1".equals(result.get(0))) {
				schemaExists = true;
			}
			} finally {
				IOUtils.closeQuietly(statement);
			}
		} else {
			schemaExists = true;
		}
		//check object
		if (this.objectName != null && !this.objectName.isEmpty()) {
			// Object names are matched within the schema, so both names are bound. A null schema
			// is bound as null.
			PreparedStatement statement = connection.prepareSQLCommand("SELECT TOP 1 COUNT(*) FROM SYS.OBJECTS WHERE OBJECT_NAME=? AND SCHEMA_NAME=?");
			try {
			try {
				statement.setString(1, this.objectName);
				statement.setString(2, this.schemaName);
			} catch (SQLException e) {
				throw new HdbException(e);
			}
			List<String> result = connection.executeSQLCommand(statement);
			if ("0".equals(result.get(0))) {
				objectExists = false;
				return objectExists;
			}
			if ("1".equals(result.get(0))) {
				objectExists = true;
			}
			} finally {
				IOUtils.closeQuietly(statement);
			}
		} else {
			objectExists = true;
		}
		//check privilege
		if (this.privilege != null && !this.privilege.isEmpty()) {
			PreparedStatement statement = connection.prepareSQLCommand("SELECT TOP 1 COUNT(*) FROM SYS.PRIVILEGES WHERE NAME=?");
			try {
			try {
				statement.setString(1, this.privilege);
			} catch (SQLException e) {
				throw new HdbException(e);
			}
			// A count other than "0" or "1" leaves privilegeExists false.
			List<String> result = connection.executeSQLCommand(statement);
			if ("0".equals(result.get(0))) {
				privilegeExists = false;
			}
			if ("1".equals(result.get(0))) {
				privilegeExists = true;
			}
			} finally {
				IOUtils.closeQuietly(statement);
			}
		} else {
			privilegeExists = true;
		}
	
		return privilegeExists;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		if(this.roleName != null && !this.roleName.isEmpty()){
			sb.append("Role " + this.roleName + ": ");
		}
		
		if (this.privilege != null && !this.privilege.isEmpty()) {
			sb.append(this.privilege + " ");
		}
		if (this.schemaName != null && !this.schemaName.isEmpty()) {
			sb.append("ON SCHEMA " + this.schemaName + " ");
		}
		if (this.objectName != null && !this.objectName.isEmpty()) {
			sb.append("ON OBJECT " + this.objectName + " ");
		}
		if (this.grantee != null && !this.grantee.isEmpty()) {
			sb.append("TO " + this.grantee);
		}
		if (this.sinceBasis != null && !this.sinceBasis.isEmpty()) {
			sb.append("NEEDED SINCE " + this.sinceBasis + " SAP_BASIS");
		}
		return sb.toString();
	}

}
