/*
 * Reads the deliverable units listed in a stack XML file and answers one of two questions, chosen
 * by the stack-check action parameter. GET_HANA_COMPONENTS writes every unit name.
 * CHECK_HANA_COMPONENT finds one named unit and compares its version with the units and plugins
 * installed in the database. Database, user and driver are built only for the check action, and a
 * connection is opened only once the named unit is found in the stack file. Every path that
 * completes writes "true" or "false" as its first result line, followed by a message or the
 * component list.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.du.DU;
import com.sap.hdb.sl.lib.du.DUInStack;
import com.sap.hdb.sl.lib.du.DUPair;
import com.sap.hdb.sl.lib.du.DUReaderDB;
import com.sap.hdb.sl.lib.du.StackXmlReader;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseUser;
import com.sap.hdb.sl.lib.user.name.DatabaseSqlUserName;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This class checks if given stack file contains a specific HANA software component and if this software component is already installed in DB.
 *
 */

public class StackCheck extends BatchExecutionBase {
	
	/**
	 * Compared with the action parameter through name(), as an exact, case-sensitive string match.
	 */
	private enum actions {
		GET_HANA_COMPONENTS, CHECK_HANA_COMPONENT;
	}
	
	private Database database = null;
	private DatabaseUser systemUser = null;
	private DatabaseSqlUserName sqlUserName = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private String stackXml = null;	
	List<DUPair> needsUpgradeList = null;
	private ResultFileWriter resultFileWriter = null;
	private String componentName;
	private String StackCheckAction;

	protected StackCheck() {
		super();
	}

	public void setArguments(CmdClazzParameterMap parameters) {
		this.parameters = parameters;
		// Both values are read for every action, so the map must hold STACK_XML and
		// STACK_CHECK_ACTION entries.
		stackXml = this.parameters.get(CmdClazzParameterName.STACK_XML).getValue();
		StackCheckAction = this.parameters.get(CmdClazzParameterName.STACK_CHECK_ACTION).getValue();
		// Only the check action needs the component name and database access; for any other action
		// these fields stay null.
		if (StackCheckAction.equals(actions.CHECK_HANA_COMPONENT.name())) {
			componentName = this.parameters.get(CmdClazzParameterName.COMPONENT_NAME).getValue();
			database = InstanceFactory.getDatabaseInstance(parameters);
			systemUser = DatabaseSystemUserFactory.getUser(parameters);
			jdbcDriver = new JdbcDriver(parameters);
		
			// The SQL user name is optional and stays null when the map has no entry for it.
			if (this.parameters.containsKey(CmdClazzParameterName.DATABASE_SQL_USER_NAME)) {
				sqlUserName = new DatabaseSqlUserName(this.parameters.get(CmdClazzParameterName.DATABASE_SQL_USER_NAME).getValue());
			}
		}
	}

	public void execute() {
		List<DUInStack> dUnitsInStack = null;
			
			if (null != stackXml) {
				LogFactory.writeLogEntry(getClass(),"Using stack xml " + stackXml);
				// Each parser or I/O failure is logged with the file name and rethrown wrapped in
				// HdbException, so no result line is written in that case.
				try {
					StackXmlReader reader = new StackXmlReader(stackXml);
					dUnitsInStack = reader.findDUs();
				} catch (ParserConfigurationException e) {
					LogFactory.writeLogEntry(getClass(),"Error during parsing of stack.xml " + stackXml + " message: " + e.getMessage());
					throw new HdbException(e);
				} catch (SAXException e) {
					LogFactory.writeLogEntry(getClass(),"Error during parsings of stack.xml " + stackXml + " message: " + e.getMessage());
					throw new HdbException(e);
				} catch (IOException e) {
					LogFactory.writeLogEntry(getClass(),"Error during reading of stack.xml " + stackXml + " message: " + e.getMessage());
					throw new HdbException(e);
				}
			}
			
			
			// This test runs before the action is looked at, so an empty stack list gives "false"
			// and this message even when the action is invalid.
			if (dUnitsInStack.size() == 0) {
				//No HANA software component found in stack file.
				resultFileWriter.append("false");
				resultFileWriter.append("No HANA Software components found in stack file.");
				LogFactory.writeLogEntry(getClass(),"No HANA Software components found in in stack file.");
				return;
			}
			// Each name is prefixed with a comma and the first character is dropped afterwards:
			// for units A and B the string grows to ",A,B" and becomes "A,B". The list is
			// non-empty here, so there is always a leading comma to remove.
			String components = "";
			for(DUInStack du : dUnitsInStack) {
				components = components + "," + du.getDELIVERY_UNIT();
			}
			components = components.substring(1);
			LogFactory.writeLogEntry(getClass(),"HANA Software components found in stack file.: " + components + ".");
			
		if (StackCheckAction.equals(actions.GET_HANA_COMPONENTS.name())) {
			resultFileWriter.append("true");
			resultFileWriter.append(components);
		} else if (StackCheckAction.equals(actions.CHECK_HANA_COMPONENT.name())) {
			DUInStack dUnitInStack = null;
			
			// Matching ignores case, and the loop does not stop at a hit, so if the stack holds
			// duplicate names the last match is used.
			for(DUInStack du : dUnitsInStack) {
				if(du.getDELIVERY_UNIT().equalsIgnoreCase(componentName)) {
					dUnitInStack = du;
				}
			}
			if(dUnitInStack == null) {
				//HANA Software component not found in stack file.
				resultFileWriter.append("false");
				resultFileWriter.append("HANA Software component " + componentName + " not found in stack file.");
				LogFactory.writeLogEntry(getClass(),"HANA Software component " + componentName + " not found in stack file.");
				return;
			}
						
			//HANA Software component found in stack file.
			resultFileWriter.append("true");
			LogFactory.writeLogEntry(getClass(),dUnitInStack.print());	
						
			// A false result means the unit is missing from the database or older there, and is
			// written as a second "true", meaning an install is needed; a found unit therefore
			// produces three result lines.
			if (checkStackComponentInDB(dUnitInStack) == false) {
				//component missing or older exists in DB
				resultFileWriter.append("true");
				resultFileWriter.append(componentName + ": Missing or older software component found in DB.");
				LogFactory.writeLogEntry(getClass(), componentName + ": Missing or older component found in DB.");
			} else {
					//same or newer component exists in DB.
					resultFileWriter.append("false");
					resultFileWriter.append(componentName + ": Software component already installed.");
					LogFactory.writeLogEntry(getClass(),componentName + ": Software component already installed.");
			}	
		} else {
			//Incorrect stack.xml option.
			resultFileWriter.append("false");
			resultFileWriter.append("Incorrect stack.xml option.");
			LogFactory.writeLogEntry(getClass(), StackCheckAction + ": Incorrect stack.xml option.");
		}
		
	}
	
	/**
	 * Opens a new connection on each call and appends the plugin list to the unit list, so units
	 * and plugins are matched by name in one pass.
	 */
	private boolean checkStackComponentInDB(DUInStack dUnitInStack) {		
		List<DU> dUnitsInDb;
		List<DU> pluginsInDb;
		
		connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		connection.setConnectUser(systemUser);
		
		dUnitsInDb = DUReaderDB.listDUs(connection);
		pluginsInDb = DUReaderDB.listPlugins(connection);
		dUnitsInDb.addAll(pluginsInDb);
		
		return(checkOnDB(dUnitInStack, dUnitsInDb));
	}
	
	/**
	 * Only the first installed entry with the same name decides. For example, stack version 2
	 * against installed version 3 returns true, and against installed version 1 returns false. No
	 * name match at all also returns false.
	 */
	private boolean checkOnDB(DUInStack duInStack, List<DU> dUnitsInDb) {
		for (DU duInDb : dUnitsInDb) {
			if (duInStack.sameName(duInDb)) {
				if (duInDb.getDuVersion().isVersionBiggerOrEqual(duInStack.getDuVersion())) {
					// same or newer version already installed
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}	
	
	public void setResultFileWriter(ResultFileWriter resultFileWriter) {
        this.resultFileWriter = resultFileWriter;
    }

}
