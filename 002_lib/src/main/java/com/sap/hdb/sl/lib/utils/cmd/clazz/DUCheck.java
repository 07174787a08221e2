/*
 * Checks whether the delivery units a system requires are installed in the database at a high
 * enough version, and reports those that are missing or older. setArguments must run first: it
 * resolves the database, system user and driver, parses the options and creates needsUpgradeList.
 * execute then opens the connection and builds the required units from the stack XML, or from the
 * component dump file when the stack gives none. It matches each required unit against the
 * installed units and plugins, writes "true" or "false" plus detail lines to the result file
 * writer, and stores the list in resultKeeper under DUS_FOR_UPDATE.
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DUCheck extends BatchExecutionBase {
	private Database database = null;
	
	private DatabaseUser systemUser = null;
	
	private DatabaseSqlUserName sqlUserName = null;
	
	private JdbcDriver jdbcDriver = null;
	
	private JdbcConnection connection = null;
	
	private String stackXml = null;
	
	/**
	 * Collects one pair per required unit that needs action; a null database side means nothing
	 * with that name is installed. It is created in setArguments, so that call must come before
	 * execute.
	 */
	List<DUPair> needsUpgradeList = null;
	
	private ResultFileWriter resultFileWriter = null;
	
	/**
	 * Key under which execute always stores needsUpgradeList in resultKeeper; the list is empty
	 * when nothing needs an upgrade.
	 */
	public static String DUS_FOR_UPDATE = "DUS_FOR_UPDATE";
	
	/**
	 * Path of the component dump file, taken from the HDBDESTCOMP= option; the empty default means
	 * no dump file is read.
	 */
	private String hdbCompDmp = "";
	
	protected DUCheck(){		
	}
	

	@Override
	public void setArguments(CmdClazzParameterMap parameters) {
		
		this.parameters = parameters;
		
		database = InstanceFactory.getDatabaseInstance(parameters);
		systemUser = DatabaseSystemUserFactory.getUser(parameters);
		jdbcDriver = new JdbcDriver(parameters);
		
		if(parameters.containsKey(CmdClazzParameterName.STACK_XML)) {
			stackXml = parameters.get(CmdClazzParameterName.STACK_XML).getValue();
			LogFactory.writeLogEntry(this.getClass(), "Using stack xml " + stackXml);
		}
		
		if(parameters.containsKey(CmdClazzParameterName.DATABASE_SQL_USER_NAME)) {
			sqlUserName = new DatabaseSqlUserName(parameters.get(CmdClazzParameterName.DATABASE_SQL_USER_NAME).getValue());
		}
		
		readHdbCompDmp(parameters);
		
		needsUpgradeList = new ArrayList<>();
		
	}
	
	@Override
	public void execute() {
		
		connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		connection.setConnectUser(systemUser);
		
		List<DUInStack> dUnitsInStack = new ArrayList<>();
		List<DUInStack> dUnitsInHdbCompDmp = new ArrayList<>();
		
		// The dump file is read whenever a path was given, but its units are checked only if the
		// stack XML gives none. Each kept line is split on commas and needs at least four fields,
		// for example "X,1,2,3" becomes DUInStack("X","1","2","3","",""); fields after the fourth
		// are ignored.
		if(hdbCompDmp.length() > 0){
			List<String> comps = readHdbCompDmp();
			for(String comp:comps){
				String parts[] = comp.split(",");
				if(parts.length>=4){					
					DUInStack du = new DUInStack(parts[0], parts[1], parts[2], parts[3], "", "");
					dUnitsInHdbCompDmp.add(du);
				}
			}
		}
		
		// Parse and read failures are logged with the file name and rethrown as HdbException, so
		// no check runs on a broken stack file.
		if(null != stackXml)
		try {			
			StackXmlReader reader = new StackXmlReader(stackXml);
			dUnitsInStack = reader.findDUs();
			LogFactory.writeLogEntry(this.getClass(), "Found delivery units in stack:");
			for(DUInStack du:dUnitsInStack){
				LogFactory.writeLogEntry(this.getClass(), du.print());
			}
			
		} catch (ParserConfigurationException e) {
			LogFactory.writeLogEntry(this.getClass(), "Error during parsing of stack.xml " + stackXml + " message: " + e.getMessage());
			throw new HdbException(e);
		} catch (SAXException e) {
			LogFactory.writeLogEntry(this.getClass(), "Error during parsing of stack.xml " + stackXml + " message: " + e.getMessage());
			throw new HdbException(e);
		} catch (IOException e) {
			LogFactory.writeLogEntry(this.getClass(), "Error during reading of stack.xml " + stackXml + " message: " + e.getMessage());
			throw new HdbException(e);
		}
		
		if(dUnitsInStack.size() > 0) {
			List<DU> dUnitsInDb = DUReaderDB.listDUs(connection);
			List<DU> pluginsInDb = DUReaderDB.listPlugins(connection);
			
			// Plugins are appended to the same list, so a required name can be satisfied by either
			// an installed delivery unit or an installed plugin.
			dUnitsInDb.addAll(pluginsInDb);
			for(DUInStack duInStack:dUnitsInStack){
				checkOnDB(duInStack, dUnitsInDb);
			}
		}else{
			if(dUnitsInHdbCompDmp.size() > 0) {
				List<DU> dUnitsInDb = DUReaderDB.listDUs(connection);
				List<DU> pluginsInDb = DUReaderDB.listPlugins(connection);
				
				dUnitsInDb.addAll(pluginsInDb);
				
				for(DUInStack dUnitsInDmp:dUnitsInHdbCompDmp){
					checkOnDB(dUnitsInDmp, dUnitsInDb);
				}
			}
		}
		
		// On the failure path, "false" comes first, followed by one line per pair; the success
		// path writes only "true".
		if(needsUpgradeList.size() > 0){
			
			if(null != resultFileWriter){
				resultFileWriter.append("false");
				for(DUPair pair:needsUpgradeList){
					// No installed unit or plugin matched this name; a unit equal to DU.HANA_UMML
					// also gets a pointer to a note.
					if(null == pair.getDuOnDB()){
						String note2928582 ="";
						if(pair.getDuInStack().getDELIVERY_UNIT().equalsIgnoreCase(DU.HANA_UMML)){
							note2928582 = "Please check SAP note 2928582"; 
						}
						resultFileWriter.append(pair.getDuInStack().getType() + " " + pair.getDuInStack().getDELIVERY_UNIT() 
								+ " with version " + pair.getDuInStack().printVersion() + " is not installed on the database! " + note2928582);
					}else{
						resultFileWriter.append(pair.getDuInStack().getType() + " " + pair.getDuInStack().getDELIVERY_UNIT() 
								+ " has version on the db: " + pair.getDuOnDB().printVersion() 
								+ " and has to be upgraded to version " + pair.getDuInStack().printVersion() );
					}					
				}
			}			
			if(null != resultKeeper){
				resultKeeper.addObjectResult(DUS_FOR_UPDATE, needsUpgradeList);
			}
		}else{
			if(null != resultFileWriter){
				resultFileWriter.append("true");
			}
			if(null != resultKeeper){
				resultKeeper.addObjectResult(DUS_FOR_UPDATE, needsUpgradeList);
			}
		}
	}
	
	/**
	 * The first installed entry with the same name decides the outcome. If its version is at least
	 * the required one, it grants the role through grantHANA_UMMLRole with sqlUserName, which
	 * stays null when no SQL user name was passed. If the version is lower, it records the pair
	 * with both sides. If no name matches, it records the pair with a null database side.
	 */
	private boolean checkOnDB(DUInStack duInStack, List<DU> dUnitsInDb){
		DUPair pair;
		for(DU duInDb:dUnitsInDb){
			if(duInStack.sameName(duInDb)){
				if(duInDb.getDuVersion().isVersionBiggerOrEqual(duInStack.getDuVersion())){
					duInDb.grantHANA_UMMLRole(connection, sqlUserName);
					return true;
				}else{
					pair = new DUPair(duInDb, duInStack);
					needsUpgradeList.add(pair);
					return false;
				}
			}
		}
		pair = new DUPair(null, duInStack);
		needsUpgradeList.add(pair);
		return false;
	}
	
	/**
	 * Splits ADD_OPTIONS on commas, so the path itself cannot contain a comma. Only options
	 * starting with HDBDESTCOMP= are used, and the last non-empty value wins. For example,
	 * "HDBDESTCOMP=/tmp/c.dmp,FOO=1" sets hdbCompDmp to "/tmp/c.dmp" and logs "Unknown option
	 * FOO=1". A missing parameter splits into one empty option, which is logged as unknown.
	 */
	public void readHdbCompDmp(CmdClazzParameterMap parameters){
		String hdbCompDmpParam = "";
		if(parameters.containsKey(CmdClazzParameterName.ADD_OPTIONS)) {
			hdbCompDmpParam = parameters.get(CmdClazzParameterName.ADD_OPTIONS).getValue();
		}
		
		LogFactory.writeLogEntry(this.getClass(), "Received hdbCompDmp parameteres: " + hdbCompDmpParam);
		hdbCompDmpParam = hdbCompDmpParam.trim();
		String[] parts = hdbCompDmpParam.split(",");
		for(String option:parts){
			if(option.startsWith("HDBDESTCOMP=")){
				// Takes everything after the first "="; an empty value leaves any earlier path in
				// place.
				String found = option.substring(option.indexOf("=")+1);
				if(!found.isEmpty()){
					hdbCompDmp = found;
				}
			}else{
				LogFactory.writeLogEntry(this.getClass(), "Unknown option " + option);
			}
		}
		
	}
	
	/**
	 * Returns the component lines of the dump file. A path that does not exist or is not a regular
	 * file gives an empty list, so execute then checks nothing from the dump. I/O failures are
	 * rethrown as HdbException carrying only the message.
	 */
	private List<String> readHdbCompDmp(){
		List<String> comps = new ArrayList<>();
		File hdbCompDmpFile = new File(hdbCompDmp);
		if(!hdbCompDmpFile.exists() || ! hdbCompDmpFile.isFile()){
			LogFactory.writeLogEntry(this.getClass(), "No HDBDESTCOMP.DMP file found. Nothing to do.");
			return comps;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(hdbCompDmpFile));
			String l;
			while ((l = reader.readLine()) != null) {
				if(!isCompLine(l)) {
					continue;
				}
				comps.add(l);
			}
		} catch (FileNotFoundException e) {
			throw new HdbException(e.getMessage());
		} catch (IOException e) {
			throw new HdbException(e.getMessage());
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				throw new HdbException(ex.getMessage());
			}
		}
		try {
			reader.close();
		} catch (IOException e) {
			throw new HdbException(e.getMessage());
		}
		return comps;
	}

	/**
	 * A line counts as a component line only if it has a comma and no "#" anywhere. Header and
	 * comment lines such as "#name,version,splevel,patchlevel" are therefore skipped, as are blank
	 * lines.
	 */
	private boolean isCompLine(final String line) {
		line.trim();
		if(!line.contains("#")&& line.indexOf(",")>=0) {
			return true;
		}
		return false;
	}

	@Override
	public void setResultFileWriter(ResultFileWriter writer) {
			this.resultFileWriter = writer;
		
	}
}
