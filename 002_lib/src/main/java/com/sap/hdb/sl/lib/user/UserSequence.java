package com.sap.hdb.sl.lib.user;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameter;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterNameIF;

import java.util.List;

/**
 * Sequence in a database user's own schema, exposed as a command line parameter whose value is the
 * sequence name.
 */
public class UserSequence implements CmdClazzParameter {

	public enum Sequence {
		DDLOG_SEQ,
		;
	}

	/**
	 * How this sequence is named on the command line.
	 * See {@link CmdClazzParameterNameIF}
	 */
	private CmdClazzParameterNameIF clazzParameterName = null;

	private Sequence sequence = null;
	
	public UserSequence() {
		// DDLOG_SEQ is the only constant, so both constructors currently yield the same sequence.
		this.sequence = Sequence.DDLOG_SEQ;
	}
	
	/**
	 * Create an UserSequence-Object.<br>
	 * Provide the sequence name that is used.<br>
	 * 
	 * @param sequence The sequence name
	 */
	public UserSequence(Sequence sequence) {
		this.sequence = sequence;
	}
	
	/**
	 * 
	 * Checks if the sequence already exists.<br>
	 * 
	 * @param sqlUser The database sql user
	 * @param connection The connection, it is connected with the sqlUser
	 * @return true - if the sequnce exists<br><br>
	 * 		   false - otherwise
	 */
	public boolean exists(JdbcConnection connection, DatabaseSqlUser sqlUser){
		boolean exists = false;
		String sequenceString = this.sequence.toString();
		// Connecting as the SQL user makes CURRENT_USER that user, so only sequences in its own
		// schema are listed.
		connection.setConnectUser(sqlUser);
		
		List<String> result = connection.executeSQLCommand("SELECT SEQUENCE_NAME FROM SEQUENCES WHERE SCHEMA_NAME = CURRENT_USER");
		for( String resultString : result ){
			// Compared case-insensitively against the constant name. An empty result simply leaves
			// exists false.
			if( sequenceString.equalsIgnoreCase(resultString) ){
				exists = true;
				break;
			}
		}
		
		return exists;
	}
	
	/**
	 * Creates the new sequence for this database user.<br>
	 * The sequence has the name DDLOG_SEQ.
	 * 
	 * @param connection The connection
	 * @param sqlUser The database sql user
	 */
	public void createNewSequence(JdbcConnection connection, DatabaseSqlUser sqlUser){		
		connection.setConnectUser(sqlUser);
		// Always creates DDLOG_SEQ, whatever this.sequence is. The range ±2147483640 lies just
		// inside the Java int range (±2147483647), with 500 values cached.
		connection.executeSQLCommandNoReslt("CREATE SEQUENCE DDLOG_SEQ CACHE 500 MINVALUE -2147483640 MAXVALUE 2147483640 INCREMENT BY 1");
	}
	
	/**
	 * Drops the sequence for the correct database user
	 * 
	 * @param sqlUser The database user
	 */
	public void dropSequence(JdbcConnection connection, DatabaseSqlUser sqlUser){
		// exists switches the connection to sqlUser, so the drop runs in that user's schema. When
		// the sequence is absent, nothing is executed.
		if( this.exists(connection, sqlUser) ){
			connection.executeSQLCommand("DROP SEQUENCE "+this.sequence.toString());
		}
	}
	
	public String getValue() {
		return this.sequence.toString();
	}

	public CmdClazzParameterNameIF getCmdClazzParameterName() {
		return this.clazzParameterName;
	}

	public void setCmdClazzParameterName(CmdClazzParameterNameIF name) {
		this.clazzParameterName = name;
	}
}
