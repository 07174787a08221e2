/*
 * Carries out one audit action, chosen by the AUDIT_ACTION parameter, against the database through
 * a DatabaseAudit object. For SET_AUDIT_POLICIES the SQL text is loaded during setArguments,
 * either from the file named by AUDIT_POLICY_FILE or from a script bundled on the classpath.
 * execute connects as the connect user, runs the action, and for the three state actions appends
 * "true" or "false" to the result writer. Any other action value is only logged.
 * setResultFileWriter must be called before execute for the actions that write a result.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.DatabaseAudit;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseConnectUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AuditPolicyConfiguration implements CmdClazz {

	private Database			database;

	private DatabaseUser		sqlUser;
	private JdbcDriver			jdbcDriver;
	private JdbcConnection		connection;
	private ResultFileWriter	resultFileWriter;
	private DatabaseAudit		dbAudit;
	private String				action;
	private String				parameterFilePath	= null;
	private File				parameterFile		= null;
	private String				sqlContent			= null;

	private static String		LIST_AUDIT_POLICIES				= "LIST_AUDIT_POLICIES";
	private static String		LIST_S4HANA_AUDIT_POLICIES		= "LIST_S4HANA_AUDIT_POLICIES";
	private static String		SET_AUDIT_POLICIES				= "SET_AUDIT_POLICIES";
	private static String		ENABLE_AUDITING					= "ENABLE_AUDITING";
	private static String		DISABLE_AUDITING				= "DISABLE_AUDITING";
	private static String		IS_AUDITING_ENABLED				= "IS_AUDITING_ENABLED";

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		this.database = InstanceFactory.getDatabaseInstance(parameters);
		this.sqlUser = DatabaseConnectUserFactory.getConnectUser(parameters);
		this.jdbcDriver = new JdbcDriver(parameters);

		// Actions are matched with case-sensitive equals against the constants below, both here
		// and in execute.
		this.action = parameters.get(CmdClazzParameterName.AUDIT_ACTION).getValue();
		if (this.action.equals(AuditPolicyConfiguration.SET_AUDIT_POLICIES)) {
			if (parameters.containsKey(CmdClazzParameterName.AUDIT_POLICY_FILE)) {
				this.parameterFilePath = parameters.get(CmdClazzParameterName.AUDIT_POLICY_FILE).getValue();
				// The file is read during setArguments, so a missing or unreadable file fails at
				// that point, wrapped in an HdbException.
				this.sqlContent = readFromFileToString(this.parameterFilePath);
			} else {
				// Returns null when the bundled script cannot be found or read, and that null is
				// later passed to setAuditPolicies.
				this.sqlContent = getScriptFromJar();
			}
		}
	}

	@Override
	public void execute() {
		// The connection is created on first execute and bound to the connect user, which is the
		// same user passed to DatabaseAudit.
		if (null == this.connection) {
			this.connection = JdbcConnectionFactory.getInstance(this.jdbcDriver, this.database);
			this.connection.setConnectUser(this.sqlUser);
		}
		// A new DatabaseAudit is built on each execute, over the current connection.
		this.dbAudit = new DatabaseAudit(this.connection, this.sqlUser);
		LogFactory.writeLogEntry(this.getClass(), "Audit Configuration action:  " + this.action);
		if (this.action.equals(IS_AUDITING_ENABLED)) {
			this.resultFileWriter.append(Boolean.toString(this.dbAudit.isAuditingOn()));
		} else if (this.action.equals(ENABLE_AUDITING)) {
			// The boolean returned by setAuditStateOn is written as "true" or "false".
			this.resultFileWriter.append(Boolean.toString(this.dbAudit.setAuditStateOn(this.connection, this.sqlUser)));
		} else if (this.action.equals(DISABLE_AUDITING)) {
			this.resultFileWriter.append(Boolean.toString(this.dbAudit.setAuditStateOff(this.connection, this.sqlUser)));
		} else if (this.action.equals(SET_AUDIT_POLICIES)) {
			this.dbAudit.setAuditPolicies(this.connection, this.getAuditSQL());
		} else {
			LogFactory.writeLogEntry(this.getClass(), "Unknown Audit Configuration action:  " + this.action);
		}
	}

	private String getAuditSQL() {
		return this.sqlContent;
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
		this.resultFileWriter = writer;
	}

	/**
	 * Joins the lines with a newline after each one, so "a" and "b" become "a\nb\n" and an empty
	 * file yields an empty string. FileReader decodes with the platform default charset, whereas
	 * the bundled script is read as UTF-8.
	 */
	protected String readFromFileToString(String path) {
		String result = "";
		StringBuilder contentBuilder = new StringBuilder();

		try {
			String sCurrentLine;
			BufferedReader br = new BufferedReader(new FileReader(path));
			while ((sCurrentLine = br.readLine()) != null) {
				contentBuilder.append(sCurrentLine).append("\n");
			}
			br.close();
			result = contentBuilder.toString();

		} catch (IOException e) {
			throw new HdbException(e);
		}

		return result;
	}

	private String getScriptFromJar() {

		// HDB SQL file that will be imported to store the S/4HANA audit policies
		String script = "/com/sap/hdb/sl/lib/utils/scripts/create_S4_audit_policies.sql";

		String scriptContent = null;

		try {

			// The leading slash makes the path absolute from the classpath root. A missing
			// resource gives a null stream, so the method returns null without any message.
			InputStream in = getClass().getResourceAsStream(script);
			if (in != null) {

				StringBuilder cb = new StringBuilder();
				String s;

				BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				while ((s = br.readLine()) != null) {
					cb.append(s).append("\n");
				}

				in.close();
				scriptContent = cb.toString();
			}

		} catch (Exception e) {
			// scriptContent is assigned only after the whole stream has been read, so a failure
			// part-way through also returns null.
			System.out.println(script + " not found. Returning null.");
			e.printStackTrace();
		}
		return scriptContent;
	}
}
