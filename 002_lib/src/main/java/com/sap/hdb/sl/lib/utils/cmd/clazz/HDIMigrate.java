/*
 * Copies the contents of HDI containers from a source database run to a target database run, using
 * files and a database table to carry the data between the two runs. On the source run (the
 * default) it reads the container group name and container list from an HTA table and dumps the
 * CTS_AMHC_MAP and CTS_AMHC_REF tables into CSV files. It then copies each container's deployed
 * files into SUM_HDI_DEPLOYED and appends every successfully read container to the info file. On
 * the target run (option TARGET) it loads those files back, creates containers in reference order,
 * writes the stored files into each one, grants privileges and runs MAKE. setArguments must run
 * before execute, and setResultFileWriter must supply a writer, because execute appends to it. The
 * three maps are filled once per run and shared by the helper methods, while the connection's
 * connect user is switched between the SQL user and the system user.
 */
package com.sap.hdb.sl.lib.utils.cmd.clazz;

import com.sap.hdb.sl.lib.abap.BasisUtils;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.connection.sql.JdbcConnectionFactory;
import com.sap.hdb.sl.lib.connection.sql.JdbcDriver;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.hdi.HDIConstants;
import com.sap.hdb.sl.lib.hdi.HDIHelper;
import com.sap.hdb.sl.lib.instance.Database;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.mem.HdbsllibMem;
import com.sap.hdb.sl.lib.user.DatabaseSqlUser;
import com.sap.hdb.sl.lib.user.DatabaseSqlUserFactory;
import com.sap.hdb.sl.lib.user.DatabaseSystemUser;
import com.sap.hdb.sl.lib.user.DatabaseSystemUserFactory;
import com.sap.hdb.sl.lib.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Batch command whose fields hold the connection, the users and the three exchange files;
 * everything is prepared by setArguments and consumed by execute.
 */
public class HDIMigrate extends BatchExecutionBase
{
	/**
	 * Receives "true" after either branch of execute finishes; before an HdbException is thrown
	 * for failed containers, "false" is appended first.
	 */
	private ResultFileWriter resultFileWriter;

	private Database database = null;
	private DatabaseSqlUser databaseUser = null;
	private JdbcDriver jdbcDriver = null;
	private JdbcConnection connection = null;
	private DatabaseSystemUser systemUser = null;

	/**
	 * On the source run its first line is HDI_CONTAINER_GROUP=<group>, followed by one physical
	 * container name per line; the target run reads the group and the container list back from it
	 * through HDIHelper.
	 */
	File containerInfoFile = null;
	/**
	 * CSV copy of CTS_AMHC_REF with a ### header line; it is written on the source run and parsed
	 * on the target run.
	 */
	File containerRefFile = null;
	File containerLogicalPhysicalFile = null;

	/**
	 * Shared by createReader/createWriter and the fill methods; only one file is open through each
	 * field at a time, and each fill method closes it when done.
	 */
	protected BufferedReader reader = null;
	protected PrintWriter writer = null;

	/**
	 * Stays true unless findOptions sees the TARGET option, and execute branches on it.
	 */
	boolean source = true;
	
	/**
	 * One row of CTS_AMHC_REF; REF_TYPE "C" marks a reference to another container, which must
	 * exist before the referencing container is deployed (see hasNotCreatedRefs), while the
	 * SAP_ABAP reference name leads to a schema grant instead.
	 */
	class CTS_AMHC_REF_Entry 
	{
		String LOGICAL_CONTAINER_NAME;
		String REF_LOGICAL_CONTAINER_NAME;
		String REF_TYPE;

		public CTS_AMHC_REF_Entry(String LOGICAL_CONTAINER_NAME,String REF_LOGICAL_CONTAINER_NAME, String REF_TYPE)
		{
			this.LOGICAL_CONTAINER_NAME	= LOGICAL_CONTAINER_NAME;
			this.REF_LOGICAL_CONTAINER_NAME	= REF_LOGICAL_CONTAINER_NAME;
			this.REF_TYPE  = REF_TYPE;
		}

		public String getLOGICAL_CONTAINER_NAME()
		{
			return LOGICAL_CONTAINER_NAME;
		}

		public void setLOGICAL_CONTAINER_NAME(String LOGICAL_CONTAINER_NAME)
		{
			this.LOGICAL_CONTAINER_NAME	= LOGICAL_CONTAINER_NAME;
		}

		public String getREF_LOGICAL_CONTAINER_NAME()
		{
			return REF_LOGICAL_CONTAINER_NAME;
		}

		public void setREF_LOGICAL_CONTAINER_NAME(String REF_LOGICAL_CONTAINER_NAME)
		{
			this.REF_LOGICAL_CONTAINER_NAME	= REF_LOGICAL_CONTAINER_NAME;
		}

		public String getREF_TYPE()
		{
			return REF_TYPE;
		}

		public void setREF_TYPE(String REF_TYPE)
		{
			this.REF_TYPE = REF_TYPE;
		}
	}
	
	/**
	 * Logical to physical name and the inverse map, filled together from the same rows; a
	 * duplicate key overwrites the earlier entry, so the last row read wins.
	 */
	Map<String, String> logicalPhysicalContainers = new HashMap<String, String>();
	Map<String, String> physicalLogicalContainers = new HashMap<String, String>();
	/**
	 * All reference rows of a logical container, in the order the rows were read; a container
	 * without rows has no key, which callers treat as having no references.
	 */
	Map<String, List<CTS_AMHC_REF_Entry>> logicalContainersRefs = new HashMap<String, List<CTS_AMHC_REF_Entry>>();
	
	protected HDIMigrate() 
	{
		super();
	}

	@Override
	public void setArguments(CmdClazzParameterMap parameters)
	{
		// Builds the connection from the driver and database, then the two users and the file
		// paths; parameters must be stored before findOptions, because findOptions reads
		// this.parameters.
		database = InstanceFactory.getDatabaseInstance(parameters);
		jdbcDriver = new JdbcDriver(parameters);
		connection = JdbcConnectionFactory.getInstance(jdbcDriver, database);
		databaseUser = DatabaseSqlUserFactory.getUser(parameters);
		systemUser = DatabaseSystemUserFactory.getUser(parameters);
		setContainerInfoFile(parameters);
		setContainerRefFile();
		setContainerLogicalPhysicaFile();
		
		this.parameters = parameters;
		
		findOptions();
	}


	@Override
	public void execute()
	{
		// The TARGET option decides the branch; neither branch throws on the "nothing to do" early
		// returns, so "true" is still appended below in those cases.
		if(this.source)
		{
			LogFactory.writeLogEntry(this.getClass(), "Start HDI Migration on SOURCE");
			executeOnSource();
		}
		else
		{
			LogFactory.writeLogEntry(this.getClass(), "Start HDI Migration on TARGET");
			executeOnTarget();
		}

		this.resultFileWriter.append("true");
	}
	
	/**
	 * Runs on the source: checks the basis release, locks, exports the map and reference tables,
	 * and copies every container's deployed files into SUM_HDI_DEPLOYED.
	 */
	private void executeOnSource()
	{
		// The info file is created even when no HDI work follows, so the target run still finds a
		// file to read.
		createContainerInfoFile();
		
		String sap_basis = HDIHelper.checkCVERSBasis(connection, databaseUser);
		
		// A basis release that needs no HDI ends the source run with nothing exported.
		if(HDIHelper.sapBasisNeedsHdi(sap_basis) == false)
		{
			return;
		}
		
		String containerGroupName = HDIHelper.findContainerGroupNameFromHtaTable(connection);
		// Without a container group in the HTA table, nothing is locked or exported and only the
		// empty info file remains.
		if(null != containerGroupName)
		{
			connection.setConnectUser(databaseUser);
	
			executeCmdClazz(CmdClazzName.HDI_LOCK);
			
			// Fill the logical-physical mappings and references tables
			writeContainerGroupName(containerGroupName);

			// The SQL user is set again before reading the HTA table; the physical names it
			// returns are the keys used by every later step.
			connection.setConnectUser(databaseUser);

			List<String> containers = HDIHelper.readContainersFromHTA(connection);

			// The map must be filled before readDeployedOnSourceContainers, because
			// readDeployedOnSource looks up each container's logical name in
			// physicalLogicalContainers.
			fillLogicalPhysicalContainerMapOnSource(connection, containerGroupName, containers);
	
			fillLogicalContainersRefsOnSource(connection, containerGroupName, containers);
		    
		    // Creates SUM_HDI_DEPLOYED if it is missing and always empties it, so rows from an
		    // earlier source run never reach the target.
		    checkTable_SUM_HDI_DEPLOYED();

		    // Fill SUM_HDI_DEPLOYED on source
			List<String> failedContainers = new ArrayList<String>();

			// Collects per-container failures instead of stopping at the first one, so every
			// container gets a chance to be read.
			failedContainers = readDeployedOnSourceContainers(connection, containers, failedContainers);

			// Any failure marks the result "false" and throws one exception naming all failures;
			// for failed containers A and B the message ends in " | A | B".
			if(failedContainers.size() > 0)
			{
				this.resultFileWriter.append("false");
				
				if(failedContainers.size() > 0)
				{
					String message = "Could not read deployed on source for HDI containers: ";
	
					for(String containerName: failedContainers)
					{
						message = message + " | " + containerName;					
					}
	
					LogFactory.writeLogEntry(this.getClass(), message);
	
					throw new HdbException(message);
				}
			}
		}
	}
	
	/**
	 * Overwrites the info file, so every source run starts it fresh with the group line before any
	 * container names are appended.
	 */
	private void  writeContainerGroupName(String containerGroupName)
	{
		try
		{
			PrintWriter pw = new PrintWriter(new FileWriter(this.containerInfoFile, false));

			pw.println("HDI_CONTAINER_GROUP=" + containerGroupName);
			pw.flush();
			pw.close();
		}
		catch (IOException e)
		{
			throw new HdbException("PrintWriter for " + this.containerInfoFile  + " could not be created!");
		}
	}
	
						
	/**
	 * Appends the name of each container whose files were copied; only those names reach the
	 * target, so a failed container is never deployed there. An IOException can only come from
	 * opening the file and aborts the whole loop.
	 */
	private List<String> readDeployedOnSourceContainers(JdbcConnection connection, List<String> containers, List<String> failedContainers)
	{
		try
		{
			PrintWriter pw = new PrintWriter(new FileWriter(this.containerInfoFile, true));

			for (String container : containers)
			{
				try
				{
					long start = System.currentTimeMillis();
					
					readDeployedOnSource(container);

					long finish = System.currentTimeMillis();
					long timeElapsed = finish - start;

					// Slow reads are logged in whole seconds; the cast applies before the
					// division, so 4500 ms gives 4500 / 1000 = 4 seconds.
					if (timeElapsed > 2000)
					{
						LogFactory.writeLogEntry(HDIHelper.class, "Time for readDeployedOnSource for " + container + " container: " + ((int) timeElapsed / 1000) + " seconds");
					}

					pw.println(container);
					pw.flush();
				}
				catch (Exception e)
				{
					LogFactory.writeLogEntry(this.getClass(), "Could not read deployed on source for HDI container: " + container);
					failedContainers.add(container);
				}
			}
			pw.close();

			return failedContainers;
		}
		catch (IOException e)
		{
			throw new HdbException("PrintWriter for " + this.containerInfoFile  + " could not be created!");
		}
	}
	
	
	/**
	 * Used unqualified in the INSERT and SELECT statements, so it resolves in the current schema
	 * of the SQL user; creation and truncation qualify it with that user's name, which is expected
	 * to be the same schema.
	 */
	static String SUM_HDI_DEPLOYED = "SUM_HDI_DEPLOYED";


	/**
	 * Calls the container's READ_DEPLOYED procedure recursively and copies each returned PATH and
	 * CONTENT row into SUM_HDI_DEPLOYED, tagged with the logical and physical names. A physical
	 * name missing from the map gives a null logical name.
	 */
	private void readDeployedOnSource(String physicalContainerName)
	{
	    String         		logicalContainerName    	= physicalLogicalContainers.get(physicalContainerName);
	    // PATH_NUMBER counter; it starts at 0 for each container, and together with the logical
	    // name it forms the table's primary key.
	    int count = 0;

	    connection.setConnectUser(databaseUser);
	    	    
        // The temporary #PARAMETERS table carries recursive=true into READ_DEPLOYED and is dropped
        // after success or after an SQLException.
        String parameters = "CREATE LOCAL TEMPORARY COLUMN TABLE #PARAMETERS LIKE _SYS_DI.TT_PARAMETERS";
        String insertInParameters = "INSERT INTO #PARAMETERS ( KEY, VALUE ) VALUES ('recursive', 'true')";
        String dropParameters = "DROP TABLE #PARAMETERS";

	    try 
	    {
	    	connection.executeSQLCommand(parameters);
	    	connection.executeSQLCommand(insertInParameters);

	    	// The procedure lives in the container's #DI schema; container ABC gives CALL
	    	// "ABC#DI".READ_DEPLOYED(...).
	    	String callProcedure = "CALL "+quoteIdentifier(physicalContainerName + "#DI")+".READ_DEPLOYED(_SYS_DI.T_NO_FILESFOLDERS, #PARAMETERS, ?, ?, ?, ?)";
	    	LogFactory.writeLogEntry(HDIMigrate.class, "Run SQL command: " + callProcedure);
		
	    	CallableStatement cs = connection.getConnection().prepareCall("{"+callProcedure+"}");
	    	cs.registerOutParameter(1, java.sql.Types.NVARCHAR);
			cs.execute();		

		    // Moves past the first result, so the result set read below is the next one, which
		    // must supply the PATH and CONTENT columns.
		    cs.getMoreResults();
	    	// The return code is only logged here; a failure surfaces only if the following result
	    	// set calls throw.
	    	int rc = cs.getInt(1);
	    	LogFactory.writeLogEntry(HDIMigrate.class, "SQL command: " +callProcedure + " end with rc="+rc);		
	  	    
	    	ResultSet resultSet = cs.getResultSet();

	    	String insertStmt = "INSERT INTO "+SUM_HDI_DEPLOYED+" (LOGICAL_CONTAINER_NAME, PATH_NUMBER, PATH, PHYSICAL_CONTAINER_NAME, CONTENT) VALUES (?, ?, ?, ?, ?)";
	      
	    	PreparedStatement prepStmt = connection.getConnection().prepareStatement(insertStmt);
	      
	    	// Sends inserts every 100 rows, and the final executeBatch flushes the rest; 250 rows
	    	// go out as 100, 100 and then 50.
	    	int batchSize = 100;
	    	int batchCount = 0;
	
	    	LogFactory.writeLogEntry(HDIMigrate.class, "Run SQL command: " + insertStmt);

	    	while (resultSet.next())
	    	{
	    		String path = resultSet.getString("PATH");
	    		Blob content = resultSet.getBlob("CONTENT");
	    
	    		prepStmt.setString(1, logicalContainerName);
	    		prepStmt.setInt(2, count++);
	    		prepStmt.setString(3, path);
	    		prepStmt.setString(4, physicalContainerName);
	    		prepStmt.setBlob(5, content);
	    		prepStmt.addBatch();
	        
	    		batchCount++;
	        	if (batchCount % batchSize == 0) 
	        	{
	        		prepStmt.executeBatch();
	          	  	batchCount = 0;
	        	}
	    	}

	    	prepStmt.executeBatch();	
	
	    	prepStmt.close();
	    	cs.close();

	    	connection.executeSQLCommand(dropParameters);
	    } 
	    catch (SQLException e) 
	    {
	    	connection.executeSQLCommand(dropParameters);
	    	// Only SQLException is caught, so the temporary table is dropped before the exception
	    	// is wrapped; the caller then records the container as failed.
	    	throw new HdbException(e);
	    } 
	}
	
	/**
	 * Creates SUM_HDI_DEPLOYED in the SQL user's schema if it is absent, then truncates it in
	 * either case.
	 */
	private void checkTable_SUM_HDI_DEPLOYED()
	{
		connection.setConnectUser(databaseUser);
	
		if(SUM_HDI_DEPLOYED_Exists() == false)
		{
			LogFactory.writeLogEntry(HDIMigrate.class, "Table for "+SUM_HDI_DEPLOYED+" doesn't exist. Will create it.");
			// The key is (LOGICAL_CONTAINER_NAME, PATH_NUMBER), and CONTENT is a BLOB that
			// readDeployedOnSource fills from READ_DEPLOYED.
			String createSql = new StringBuilder()
				.append("CREATE TABLE ").append(this.databaseUser.getName().get()).append(".").append(SUM_HDI_DEPLOYED)
				.append(" ( \"LOGICAL_CONTAINER_NAME\" NVARCHAR(30) DEFAULT '' NOT NULL ,")
				.append(" \"PATH_NUMBER\" INTEGER,")
				.append(" \"PATH\" NVARCHAR(512) CS_STRING,") 
				.append(" \"PHYSICAL_CONTAINER_NAME\" NVARCHAR(256) DEFAULT '' NOT NULL,")
				.append(" \"CONTENT\" BLOB MEMORY THRESHOLD 1000, CONSTRAINT \"HDI_READ_DEPLOYED~0\"")
				.append(" PRIMARY KEY (\"LOGICAL_CONTAINER_NAME\", \"PATH_NUMBER\"))")
				.toString();
			
			this.connection.executeSQLCommandNoReslt(createSql);
		}
		truncateTable(SUM_HDI_DEPLOYED);
	}

	/**
	 * Looks the table up in SYS.TABLES for CURRENT_SCHEMA; the first returned value must be
	 * exactly the string "1".
	 */
	private boolean SUM_HDI_DEPLOYED_Exists()
	{
		this.connection.setConnectUser(this.databaseUser);

		String sql = "select COUNT(*) from SYS.TABLES where TABLE_NAME = '" + SUM_HDI_DEPLOYED + "' and SCHEMA_NAME = CURRENT_SCHEMA";
		List<String> result = this.connection.executeSQLCommand(sql);
		
		return (result.get(0).equals("1")); 
	}

	/**
	 * True only when COUNT(*) returns the string "0"; the target run stops in that case.
	 */
	private boolean SUM_HDI_DEPLOYED_Empty()
	{
		this.connection.setConnectUser(this.databaseUser);

		String sql = "select COUNT(*) from " + SUM_HDI_DEPLOYED;
		List<String> result = this.connection.executeSQLCommand(sql);
		
		return (result.get(0).equals("0")); 
	}
	
	/**
	 * Qualifies the table with the SQL user's name, the same schema that
	 * checkTable_SUM_HDI_DEPLOYED creates it in.
	 */
	private void truncateTable(String tableName)
	{
		String sql = "TRUNCATE TABLE " + this.databaseUser.getName().get() + "." + tableName;
		this.connection.executeSQLCommandNoReslt(sql);
	}
	
	/**
	 * Runs on the target: checks that copied data exists, checks the basis and the group, makes
	 * sure the diserver is active, loads the exported files, and then creates and deploys every
	 * listed container.
	 */
	private void executeOnTarget()
	{
		if(SUM_HDI_DEPLOYED_Exists() == false)
		{
			LogFactory.writeLogEntry(HDIMigrate.class, "Table "+SUM_HDI_DEPLOYED+" does not exist. Nothing to do.");
			return;
		}

		if(SUM_HDI_DEPLOYED_Empty() == true)
		{
			LogFactory.writeLogEntry(HDIMigrate.class, "Table "+SUM_HDI_DEPLOYED+" empty. Nothing to do.");
			return;
		}

		// A fresh result keeper carries the group name into the group command below and holds the
		// results read back after it.
		this.resultKeeper = new BatchExecutionResult();	

		// Here the basis release comes back as an int, unlike the string check on the source side.
		int cvers_basis = BasisUtils.checkCVERSBasisRelease(connection, databaseUser);
		
		String CONTAINER_GROUP_NAME = HDIHelper.getContainerGroupFromContainerInfoFile(this.containerInfoFile);

		// Either a basis release that needs no HDI or an info file without a group line ends the
		// run without error.
		if(HDIHelper.sapBasisNeedsHdi(cvers_basis) == false || null == CONTAINER_GROUP_NAME)
		{
			LogFactory.writeLogEntry(HDIMigrate.class, HDIConstants.SAP_BASIS + "=" + cvers_basis);
			LogFactory.writeLogEntry(HDIMigrate.class, HDIConstants.CONTAINER_GROUP_NAME + "=" + CONTAINER_GROUP_NAME+ " Nothing to do.");
			return;
		}
		
		// Here CONTAINER_GROUP_NAME is found
		
		this.resultKeeper.addResult(HDIConstants.CONTAINER_GROUP_NAME, CONTAINER_GROUP_NAME);

		// After this command, DISERVER_IS_ACTIVE and HDI_ENABLED are read from resultKeeper and
		// logged.
		executeCmdClazz(CmdClazzName.CREATE_HDI_CONTAINER_GROUP_ADD_PRIVILEGES);
		
		String DISERVER_IS_ACTIVE = this.resultKeeper.getResult(HDIConstants.DISERVER_IS_ACTIVE);

		LogFactory.writeLogEntry(HDIMigrate.class, HDIConstants.HDI_ENABLED + "=" + this.resultKeeper.getResult(HDIConstants.HDI_ENABLED));
		LogFactory.writeLogEntry(HDIMigrate.class, HDIConstants.CONTAINER_GROUP_NAME + "=" + this.resultKeeper.getResult(HDIConstants.CONTAINER_GROUP_NAME));
		LogFactory.writeLogEntry(HDIMigrate.class, HDIConstants.DISERVER_IS_ACTIVE + "=" + DISERVER_IS_ACTIVE);
		LogFactory.writeLogEntry(HDIMigrate.class, HDIConstants.SAP_BASIS + "=" + cvers_basis);

		// Only a case-insensitive "true" lets deployment continue; any other value gives "false"
		// and an exception.
		if(DISERVER_IS_ACTIVE.equalsIgnoreCase("true") != true)
		{
			this.resultFileWriter.append("false");

			throw new HdbException("Could not execute HDI Migrate on TARGET. Reason - diserver is not active.");
		}
		
		// These are the names the source run appended after copying their files successfully.
		List<String> containers = HDIHelper.getContainersFromContainerInfoFile(this.containerInfoFile);
		
		// If all is ok up to here, fill the logical-physical mappings and references tables
		List<String> failedContainers = new ArrayList<String>();
		
		this.connection.setConnectUser(this.databaseUser);

		// Both maps must be loaded before the deployment loop, because hasNotCreatedRefs and
		// analyzeContainerRefsExecGrants read them.
		fillLogicalPhysicalContainerMapOnTarget();
		fillLogicalContainersRefsOnTarget();

		failedContainers = repeatCreateDeployContainers(this.connection, CONTAINER_GROUP_NAME, containers, failedContainers);

		// All failures give "false", but the exception and the log name only the first container
		// in the list.
		if(failedContainers.size() > 0)
		{
			this.resultFileWriter.append("false");

			Iterator<String> iterator = failedContainers.iterator();						
			if (iterator.hasNext())
			{
				String containerName = iterator.next();
				LogFactory.writeLogEntry(this.getClass(), "Could not deploy HDI container " + containerName);						
				throw new HdbException("Could not deploy HDI container " + containerName);
			}
		}
	}
	
	/**
	 * Per container, the steps run in fixed order: create (skipped if it exists), grant API
	 * privileges to the SQL user, configure libraries, write files, grant reference roles, then
	 * MAKE. An exception at any step records the container and skips its remaining steps. Example:
	 * A references B with type C, and the list is [A, B]; pass one defers A and deploys B, then
	 * pass two runs [A] (1 < 2) and deploys A.
	 */
	private List<String> repeatCreateDeployContainers(JdbcConnection connection, String CONTAINER_GROUP_NAME, 
                                                      List<String> containers, List<String> failedContainers)
	{
		// Try to deploy every container. 
		// Containers whose referenced containers don't exist yet are deferred
		// and retried as long as each pass deploys at least one container.
		
		List<String> waitingForRefsContainer = new ArrayList<String>();

		for(String containerName: containers)
		{
			if(hasNotCreatedRefs(containerName, CONTAINER_GROUP_NAME))
			{
				waitingForRefsContainer.add(containerName);
				continue;
			}
			try 
			{
				createContainer(connection, CONTAINER_GROUP_NAME, containerName);
				grantContainerPriv2AbapUser(connection, CONTAINER_GROUP_NAME, containerName);
				configLibContainer(connection, CONTAINER_GROUP_NAME, containerName);
				writeContainer(connection, CONTAINER_GROUP_NAME, containerName);
				// A missing logical name adds the container to the failed list without throwing,
				// so MAKE still runs for it.
				analyzeContainerRefsExecGrants(connection, CONTAINER_GROUP_NAME, containerName, failedContainers);
				deployContainer(connection, CONTAINER_GROUP_NAME, containerName);
			}
			catch (Exception e) 
			{
				failedContainers.add(containerName);
			}
		}
		// Recursion ends because a retry happens only when this pass deployed or attempted at
		// least one container, so the list shrinks each round. Example: 5 containers with 2
		// deferred retries those 2; if both are deferred again (2 is not less than 2), it stops,
		// and those 2 are listed in failedContainers.
		if(0 < waitingForRefsContainer.size() && waitingForRefsContainer.size() < containers.size())
		{
			repeatCreateDeployContainers(connection, CONTAINER_GROUP_NAME, waitingForRefsContainer, failedContainers);
		}
		else
		{
			failedContainers.addAll(waitingForRefsContainer);
		}
		return failedContainers;
	}

	/**
	 * True when any type C reference, other than SAP_ABAP, points to a container that does not yet
	 * exist in the group; such a container is deferred to the next pass.
	 */
	private boolean hasNotCreatedRefs(String containerName, String CONTAINER_GROUP_NAME)
	{
		String         		logicalContainerName    	= physicalLogicalContainers.get(containerName);
		// An unmapped container is logged and reported as ready, so it is attempted rather than
		// deferred.
		if(null == logicalContainerName || logicalContainerName.equals("") == true)
		{
			LogFactory.writeLogEntry(this.getClass(), "Could not find LOGICAL_CONTAINER_NAME FROM table CTS_AMHC_MAP for container " + containerName);	
			return false;
		}
		
		List<CTS_AMHC_REF_Entry> refs = logicalContainersRefs.get(logicalContainerName);
		if(null == refs) return false;
		
		for(CTS_AMHC_REF_Entry ref: refs)
		{
			String logical = ref.getREF_LOGICAL_CONTAINER_NAME();
			String type = ref.getREF_TYPE();
			
		    if(logical.equalsIgnoreCase(SAP_ABAP)) continue;
		    
			if(null != type && type.equalsIgnoreCase(REF_TYPE_C))
			{
				// A reference whose logical name is not in the map gives null, and quoteLiteral
				// turns that into the literal 'null', which never matches a container, so the
				// referencing container stays deferred.
				String refContainerName = logicalPhysicalContainers.get(logical);
				if(containerExists(connection, CONTAINER_GROUP_NAME, refContainerName) == false) return true;
			}
		}

		return false;
	}
	
	/**
	 * Compared case-insensitively against REF_LOGICAL_CONTAINER_NAME and REF_TYPE.
	 */
	String SAP_ABAP = "SAP_ABAP";
	String REF_TYPE_C = "C";

	/**
	 * For each reference, SAP_ABAP grants SELECT on the SQL user's schema whatever the type, type
	 * C grants the referenced container's access role, and any other type is ignored.
	 */
	private void analyzeContainerRefsExecGrants(JdbcConnection connection, String CONTAINER_GROUP_NAME, String containerName, List<String> problemContainers)
	{
		String logicalContainerName = physicalLogicalContainers.get(containerName);
		if(null == logicalContainerName || logicalContainerName.equals("") == true) 
		{
			problemContainers.add(containerName);
			LogFactory.writeLogEntry(this.getClass(), "Could not find LOGICAL_CONTAINER_NAME FROM table CTS_AMHC_MAP for container " + containerName);	
			return;
		}
		List<CTS_AMHC_REF_Entry> refs = logicalContainersRefs.get(logicalContainerName);
		if(null == refs) return;
		
		for(CTS_AMHC_REF_Entry ref: refs)
		{
			String logical = ref.getREF_LOGICAL_CONTAINER_NAME();
			String type = ref.getREF_TYPE();
		    if(logical.equalsIgnoreCase(SAP_ABAP)) 
		    {
		    	grantAbapUserPriv2ContainerOwner(connection, CONTAINER_GROUP_NAME, containerName);
		    }
		    else
		    {
				if(null != type && type.equalsIgnoreCase(REF_TYPE_C))
				{
					String refContainerName = logicalPhysicalContainers.get(logical);
					grantContainerPriv2ContainerOwner(connection, CONTAINER_GROUP_NAME, containerName, refContainerName);
				}
		    }
		}
	}
	
	/**
	 * Grants the container_access role of the referenced container to the referencing container's
	 * #OO user through a temporary #ROLES table.
	 */
	private void grantContainerPriv2ContainerOwner(JdbcConnection connection, String CONTAINER_GROUP_NAME, String containerName, String refContainerName)
	{
		String createRoles 	= "CREATE LOCAL TEMPORARY COLUMN TABLE #ROLES LIKE _SYS_DI.TT_SCHEMA_ROLES";
		String insertInRoles = "INSERT INTO #ROLES(ROLE_NAME, PRINCIPAL_SCHEMA_NAME, PRINCIPAL_NAME) VALUES ('container_access', '', '<containerName>#OO')";
		String callProc 	= "CALL <refContainerName>#DI.GRANT_CONTAINER_SCHEMA_ROLES(#ROLES, _SYS_DI.T_NO_PARAMETERS, ?, ?, ?)";
		String dropRoles 	= "DROP TABLE #ROLES";
		
		// Placeholders are replaced with quoted values; container X gives 'X#OO', and reference R
		// gives "R#DI".
		insertInRoles = insertInRoles.replace("'<containerName>#OO'", quoteLiteral(containerName + "#OO"));
		callProc = callProc.replace("<refContainerName>#DI", quoteIdentifier(refContainerName + "#DI"));
		
		try 
		{   
	        connection.executeSQLCommand(createRoles);
	        connection.executeSQLCommand(insertInRoles);

			LogFactory.writeLogEntry(HDIMigrate.class, "Run SQL command: " + callProc);
			LogFactory.writeLogEntry(this.getClass(), "Grant " + refContainerName + ".container_access# Role to " + containerName + "#OO");

			CallableStatement cs = connection.getConnection().prepareCall("{"+callProc+"}");
	        cs.registerOutParameter(1, java.sql.Types.NVARCHAR);
			cs.execute();
	  	    int rc = cs.getInt(1);
	  	    cs.close();
  	        // The temporary table is dropped before the return code is checked, so it is gone on
  	        // every path out of this method.
  	        connection.executeSQLCommand(dropRoles);
  	        if(rc < 0)
  	        {
  	        	LogFactory.writeLogEntry(this.getClass(), "Could not Grant " + refContainerName + ".container_access# Role to " + containerName + "#OO");	
  	        	throw new HdbException("Could not Grant " + refContainerName + ".container_access# Role to " + containerName + "#OO");
  	        }
		}
	    catch (SQLException e) 
		{
  	        connection.executeSQLCommand(dropRoles);
	        throw new HdbException("Could not Grant " + refContainerName + ".container_access# Role to " + containerName + "#OO");
	    }
	
	}
	
	/**
	 * Reads the whole CTS_AMHC_MAP table, fills both maps, and writes a ### header and one
	 * "logical,physical" line per row to ./HdiContainersMap, overwriting any earlier copy.
	 */
	private void fillLogicalPhysicalContainerMapOnSource(JdbcConnection connection, String CONTAINER_GROUP_NAME, List<String> container)
	{
		String select_CTS_AMHC_MAP = "SELECT LOGICAL_CONTAINER_NAME AS LOGICAL, PHYSICAL_CONTAINER_NAME AS PHYSICAL FROM CTS_AMHC_MAP"; 
		Statement stmt = null;
		ResultSet resultSet = null;
		Connection conn = connection.getConnection();
		try 
		{
			stmt = conn.createStatement();
			LogFactory.writeLogEntry(HDIMigrate.class, "Run SQL command: " + select_CTS_AMHC_MAP);
	
			resultSet = stmt.executeQuery(select_CTS_AMHC_MAP);
			
			createWriter(this.containerLogicalPhysicalFile);
			
			writer.println("###LOGICAL_CONTAINER_NAME,PHYSICAL_CONTAINER_NAME###");

			while(resultSet.next())
			{
				String logical = resultSet.getString("LOGICAL");
				String physical	= resultSet.getString("PHYSICAL");
				
				LogFactory.writeLogEntry(this.getClass(), "LOGICAL_CONTAINER_NAME: " + logical + " -> PHYSICAL_CONTAINER_NAME: " + physical);

				logicalPhysicalContainers.put(logical, physical);
				physicalLogicalContainers.put(physical, logical);
				
				writer.println(logical+","+physical);
			}
			writer.flush();
			writer.close(); 
		} 
		catch (SQLException e) 
		{
			String message = "Error during execution of SQL command: " + select_CTS_AMHC_MAP +" " + e.getMessage();
			LogFactory.writeLogEntry(this.getClass(), message);
			throw new HdbException(message, e);
		}
		finally
		{
			IOUtils.closeQuietly(resultSet);
			IOUtils.closeQuietly(stmt);
			// PrintWriter.close has no effect on an already closed writer, so this second close
			// only matters when the query threw before the writer was closed.
			if(null != writer) writer.close();
		}
	}

	/**
	 * Rebuilds both maps from the file written on the source run; createReader throws when the
	 * file is missing, so the target run stops instead of deploying without a map.
	 */
	private void fillLogicalPhysicalContainerMapOnTarget()
	{
		String l = null;
		List<String> lines = new ArrayList<String>();
		
		try 
		{
			createReader(this.containerLogicalPhysicalFile);

			if(null != this.reader)
			{
				while((l = reader.readLine()) != null)
				{
					// Lines are trimmed and blank ones are dropped before parsing.
					l = l.trim();
					if(l.length() > 0)
					{
						lines.add(l);
					}
				}
			}
			else
			{
				LogFactory.writeLogEntry(this.getClass(), "No reader for " + this.containerLogicalPhysicalFile + " file found. Nothing to do.");
			}
			reader.close();
		}
		catch (Exception e) 
		{
			throw new HdbException(e.getMessage());
		}
		
		for(String line: lines)
		{
			if(line.startsWith("###")) continue;
			
			// Splits on commas and uses the first two fields; "L1,P1" maps L1 to P1 and P1 to L1.
			String[] parts = line.split(",");
			String logical = parts[0];
			String physical = parts[1];

			this.logicalPhysicalContainers.put(logical, physical);
			this.physicalLogicalContainers.put(physical, logical);
		}	
	}

	/**
	 * Reads the whole CTS_AMHC_REF table into logicalContainersRefs and mirrors each row to
	 * ./HdiContainerRefs, so the target needs no access to that table.
	 */
	private void fillLogicalContainersRefsOnSource(JdbcConnection connection, String CONTAINER_GROUP_NAME, List<String> containers)
	{
		String select_CTS_AMHC_REF = "SELECT LOGICAL_CONTAINER_NAME AS LOGICAL, REF_LOGICAL_CONTAINER_NAME AS REF_LOGICAL, REF_TYPE AS TYPE FROM CTS_AMHC_REF"; 

		Statement stmt = null;
		ResultSet resultSet = null;
		Connection conn = connection.getConnection();
		
		try 
		{				
 		   	LogFactory.writeLogEntry(HDIMigrate.class, "Run SQL command: " + select_CTS_AMHC_REF);

			stmt = conn.createStatement();

			resultSet = stmt.executeQuery(select_CTS_AMHC_REF);

			createWriter(this.containerRefFile);

			writer.println("###LOGICAL_CONTAINER_NAME,REF_LOGICAL_CONTAINER_NAME,REF_TYPE###");

			while(resultSet.next())
			{
				String logical = resultSet.getString("LOGICAL");
				String refLogical	= resultSet.getString("REF_LOGICAL");
				String type	= resultSet.getString("TYPE");

				// Rows for the same logical container are appended to one list in row order.
				List<CTS_AMHC_REF_Entry> found = logicalContainersRefs.get(logical);
				if(null == found)
				{
					found = new ArrayList<CTS_AMHC_REF_Entry>();
				}
				CTS_AMHC_REF_Entry entry = new CTS_AMHC_REF_Entry(logical, refLogical, type);
				
				found.add(entry);
				logicalContainersRefs.put(logical, found);
				
				// String concatenation writes a null REF_TYPE as the text "null", which on the
				// target never equals "C".
				writer.println(logical+","+refLogical+","+type);
			}
			writer.flush();
			writer.close(); 
		} 
		catch (SQLException e) 
		{
			String message = "Error during execution of SQL command: "+select_CTS_AMHC_REF+" " + e.getMessage();
			LogFactory.writeLogEntry(this.getClass(), message);
			throw new HdbException(message, e);
		}
		finally
		{
			IOUtils.closeQuietly(resultSet);
			IOUtils.closeQuietly(stmt);
			if(null != writer) writer.close();
		}
	}

	/**
	 * Rebuilds logicalContainersRefs from the reference file, skipping the ### header and blank
	 * lines.
	 */
	private void fillLogicalContainersRefsOnTarget()
	{
		String l = null;
		List<String> lines = new ArrayList<String>();
		
		try 
		{
			createReader(this.containerRefFile);

			if(null != this.reader)
			{
				while((l = reader.readLine()) != null)
				{
					l = l.trim();
					if(l.length() > 0)
					{
						lines.add(l);
					}
				}
			}
			else
			{
				LogFactory.writeLogEntry(this.getClass(), "No reader for " + this.containerRefFile + " file found. Nothing to do.");
			}
			reader.close();
		}
		catch (Exception e) 
		{
			throw new HdbException(e.getMessage());
		}
		
		for(String line: lines)
		{
			if(line.startsWith("###")) continue;
			String[] parts = line.split(",");
			String logical 	= parts[0];
			String refLogical = parts[1];
			String type;
			
			// A line with only two fields gets an empty type, so it never counts as a container
			// reference; "A,B" gives type "".
			if(parts.length > 2)
				type = parts[2];
			else
				type = "";
			
			List<CTS_AMHC_REF_Entry> found = logicalContainersRefs.get(logical);
			if(null == found)
			{
				found = new ArrayList<CTS_AMHC_REF_Entry>();
			}
			CTS_AMHC_REF_Entry entry = new CTS_AMHC_REF_Entry(logical, refLogical, type);
			
			found.add(entry);
			logicalContainersRefs.put(logical, found);
		}	
	}

	/**
	 * Calls CONFIGURE_LIBRARIES with the default library table in the container's #DI schema; a
	 * negative return code throws with that code.
	 */
	private void configLibContainer(JdbcConnection connection, String cONTAINER_GROUP_NAME, String containerName)
	{
		String sql 		= "CALL <CONTAINER>#DI.CONFIGURE_LIBRARIES(_SYS_DI.T_DEFAULT_LIBRARIES, _SYS_DI.T_NO_PARAMETERS, ?, ?, ?)";
		
		sql = sql.replace("<CONTAINER>#DI", quoteIdentifier(containerName + "#DI"));
				
		try 
		{   
			LogFactory.writeLogEntry(HDIMigrate.class, "Run SQL command: " + sql);
			
			CallableStatement cs = connection.getConnection().prepareCall("{"+sql+"}");
	        cs.registerOutParameter(1, java.sql.Types.NVARCHAR);
	        cs.execute();
	        int rc = cs.getInt(1);

	        cs.close();
	        // This log line is written before the return code is checked, so it also appears for a
	        // failing call.
	        LogFactory.writeLogEntry(this.getClass(), "Libraries for container " + containerName + " configured");

			if( rc < 0 )
			{
				LogFactory.writeLogEntry(this.getClass(), "Could not configure libraries for HDI container " + containerName);	
				throw new HdbException("Could not configure libraries for HDI container " + containerName + " rc=" + rc);
			}
		}
	    catch (SQLException e) 
		{
	        // Only SQLException is caught, so the HdbException for a negative return code passes
	        // through with its rc text.
	        throw new HdbException("Could not configure libraries for HDI container " + containerName);
	    }
	
	}
	
	/**
	 * Runs MAKE for the container, deploying every file path stored for it in SUM_HDI_DEPLOYED,
	 * with empty undeploy and parameter tables. The three temporary tables are dropped on success,
	 * on a negative return code and on an SQLException.
	 */
	private void deployContainer(JdbcConnection connection, String CONTAINER_GROUP_NAME, String containerName)
	{
		String deployPathsSql = "CREATE LOCAL TEMPORARY COLUMN TABLE #DEPLOY_PATHS LIKE _SYS_DI.TT_FILESFOLDERS";
	
		String undeployPathsSql = "CREATE LOCAL TEMPORARY COLUMN TABLE #UNDEPLOY_PATHS LIKE _SYS_DI.TT_FILESFOLDERS";
	
		//Select only files
		String insertDeployPathsSql = "INSERT INTO #DEPLOY_PATHS (PATH) SELECT PATH from "+HDIMigrate.SUM_HDI_DEPLOYED+" WHERE PHYSICAL_CONTAINER_NAME = '<CONTAINER>' AND RIGHT(PATH, 1) <> '/'";
		// Container X becomes the literal 'X', so a name with a quote, such as it's, becomes
		// 'it''s'.
		insertDeployPathsSql = insertDeployPathsSql.replace("'<CONTAINER>'", quoteLiteral(containerName));
	
		String pathParamSql = "CREATE LOCAL TEMPORARY COLUMN TABLE #PATH_PARAMETERS LIKE _SYS_DI.TT_FILESFOLDERS_PARAMETERS";
	
		String dropDeployPathSql = "DROP TABLE #DEPLOY_PATHS";
	
		String dropUndeployPathSql = "DROP TABLE #UNDEPLOY_PATHS";

		String dropPathParamSql = "DROP TABLE #PATH_PARAMETERS";

		String makeSql = "CALL <CONTAINER>#DI.MAKE(#DEPLOY_PATHS, #UNDEPLOY_PATHS, #PATH_PARAMETERS, _SYS_DI.T_NO_PARAMETERS, ?, ?, ?)";
		makeSql = makeSql.replace("<CONTAINER>#DI", quoteIdentifier(containerName + "#DI"));
		
	    connection.executeSQLCommand(deployPathsSql);
	    connection.executeSQLCommand(undeployPathsSql);
        connection.executeSQLCommand(insertDeployPathsSql);
        connection.executeSQLCommand(pathParamSql);
		
        LogFactory.writeLogEntry(HDIMigrate.class, "Run SQL command: " + makeSql);

        try 
		{   
        	CallableStatement cs = connection.getConnection().prepareCall("{"+makeSql+"}");
	        cs.registerOutParameter(1, java.sql.Types.NVARCHAR);
	        cs.execute();
	        int rc = cs.getInt(1);

	        ResultSet rs = cs.getResultSet();
	        // Each MESSAGE row returned by MAKE is logged before the return code decides success.
	        while (rs.next())
				LogFactory.writeLogEntry(this.getClass(), rs.getString("MESSAGE") );

			cs.close();
			if( rc < 0 )
			{
		        connection.executeSQLCommand(dropDeployPathSql);
		        connection.executeSQLCommand(dropUndeployPathSql);
		        connection.executeSQLCommand(dropPathParamSql);
		     
				LogFactory.writeLogEntry(this.getClass(), "Could not deploy HDI container " + containerName + ". rc=" + rc);	
				throw new HdbException("Could not deploy HDI container " + containerName);
			}
		}
	    catch (SQLException e) 
		{
	        connection.executeSQLCommand(dropDeployPathSql);
	        connection.executeSQLCommand(dropUndeployPathSql);
	        connection.executeSQLCommand(dropPathParamSql);
	        throw new HdbException("Could not deploy HDI container " + containerName);
	    }
		
        connection.executeSQLCommand(dropDeployPathSql);
        connection.executeSQLCommand(dropUndeployPathSql);
        connection.executeSQLCommand(dropPathParamSql);
		
	}

	/**
	 * Copies every stored PATH and CONTENT row of the container, folders included, into #PATHS and
	 * passes it to the container's WRITE procedure, which fills the files that MAKE deploys next.
	 */
	private void writeContainer(JdbcConnection connection, String CONTAINER_GROUP_NAME, String containerName)
	{
	    String createPaths = "CREATE LOCAL TEMPORARY COLUMN TABLE #PATHS LIKE _SYS_DI.TT_FILESFOLDERS_CONTENT";
	    String dropPaths = "DROP TABLE #PATHS";
	    String insertInPaths = "INSERT INTO #PATHS SELECT PATH, CONTENT FROM "+HDIMigrate.SUM_HDI_DEPLOYED+" WHERE PHYSICAL_CONTAINER_NAME = '<CONTAINER>'";
	    		
	    insertInPaths = insertInPaths.replace("'<CONTAINER>'", quoteLiteral(containerName));
	    
	    String diWriteSql = "CALL <CONTAINER>#DI.WRITE(#PATHS, _SYS_DI.T_NO_PARAMETERS, ?, ?, ?)";
	    diWriteSql = diWriteSql.replace("<CONTAINER>#DI", quoteIdentifier(containerName + "#DI"));
	    
		try 
		{   
	        connection.executeSQLCommand(createPaths);
	        connection.executeSQLCommand(insertInPaths);
	
	        LogFactory.writeLogEntry(HDIMigrate.class, "Run SQL command: " + diWriteSql);
	
	        CallableStatement cs = connection.getConnection().prepareCall("{"+diWriteSql+"}");
	        cs.registerOutParameter(1, java.sql.Types.NVARCHAR);
	
	        cs.execute();
	  	  
	        int	rc = cs.getInt(1);
	        		
	        ResultSet rs = cs.getResultSet();
	        while (rs.next())
				LogFactory.writeLogEntry(this.getClass(), rs.getString("MESSAGE") );
			
	        // #PATHS is dropped before the return code check, and also in the SQLException branch.
	        connection.executeSQLCommand(dropPaths);
	        
			cs.close();
			if( rc < 0 )
			{
				LogFactory.writeLogEntry(this.getClass(), "Could not write work file system for HDI container " + containerName + ". rc=" + rc);	
				throw new HdbException("Could not write work file system for HDI container " + containerName);
			}
		}
	    catch (SQLException e) 
		{
	        connection.executeSQLCommand(dropPaths);
	        throw new HdbException("Could not write work file system for HDI container " + containerName);
	    }
	
			
		
	}
	
	/**
	 * Creates the container in the group through the _SYS_DI#<group> schema; group G gives
	 * "_SYS_DI#G".CREATE_CONTAINER. An existing container is left as it is, so a rerun continues
	 * with the later steps.
	 */
	private void createContainer(JdbcConnection connection, String CONTAINER_GROUP_NAME, String containerName)
	{
		
		if(containerExists(connection, CONTAINER_GROUP_NAME, containerName))
		{
			LogFactory.writeLogEntry(this.getClass(), "HDI container " + containerName + " already exists. Continue with next steps.");	
			return;
		}
		
	    String createContainerSql = "CALL " + quoteIdentifier("_SYS_DI#" + CONTAINER_GROUP_NAME) + ".CREATE_CONTAINER(" + quoteLiteral(containerName) + ", _SYS_DI.T_NO_PARAMETERS, ?, ?, ?)";
	
		LogFactory.writeLogEntry(HDIMigrate.class, "Run SQL command: " + createContainerSql);
			
	    try 
	    {   
	    	CallableStatement cs = connection.getConnection().prepareCall("{"+createContainerSql+"}");
	        cs.registerOutParameter(1, java.sql.Types.NVARCHAR);
	        
	        cs.execute();
	  	  
	        int	rc = cs.getInt(1);
	
	        ResultSet rs = cs.getResultSet();
	        while (rs.next())
				LogFactory.writeLogEntry(this.getClass(), rs.getString("MESSAGE") );
	
	        cs.close();
	        // A negative return code throws after the messages are logged and the statement is
	        // closed.
	        if( rc < 0 )
	        {
	        	LogFactory.writeLogEntry(this.getClass(), "Could not create HDI container " + containerName + ". rc=" + rc);	
	        	throw new HdbException("Could not create HDI container " + containerName);
	        }
	
	    } 
	    catch (SQLException e) 
	    {
	        throw new HdbException("Could not create container " + containerName);
	    } 
	}
	
	/**
	 * Lets the container's #OO user read the SQL user's schema; this runs once for each SAP_ABAP
	 * reference, so repeated references repeat the grant.
	 */
	private void grantAbapUserPriv2ContainerOwner(JdbcConnection connection, String CONTAINER_GROUP_NAME, String containerName)
	{
        // grant SELECT permission on the ABAP schema to the container's schema owner 
        String grant = "GRANT SELECT ON SCHEMA "+databaseUser.getName().get()+" TO "+quoteIdentifier(containerName+"#OO");
        connection.executeSQLCommand(grant);

	}
	/**
	 * Gives the SQL user the default container admin privileges for this container through a
	 * temporary #PRIVILEGES table and the group's GRANT_CONTAINER_API_PRIVILEGES procedure.
	 */
	private void grantContainerPriv2AbapUser(JdbcConnection connection, String CONTAINER_GROUP_NAME, String containerName)
	{
		
		connection.setConnectUser(this.databaseUser);
		
		String drop = "DROP TABLE #PRIVILEGES";
	
		try 
		{   
	        connection.executeSQLCommand("CREATE LOCAL TEMPORARY COLUMN TABLE #PRIVILEGES LIKE _SYS_DI.TT_API_PRIVILEGES");
		
	        connection.executeSQLCommand("INSERT INTO #PRIVILEGES (PRINCIPAL_NAME, PRIVILEGE_NAME, OBJECT_NAME) " + 
                                "SELECT '"+this.databaseUser.getName().get()+"', PRIVILEGE_NAME, OBJECT_NAME " + 
                                "FROM _SYS_DI.T_DEFAULT_CONTAINER_ADMIN_PRIVILEGES");
	
	        // Grant the ABAP user the default container admin privileges for the HDI container
	        // within the container group
	
	        String callProcedure = "CALL "+quoteIdentifier("_SYS_DI#"+CONTAINER_GROUP_NAME)+".GRANT_CONTAINER_API_PRIVILEGES("+quoteLiteral(containerName)+", #PRIVILEGES, _SYS_DI.T_NO_PARAMETERS, ?, ?, ?)";
			LogFactory.writeLogEntry(HDIMigrate.class, "Run SQL command: " + callProcedure);
		
			CallableStatement cs = connection.getConnection().prepareCall("{"+callProcedure+"}");
	        cs.registerOutParameter(1, java.sql.Types.NVARCHAR);
	
	        cs.execute();
	    
	        int	rc = cs.getInt(1);
	        LogFactory.writeLogEntry(this.getClass(), "Grant privileges to ABAP user for HDI container " + containerName + " end with rc="+rc);
	        cs.close();
	    
	        if(rc < 0)
	        {
	        	LogFactory.writeLogEntry(this.getClass(), "Could not grant privileges to ABAP user for HDI container "+ containerName + ". rc=" + rc);
	        	throw new HdbException("Could not grant privileges to ABAP user for HDI container " + containerName);
	        }
	    
	        connection.executeSQLCommand(drop);
		}
		catch(HdbException e)
		{
	        connection.executeSQLCommand(drop);
    		String message = e.getMessage();
	    	// An HdbException whose message names both "invalid table name" and
	    	// GRANT_CONTAINER_API_PRIVILEGES is logged and swallowed, so deployment of the
	    	// container goes on; every other HdbException, including a negative return code, is
	    	// rethrown after the drop.
	    	if( message.contains("invalid table name") && message.contains("GRANT_CONTAINER_API_PRIVILEGES"))
	    	{
				LogFactory.writeLogEntry(HDIMigrate.class, "Could not grant privileges via GRANT_CONTAINER_API_PRIVILEGES");
	    		return;
	    	}
			throw e;
		}
	    catch (SQLException e) 
		{
	        connection.executeSQLCommand(drop);
	        throw new HdbException(e);
	    }
	}
						
	/**
	 * Counts the container in _SYS_DI.M_ALL_CONTAINERS as the system user, then switches back to
	 * the SQL user, so callers always continue as the SQL user.
	 */
	private boolean containerExists(JdbcConnection connection, String CONTAINER_GROUP_NAME, String containerName)
	{
		connection.setConnectUser(systemUser);
		
		String sql = new StringBuilder()
			.append("select COUNT(*) from _SYS_DI.M_ALL_CONTAINERS where CONTAINER_GROUP_NAME = ")
			.append(quoteLiteral(CONTAINER_GROUP_NAME)).append(" AND ")
			.append("CONTAINER_NAME = ").append(quoteLiteral(containerName))
			.toString();
								
		List<String> result = connection.executeSQLCommand(sql);
		
		connection.setConnectUser(databaseUser);
		
		// Only the string "1" counts as existing.
		if(result.get(0).equals("1"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Wraps the name in double quotes and doubles any inner ones, so a"b becomes "a""b"; null
	 * becomes "null".
	 */
	private static String quoteIdentifier(String name)
	{
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	/**
	 * Wraps the value in single quotes and doubles any inner ones, so it's becomes 'it''s'.
	 */
	private static String quoteLiteral(String value)
	{
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Uses the HDI_CONTAINER_INFO_FILE parameter when given, otherwise ./HdiContainers relative to
	 * the working directory.
	 */
	public void setContainerInfoFile(CmdClazzParameterMap parameters)
	{
		if(parameters.containsKey(CmdClazzParameterName.HDI_CONTAINER_INFO_FILE))
		{
			String infoPath = parameters.get(CmdClazzParameterName.HDI_CONTAINER_INFO_FILE).getValue();
			this.containerInfoFile = new File(infoPath);
		}
		else
		{
			this.containerInfoFile = new File("./HdiContainers");
		}
	}
	
	/**
	 * This path is fixed, so the target run reads the file from the same relative path the source
	 * run wrote it to.
	 */
	public void setContainerRefFile()
	{
		this.containerRefFile = new File("./HdiContainerRefs");
	}
	
	/**
	 * Fixed relative path, used by both runs just like the reference file.
	 */
	public void setContainerLogicalPhysicaFile()
	{
		this.containerLogicalPhysicalFile = new File("./HdiContainersMap");
	}
	
	/**
	 * An existing info file is kept as it is; its content is replaced later by
	 * writeContainerGroupName.
	 */
	private void createContainerInfoFile() 
	{
		if(containerInfoFile.exists()) return;

		try 
		{
			boolean created = containerInfoFile.createNewFile();
			if(!created)
			{
				throw new HdbException(containerInfoFile + " could not be created!");
			}
		} 
		catch (IOException e) 
		{
			throw new HdbException(e.getMessage());
		}
	}

	/**
	 * Throws when the path is missing or is not a regular file, otherwise stores a new reader in
	 * the reader field for the caller to close.
	 */
	private void createReader(File file)
	{
		if (!file.exists() || file.isFile() != true) 
		{
			LogFactory.writeLogEntry(this.getClass(), "File" + file + " not found. Nothing to do.");	
			throw new HdbException("File " + file + " not found. Better stop");			
		}

		BufferedReader br = null;
		try 
		{
			br = new BufferedReader(new FileReader(file));
		}
		catch (FileNotFoundException e) 
		{
			throw new HdbException(e.getMessage());
		}
		this.reader = br;
	}

	/**
	 * Opens the file with append=false, so its earlier content is discarded, and stores the writer
	 * in the writer field.
	 */
	private void createWriter(File file)
	{
		PrintWriter pw = null;
		
		try 
		{
			pw = new PrintWriter(new FileWriter(file, false));
		}
		catch (FileNotFoundException e) 
		{
			throw new HdbException(e.getMessage());
		}
		catch (IOException e) 
		{
			throw new HdbException(e.getMessage());
		}
		this.writer = pw;
	}
	
	/**
	 * TARGET (in any case) switches to the target run. For example, "destvers=750" saves "750" in
	 * HdbsllibMem, while a value that is not an integer is ignored. The destvers= prefix is
	 * matched case-sensitively.
	 */
	private void findOptions()
	{
		String[] options = this.parameters.getOptions();
		if(null != options && options.length > 0)
		{
			for(String option : options)
			{
				if(option.equalsIgnoreCase("TARGET"))
				{
					this.source = false;
				}
				if(option.startsWith("destvers="))
				{
					String destvers = option.substring(option.indexOf("=")+1);
					try
					{
						Integer.parseInt(destvers);
						LogFactory.writeLogEntry( UpdateRepairRolesAndPrivileges.class, "Using: "+ option );
						HdbsllibMem mem = HdbsllibMem.getInstance();
						mem.save( HdbsllibMem.DESTVERS, destvers );
					}
					catch(NumberFormatException nfe)
					{
						destvers = null;
					}
				}
			}
		}
	}

	/**
	 * Must be called before execute, because execute appends its result through this writer.
	 */
	@Override
	public void setResultFileWriter(ResultFileWriter writer)
	{
		this.resultFileWriter = writer;
	}
}
