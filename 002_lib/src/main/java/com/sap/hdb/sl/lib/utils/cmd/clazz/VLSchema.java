/*
 * Creates or drops a database schema for the SQL user and reports the outcome through a
 * ResultFileWriter. setArguments builds the database, JDBC driver and both users from the
 * parameter map, and setResultFileWriter supplies the writer that execute appends to. execute then
 * opens the connection, reads the comma-separated add-options, and picks a schema name before it
 * checks existence and runs the CREATE or DROP statement. The writer receives "false", then
 * "SCHEMA_EXIST" when the schema to create already exists, or "true" otherwise.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;

import java.util.List;
import java.util.Locale;

public class VLSchema
implements CmdClazz
{
	private ResultFileWriter            writer;
	
	private Database					database         = null;
	private DatabaseSystemUser          systemUser       = null;
	private DatabaseSqlUser             databaseUser     = null;
	private JdbcDriver                  jdbcDriver       = null;
	private JdbcConnection              connection       = null;

	private String						addOptions       = null;
	private String						action           = null;
	private String		 				schemaName       = null;
	
	protected VLSchema()
	{
	}

	public void setArguments(CmdClazzParameterMap parameters)
	{
		database                                                         = InstanceFactory.getDatabaseInstance(parameters);
		this.jdbcDriver                                                  = new JdbcDriver(parameters);
		this.databaseUser                                                = DatabaseSqlUserFactory.getUser(parameters);
		this.systemUser                                                  = DatabaseSystemUserFactory.getUser(parameters);
		
		if(parameters.containsKey(CmdClazzParameterName.ADD_OPTIONS))	addOptions = parameters.get(CmdClazzParameterName.ADD_OPTIONS).getValue();
	}

	/**
	 * The connection is created once and reused on later calls.
	 */
	public void execute()
	{
		if (null == connection)
		{
			this.connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		}
		// Resets to the system user on each run, because dropSchema may have switched the
		// connection to the SQL user.
		this.connection.setConnectUser(this.systemUser);

		if (null != addOptions)	readOptions(addOptions);

		// A name is derived only for CREATE; a DROP without schemaName= ends with "false".
		if ((null == this.schemaName) && "CREATE".equalsIgnoreCase(this.action))
		{
			findSchemaName();
		}
		if (null == this.schemaName)
		{
			this.writer.append("false");
			return;
		} 
		else if ("CREATE".equalsIgnoreCase(this.action))  
		{
			if (schemaExist()) 
			{
				LogFactory.writeLogEntry(this.getClass(), "Schemas " + this.schemaName +" exist on the database! Stop execution.");

				this.writer.append("false");
				this.writer.append("SCHEMA_EXIST");
				return;
			}
			createSchema();
		} 
		else if ("DROP".equalsIgnoreCase(this.action)) 
		{
			// A missing schema is only logged, so the result is still "true".
			if (schemaExist())	dropSchema();
			else LogFactory.writeLogEntry(this.getClass(), "Schemas " + this.schemaName +" does not exist on the database! Nothing to DROP.");
		}
		this.writer.append("true");
	}

	// Picks <SAPSID>VL, or <SAPSID>VLX if the former already exists; none if both exist.
	private void findSchemaName()
	{
		String vl  = this.databaseUser.getName().get() + "VL";
		boolean vlExist = false;
		String vlx = this.databaseUser.getName().get() + "VLX";;
		boolean vlxExist = false;

		String sql = "SELECT SCHEMA_NAME FROM SCHEMAS WHERE SCHEMA_NAME like '<SAPSID>VL%'";
		// Single quotes are doubled so the user name stays inside the string literal. For user ABC
		// the pattern becomes 'ABCVL%'.
		sql = sql.replace("<SAPSID>", this.databaseUser.getName().get().replace("'", "''"));

		List<String> result = this.connection.executeSQLCommand(sql);
		// The LIKE pattern also returns names such as ABCVL1, so only exact, case-insensitive
		// matches count. If ABCVL exists but ABCVLX does not, ABCVLX is chosen.
		for (String schema: result) {
			if (schema.equalsIgnoreCase(vl)) {
				vlExist = true;
			} else if (schema.equalsIgnoreCase(vlx)) {
				vlxExist = true;
			}
		}

		if (vlExist && vlxExist) 
		{
			LogFactory.writeLogEntry(this.getClass(), "Both Schemas " + vl + " and " + vlx + " exist on the database! Stop execution.");
		}
		else if (!vlExist)
		{
			schemaName = vl;
		}
		else if (!vlxExist)
		{
			schemaName = vlx;
		}
	}

	private void createSchema()
	{
		String sql = "CREATE SCHEMA <SCHEMA_NAME> OWNED BY <SAPSID>";
		sql = sql.replace("<SCHEMA_NAME>", quoteIdentifier(this.schemaName));
		sql = sql.replace("<SAPSID>", quoteIdentifier(this.databaseUser.getName().get()));
		this.connection.executeSQLCommandNoReslt(sql);
	}

	private static String quoteIdentifier(String name)
	{
		// Upper-cases the name and doubles embedded quotes, so my"s becomes "MY""S". This keeps
		// the name in the same case that schemaExist compares against.
		return "\"" + name.toUpperCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
	}

	private void dropSchema()
	{
		// Without a password the drop runs as the system user.
		if (null != this.databaseUser.getPassword())	this.connection.setConnectUser(this.databaseUser);

		// CASCADE also drops the objects inside the schema.
		String sql = "DROP SCHEMA <SCHEMA_NAME> CASCADE";
		sql = sql.replace("<SCHEMA_NAME>", quoteIdentifier(schemaName));
		this.connection.executeSQLCommandNoReslt(sql);
	}

	private boolean schemaExist()
	{
		// Compares the upper-cased name, which matches the form quoteIdentifier creates.
		String sql = "SELECT SCHEMA_NAME FROM SCHEMAS WHERE SCHEMA_NAME = '" + this.schemaName.toUpperCase(Locale.ROOT).replace("'", "''") + "'";

		List<String> result = this.connection.executeSQLCommand(sql);
		if (result.isEmpty()) 
		{
			return false;
		}		
		LogFactory.writeLogEntry(this.getClass(), "VL Schema exists: " + result.get(0));
		return true;
	}
	private void readOptions(String params)
	{
		// Options look like "action=CREATE, schemaName=ABC", so values cannot contain commas.
		// Unknown parts are only logged, and a repeated key keeps its last value.
		String[] splits = params.split(",");
		for (String part : splits) 
		{
			part = part.trim();
			if (part.startsWith("action="))			this.action = part.substring(part.indexOf("=")+1);

			if (part.startsWith("schemaName="))		this.schemaName = part.substring(part.indexOf("=")+1);

			LogFactory.writeLogEntry(this.getClass(), "Received option: " + part);
		}
	}
	public void setResultFileWriter(ResultFileWriter writer)
	{
		this.writer = writer;
	}
}
