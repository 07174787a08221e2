/*
 * Samples per-host CPU and memory figures from the database's monitoring views, decides whether
 * merging delta stores is worthwhile, and issues table merges in batches limited by a token count.
 * getCurrentResourcesDataList builds one record per indexserver host and derives CPU usage from
 * the difference to the previous sample held in recentResourceDataList. performAction then judges
 * only the last record sampled. findTablesInDelta fills the waiting queue, mergeTablesInDelta
 * moves tables from it into the running list and executes their merges, and checkForFinishedMerges
 * polls the running list, compressing finished tables. A sample must be taken before
 * performAction, and the queue must be filled before merges are issued.
 */
package com.sap.hdb.sl.lib.memory;

import com.sap.hdb.sl.lib.connection.sql.JdbcConnection;
import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MergeMonitor {

	/**
	 * Set during a pass that had no previous sample; while false, getCurrentResourcesDataList
	 * queries twice so that the returned records already have a CPU baseline.
	 */
	private boolean isDoneInitialSelection = false;

	/**
	 * Previous sample, one entry per host; its cumulative CPU counters are subtracted from the new
	 * sample's counters to get usage over the interval.
	 */
	private ArrayList<ResourcesData> recentResourceDataList = null;

	/**
	 * The record for the last row processed by the latest sample, so with several hosts only the
	 * last one returned by the query is evaluated by performAction.
	 */
	private ResourcesData currentResourcesData;

	/**
	 * Fallback core count passed to getCPUcores; it is overwritten with that method's result on
	 * each performAction call.
	 */
	private int cores = 40;

	private int memoryFactor = 1;

	private boolean isScaleOutLandscape = false;

	private boolean hasDoneScaleOutSelect = false;

	/**
	 * Null until getMasterHostName first succeeds, then reused without another query.
	 */
	private String masterHostName = null;

	/**
	 * Tables waiting for a merge, in the order findTablesInDelta added them (largest delta first);
	 * removeTableDataFromAll takes from the front.
	 */
	private ArrayList<TableData> allTableDataList = new ArrayList<TableData>();

	/**
	 * Tables whose merge was issued and that have not yet been seen finished or been given up; its
	 * size counts the merges still running.
	 */
	private ArrayList<TableData> currentTableDataList = new ArrayList<TableData>();

	/**
	 * Returns the records from the last query pass only; on the first call the first pass serves
	 * just as the CPU baseline. Each call replaces recentResourceDataList, so usage always covers
	 * the time since the previous call.
	 */
	public ArrayList<ResourcesData> getCurrentResourcesDataList(
			JdbcConnection connection) throws SQLException {

		ArrayList<ResourcesData> currentResourcesDataList = new ArrayList<ResourcesData>();
		ResultSet rs;

		int numberOfSelects = 1;

		// No previous sample yet, so take two samples back to back; the second pass then has
		// counters to subtract.
		if (!isDoneInitialSelection) {
			numberOfSelects = 2;
		}

		Connection conn = connection.getConnection();

		for (int i = 0; i < numberOfSelects; i++) {

			ResourcesData currentResourcesData = null;
			// Rebuilt on each pass, so only the final pass's records are returned.
			currentResourcesDataList = new ArrayList<ResourcesData>();

			PreparedStatement stmt = conn
					.prepareStatement("SELECT T1.HOST, T1.SYS_TIMESTAMP, T1.TOTAL_CPU_USER_TIME, T1.TOTAL_CPU_SYSTEM_TIME, T1.TOTAL_CPU_WIO_TIME, T1.TOTAL_CPU_IDLE_TIME, T2.EFFECTIVE_ALLOCATION_LIMIT, T2.TOTAL_MEMORY_USED_SIZE\t FROM \"PUBLIC\".\"M_HOST_RESOURCE_UTILIZATION\" T1, \"PUBLIC\".\"M_SERVICE_MEMORY\" T2 WHERE T2.SERVICE_NAME = 'indexserver' AND T1.HOST = T2.HOST");

			rs = stmt.executeQuery();

			while (rs.next()) {

				String hostName = rs.getString("HOST");
				currentResourcesData = new ResourcesData(hostName);

				// Scale-out state and master host are cached after their first query, but the
				// slave count is queried again for every row.
				currentResourcesData.setScaleOutLandscape(this
						.isScaleOutLandscape(conn));
				currentResourcesData
						.setNumberOfSlaveNodes(getNumberOfSlaveNodes(conn));

				if (hostName
						.equalsIgnoreCase(getMasterHostName(connection))) {
					currentResourcesData.setIsMasterHost(true);
				} else {
					currentResourcesData.setIsMasterHost(false);
				}

				// unscaledValue drops the scale, so a value of 12.5 (unscaled 125, scale 1) would
				// become 125; the counters are used as whole numbers.
				BigInteger totalCpuUserTime = rs.getBigDecimal(
						"TOTAL_CPU_USER_TIME").unscaledValue();
				currentResourcesData.setTotalCpuUserTime(totalCpuUserTime);

				BigInteger totalCpuSystemTime = rs.getBigDecimal(
						"TOTAL_CPU_SYSTEM_TIME").unscaledValue();
				currentResourcesData.setTotalCpuSystemTime(totalCpuSystemTime);

				BigInteger totalCpuWioTime = rs.getBigDecimal(
						"TOTAL_CPU_WIO_TIME").unscaledValue();
				currentResourcesData.setTotalCpuWioTime(totalCpuWioTime);

				BigInteger totalCpuIdleTime = rs.getBigDecimal(
						"TOTAL_CPU_IDLE_TIME").unscaledValue();
				currentResourcesData.setTotalCpuIdleTime(totalCpuIdleTime);

				currentResourcesData.setEndTimeStamp(rs
						.getTimestamp("SYS_TIMESTAMP"));

				BigInteger effetiveAllocationLimit = rs.getBigDecimal(
						"EFFECTIVE_ALLOCATION_LIMIT").unscaledValue();
				BigInteger usedMemory = rs.getBigDecimal(
						"TOTAL_MEMORY_USED_SIZE").unscaledValue();
				// No clamping here: a 100 GB limit with 60 GB used gives 40 GB free, and usage
				// above the limit would give a negative value.
				BigInteger freeMemory = effetiveAllocationLimit
						.subtract(usedMemory);

				currentResourcesData
						.setEffectiveAllocationLimit(effetiveAllocationLimit);
				currentResourcesData.setUsedMemory(usedMemory);
				currentResourcesData.setFreeMemory(freeMemory);

				// The delta sum covers all matching tables, not this host, so every row gets the
				// same value; it is null if that query failed.
				currentResourcesData
						.setMemorySizeInDelta(findMemorySizeInDelta(conn));

				if (null != recentResourceDataList) {
					// Needs a previous sample; a host missing from it gets 0 from
					// calculateCPUusage.
					int cpuUsage = calculateCPUusage(currentResourcesData,
							hostName);
					currentResourcesData.setCpuUsage(cpuUsage);
					// Start time comes from the first entry of the previous list, whatever host
					// that entry is.
					currentResourcesData
							.setStartTimeStamp(recentResourceDataList.get(0)
									.getEndTimeStamp());
				} else {
					// Baseline pass: CPU usage and start timestamp stay unset on this record.
					isDoneInitialSelection = true;
				}

				addHostInformationToResourceData(currentResourcesData,
						hostName, conn);

				this.currentResourcesData = currentResourcesData;

				currentResourcesDataList.add(currentResourcesData);
			}
			rs.close();
			stmt.close();

			// Becomes the baseline for the next pass or the next call.
			recentResourceDataList = currentResourcesDataList;
		}

		return currentResourcesDataList;
	}

	/**
	 * Throws HdbException unless exactly one host holds the MASTER or COORDINATOR role; after the
	 * first success the cached name is returned without any query.
	 */
	public String getMasterHostName(JdbcConnection connection)
			throws SQLException {

		if (null == masterHostName) {

			String query = "SELECT HOST FROM M_LANDSCAPE_HOST_CONFIGURATION WHERE NAMESERVER_ACTUAL_ROLE IN ('MASTER', 'COORDINATOR')";

			List<String> result = connection.executeSQLCommand(query);

			if (result.size() != 1) {

				throw new HdbException(result.size()
						+ ", expected result size was 1. "
						+ "Error during execution of SQL command: " + query);
			}

			masterHostName = result.get(0);

			if (null == masterHostName) {
				throw new SQLException(query
						+ " Statement did not return a result! User: "
						+ connection.getConnectUser().getName()
						+ " must have sufficient permission!");
			}
		}

		return masterHostName;
	}

	/**
	 * Counts slave hosts with status OK; yields 0 if the query returns no row.
	 */
	public int getNumberOfSlaveNodes(Connection connection)
			throws SQLException {

		PreparedStatement stmt = null;

		int numberOfSlaveNodes = 0;

		final String selectStatement = "SELECT COUNT(HOST) FROM M_LANDSCAPE_HOST_CONFIGURATION WHERE NAMESERVER_ACTUAL_ROLE = 'SLAVE'  AND HOST_STATUS = 'OK'";

		ResultSet result;

		stmt = connection.prepareStatement(selectStatement);

		result = stmt.executeQuery();

		while (result.next()) {
			numberOfSlaveNodes = result.getInt(1);
		}
		result.close();
		stmt.close();

		return numberOfSlaveNodes;
	}

	/**
	 * The landscape counts as scale-out when more than one host is OK. The query runs once per
	 * instance, and later calls return the cached flag even if hosts change.
	 */
	public boolean isScaleOutLandscape(Connection connection)
			throws SQLException {

		PreparedStatement stmt = null;

		if (!hasDoneScaleOutSelect) {

			int nodeNumber = 0;

			final String selectStatement = "SELECT COUNT(HOST) FROM M_LANDSCAPE_HOST_CONFIGURATION WHERE HOST_STATUS = 'OK'";

			ResultSet result;

			stmt = connection.prepareStatement(selectStatement);

			result = stmt.executeQuery();

			while (result.next()) {

				nodeNumber = result.getInt(1);
			}

			if (nodeNumber > 1) {
				isScaleOutLandscape = true;
			}

			hasDoneScaleOutSelect = true;
		}

		return isScaleOutLandscape;
	}

	/**
	 * Collects the KEY/VALUE rows for the host into a map; when a key appears more than once, the
	 * last row read wins.
	 */
	private void addHostInformationToResourceData(
			ResourcesData resourcesData, String hostName,
			Connection connection) throws SQLException {

		ResultSet rs = null;
		PreparedStatement stmt = connection
				.prepareStatement("SELECT * FROM \"SYS\".\"M_HOST_INFORMATION\" WHERE HOST = ?");
		stmt.setString(1, hostName);

		rs = stmt.executeQuery();

		Map<String, String> hostInfoMap = new HashMap<String, String>();

		while (rs.next()) {

			if (resourcesData.getHost().equalsIgnoreCase(rs.getString("HOST"))) {

				hostInfoMap.put(rs.getString("KEY"), rs.getString("VALUE"));
			}
		}

		rs.close();
		stmt.close();
		resourcesData.setHostInformationMap(hostInfoMap);
	}

	/**
	 * Host names are compared without regard to case, matching getRecentResourceDataForHost.
	 */
	private boolean hasRecentResourceDataForHost(String hostName) {

		boolean hasData = false;

		for (ResourcesData resourceData : recentResourceDataList) {

			String currentHostName = resourceData.getHost();

			if (hostName.equalsIgnoreCase(currentHostName)) {

				hasData = true;
				break;
			}
		}

		return hasData;
	}

	/**
	 * Busy percentage = (user + system + wait-IO deltas) * 100 / (the same plus the idle delta),
	 * with integer division truncating. Example: deltas 300, 100, 0 and idle 600 give 400*100/1000
	 * = 40. A denominator that is not positive gives 0.
	 */
	private int calculateCPUusage(ResourcesData currentResourcesData,
			String hostName) {

		ResourcesData recentResourceData = null;

		if (hasRecentResourceDataForHost(hostName)) {

			recentResourceData = getRecentResourceDataForHost(hostName);

			// compute total CPU user time
			BigInteger recentTotalCpuUserTime = recentResourceData
					.getTotalCpuUserTime();
			BigInteger currentTotalCpuUserTime = currentResourcesData
					.getTotalCpuUserTime();
			BigInteger totalCpuUserTime = currentTotalCpuUserTime
					.subtract(recentTotalCpuUserTime);

			// compute total CPU system time
			BigInteger recentTotalCpuSystemTime = recentResourceData
					.getTotalCpuSystemTime();
			BigInteger currentTotalCpuSystemTime = currentResourcesData
					.getTotalCpuSystemTime();
			BigInteger totalCpuSystemTime = currentTotalCpuSystemTime
					.subtract(recentTotalCpuSystemTime);

			// compute total CPU wio time
			BigInteger recentTotalCpuWioTime = recentResourceData
					.getTotalCpuWioTime();
			BigInteger currentTotalCpuWioTime = currentResourcesData
					.getTotalCpuWioTime();
			BigInteger totalCpuWioTime = currentTotalCpuWioTime
					.subtract(recentTotalCpuWioTime);

			// compute total CPU idle time
			BigInteger currentTotalCpuIdleTime = currentResourcesData
					.getTotalCpuIdleTime();
			BigInteger recentTotalCpuIdleTime = recentResourceData
					.getTotalCpuIdleTime();
			BigInteger totalCpuIdleTime = currentTotalCpuIdleTime
					.subtract(recentTotalCpuIdleTime);

			// compute total CPU usage in percent
			BigInteger bigNumerator = totalCpuUserTime.add(totalCpuSystemTime)
					.add(totalCpuWioTime);

			// Multiplying before dividing keeps the percentage from truncating to 0 under integer
			// division.
			bigNumerator = bigNumerator.multiply(BigInteger.valueOf(100));

			BigInteger bigDenominator = totalCpuUserTime.add(totalCpuSystemTime)
					.add(totalCpuWioTime).add(totalCpuIdleTime);

			BigInteger bigIntResult = new BigInteger("0");

			if (bigDenominator.signum() > 0) {

				bigIntResult = bigNumerator.divide(bigDenominator);
			}

			return bigIntResult.intValue();

		} else {
			LogFactory.writeLogEntry(getClass(), "No resource data found for host: "
					+ hostName + ". Using 0 for CPU usage!");

			return 0;
		}
	}

	/**
	 * Returns a new empty record when no host matches; calculateCPUusage calls it only after
	 * hasRecentResourceDataForHost found a match.
	 */
	private ResourcesData getRecentResourceDataForHost(String hostName) {

		ResourcesData recentResourceData = new ResourcesData(hostName);
		ArrayList<String> hostNames = new ArrayList<String>();

		for (ResourcesData resourceData : recentResourceDataList) {

			String currentHostName = resourceData.getHost();
			hostNames.add(currentHostName);

			if (hostName.equalsIgnoreCase(currentHostName)) {

				recentResourceData = resourceData;
				break;
			}
		}

		return recentResourceData;
	}
	
	/**
	 * Sums delta memory over column tables whose schema name does not contain SYS. A null sum
	 * becomes ZERO; an SQLException is printed and null is returned, which performAction treats as
	 * no delta data.
	 */
	public BigInteger findMemorySizeInDelta(Connection connection) {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		BigInteger memorySizeInDelta = null;

		try {
				stmt = connection
					.prepareStatement("SELECT ROUND(SUM(MEMORY_SIZE_IN_DELTA)) as MEMORY_SIZE_IN_DELTA FROM SYS.M_CS_TABLES where SCHEMA_NAME NOT LIKE '%SYS%'");
	
				rs = stmt.executeQuery();
	
				while (rs.next()) {
					BigDecimal deltaSum = rs.getBigDecimal("MEMORY_SIZE_IN_DELTA");
					memorySizeInDelta = (null == deltaSum) ? BigInteger.ZERO : deltaSum.unscaledValue();
				}
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
		
		return memorySizeInDelta;
	}
	
	/**
	 * Finds tables which exceed the delta size of 2 MB and adds them to the
	 * list of all tables.
	 * 
	 * @param connection
	 * @param resourcesData
	 * @throws SQLException 
	 */
	public void findTablesInDelta( Connection connection, ResourcesData resourcesData ) throws SQLException	 {
		
		ResultSet rs = null;
		// Only tables in the current user's schema with more than 2 MB in delta, largest delta
		// first; sizes are rounded to whole MB. The queue is not cleared first, so calling again
		// appends the same tables again.
		PreparedStatement stmt = connection
				.prepareStatement("SELECT SCHEMA_NAME, TABLE_NAME, ROUND(MEMORY_SIZE_IN_DELTA/1024/1024) as MEMORY_SIZE_IN_DELTA_MB, " +
						"ROUND(MEMORY_SIZE_IN_MAIN/1024/1024) as MEMORY_SIZE_IN_MAIN_MB FROM SYS.M_CS_TABLES where SCHEMA_NAME = CURRENT_USER and" +
						" MEMORY_SIZE_IN_DELTA/1024/1024 > 2 ORDER BY MEMORY_SIZE_IN_DELTA DESC");

		rs = stmt.executeQuery();

		while ( rs.next() ) {

			String schemaName = rs.getString("SCHEMA_NAME");
			String tableName = rs.getString("TABLE_NAME");
			int deltaSizeMb = rs.getInt("MEMORY_SIZE_IN_DELTA_MB");
			int mainSizeMb = rs.getInt("MEMORY_SIZE_IN_MAIN_MB");
			
			TableData tableData = new TableData( schemaName, tableName, deltaSizeMb, mainSizeMb );
			
			addTableDataToAll(tableData);
		}
		
		// The count is the whole queue size, including tables left from earlier calls.
		LogFactory.writeLogEntry( getClass(), "Found " + getAllTableDataList().size() + " tables with"
				+ " more than 2 MB in delta. Will try to merge these..." );
	}
	
	/**
	 * Merges delta store for tables.
	 * Returns -1 if no table is left to merge, otherwise 0.
	 * 
	 * @param connection
	 * @param tokens
	 * @return
	 */
	public int mergeTablesInDelta(Connection connection, int tokens) {
		
		PreparedStatement mergePrepStmt = null;
		String mergeStatement = null;
		
		// Polling first frees tokens held by finished merges: with 4 tokens and 3 merges still
		// running, one new merge is started.
		int runningMerges = checkForFinishedMerges(connection);
		
		tokens -= runningMerges;
		
		if( tokens > 0 ) {
			
			try {
				for(int i=0; i<tokens; i++) {
					
					TableData tableData = removeTableDataFromAll();
					
					if(null == tableData) {
						// Returns -1 as soon as the queue is empty, even if merges were started
						// earlier in this loop.
						return -1;
					}
					// The table joins the running list before its merge executes, so it is polled
					// later even if execution throws.
					addTableDataToCurrent(tableData);
					
					mergeStatement = tableData.getMergeStatement();
					
					mergePrepStmt = connection.prepareStatement( mergeStatement );
					
					System.out.println( mergeStatement );
					
					LogFactory.writeLogEntry( getClass(), "Memory size in delta for table " + tableData.tableName + " " 
							+ tableData.deltaSizeMb + " MB." );
					LogFactory.writeLogEntry( getClass(), "Run SQL command: " + mergeStatement );
					
					mergePrepStmt.execute();
					mergePrepStmt.close();
				}
			} catch(Exception e) {
				
				// Any failure ends this round; remaining tokens go unused and the method still
				// returns 0.
				LogFactory.writeLogEntry( getClass(), "Could not execute merge delta "
						+ e.getMessage() );
			}
		}
		
		return 0;
	}
	
	/**
	 * Checks for finished merges and executes compression of these tables.
	 * Returns number of currently running merges.
	 * 
	 * @param connection
	 * @return
	 */
	public int checkForFinishedMerges(Connection connection) {
		
		PreparedStatement checkMemPrepStmt = null;
		PreparedStatement compressPrepStmt = null;
		
		try {
			// An explicit iterator is used so finished or abandoned tables can be removed while
			// looping.
			Iterator it = getCurrentTableDataList().iterator();
			
			while( it.hasNext() ) {
				
				TableData tableData = (TableData) it.next();
						
				
				String checkMemoryInDeltaStatement = tableData.checkMemoryInDeltaStatement();	
			
				checkMemPrepStmt = connection.prepareStatement( checkMemoryInDeltaStatement );
				
				int memoryInDeltaMb = 0;
				
				ResultSet rs = checkMemPrepStmt.executeQuery();
				
				while( rs.next() ) {
					
					// The last row wins; if no row comes back, the size stays 0 and the table
					// counts as finished.
					memoryInDeltaMb = rs.getInt(1);
				}
				rs.close();
				checkMemPrepStmt.close();
				
				// An empty delta means the merge is done: the table is compressed and leaves the
				// running list.
				if( 0 == memoryInDeltaMb ) {
				
					LogFactory.writeLogEntry( getClass(), "Merge delta finished for table " 
							+ tableData.tableName + ". Memory size in delta for table " 
							+ tableData.tableName + " " +	memoryInDeltaMb + " MB." );
				
					String compressStatement = tableData.getCompressStatement();
					
					compressPrepStmt = connection.prepareStatement( compressStatement );
					compressPrepStmt.execute();
					compressPrepStmt.close();
					
					LogFactory.writeLogEntry( getClass(), "Run SQL command: " + compressStatement );
					
					it.remove();
					
				} else {
					
					// The counter grows on every poll that still finds delta memory, whether or
					// not the size changed, and the table is dropped once the counter exceeds 5.
					tableData.increaseDeltaSizeMbNotChanged();
					
					tableData.setDeltaSizeMb(memoryInDeltaMb);
					
					LogFactory.writeLogEntry( getClass(), "Delta size for table " 
							+ tableData.getTableName() + ": " + memoryInDeltaMb + " MB." );
					
					if(tableData.getDeltaSizeMbNotChanged() > 5) {
						
						LogFactory.writeLogEntry( getClass(), "Delta size for table " 
								+ tableData.getTableName() + " after 5 iterations "  
								+ tableData.getDeltaSizeMb() + " MB."+ 
								" Giving up..." );
						
						it.remove();
					}
				}
			}
		
		} catch(Exception e) {
			
			// A failure stops polling the remaining tables, and they still count as running in the
			// returned size.
			LogFactory.writeLogEntry( getClass(), "Could not check for finished merge delta "
					+ e.getMessage() );
		}
		
		// Tables still tracked, which mergeTablesInDelta subtracts from its tokens.
		return getCurrentTableDataList().size();
	}
	
	public ResourcesData getCurrentResourcesData() {
		return currentResourcesData;
	}

	/**
	 * Returns false when there is no sample, no delta size, or too little delta; otherwise it
	 * computes merge tokens on the current record and returns true.
	 */
	public boolean performAction(ArrayList<ResourcesData> resourceDataList)
			throws SQLException {

		ResourcesData currentResourceData = getCurrentResourcesData();

		if (null == currentResourceData) {

			LogFactory.writeLogEntry(getClass(), "No resource data from database available.");

			return false;
		}
		
		// The result replaces the field, so the next call passes the value found now.
		cores = currentResourceData.getCPUcores(cores);
		
		LogFactory.writeLogEntry(getClass(), "Host: " + currentResourceData.getHost()
				+ " with CPU usage: " + currentResourceData.getCpuUsage() + " will be used for calculation.");

		// Example: 40% CPU usage leaves 60% idle.
		int idlePercentage = 100 - currentResourceData.getCpuUsage();

		int freeMemoryPercentage = currentResourceData.getFreeMemoryPercentage();
		
		if (null == currentResourceData.getMemorySizeInDelta()) {
			
			LogFactory.writeLogEntry(getClass(), "No memory size in delta available.");
			
			return false;
		}
		
		int memoryInDeltaPercentage = currentResourceData.getMemoryInDeltaPercentage();
		
		LogFactory.writeLogEntry(getClass(), "Free memory percentage: " + freeMemoryPercentage + "%; CPU idle: "
				+ idlePercentage + "%; Memory in delta percentage: " + memoryInDeltaPercentage + "%;" );
		
		BigInteger memorySizeInDelta = currentResourceData.getMemorySizeInDelta();
		
		long memorySizeInDeltaMB = Size.getInMB(memorySizeInDelta.longValue());
		
		// Merging is skipped only when both limits hold. For example, 1% in delta with 12000 MB
		// (as converted by Size.getInMB) still goes on to a merge.
		if( memoryInDeltaPercentage <= 1 && memorySizeInDeltaMB <= 10000 ) {
			
			LogFactory.writeLogEntry(getClass(), "Merge Delta decision (NO): "
					+ "memoryInDeltaPercentage = " + memoryInDeltaPercentage + " %; "
					+ "memorySizeInDeltaMB = " + memorySizeInDeltaMB + " MB." );
			LogFactory.writeLogEntry(getClass(), "End of interval");
			
			return false;
		}
		
		LogFactory.writeLogEntry(getClass(), "Merge Delta decision (YES): "
				+ "memoryInDeltaPercentage = " + memoryInDeltaPercentage + " %; "
				+ "memorySizeInDeltaMB = " + memorySizeInDeltaMB + " MB." );
		
		// log resources data
		LogFactory.writeLogEntry(getClass(), currentResourceData.toString());
		
		// Tokens are computed from cores, free memory and idle CPU and kept on the record.
		currentResourceData.computeMergeTokens(cores, freeMemoryPercentage, idlePercentage);
	
		return true;
	}

	private long getFreeMemory(ResourcesData resourceData) {
		return resourceData.getFreeMemory().longValue();
	}

	public ArrayList<TableData> getAllTableDataList() {
		return allTableDataList;
	}

	public void addTableDataToAll(TableData tableData) {
		this.allTableDataList.add(tableData);
	}
	
	/**
	 * Takes tables in first-in, first-out order; returns null when the queue is empty.
	 */
	public TableData removeTableDataFromAll() {
		
		if( allTableDataList.size() > 0 ) {
			
			return allTableDataList.remove(0);
		}
		
		return null;
	}
	
	public ArrayList<TableData> getCurrentTableDataList() {
		return currentTableDataList;
	}

	/**
	 * Tables in the replaced list are no longer polled or counted as running.
	 */
	public void setCurrentTableDataList(ArrayList<TableData> currentTableDataList) {
		this.currentTableDataList = currentTableDataList;
	}
	
	public void addTableDataToCurrent(TableData tableData) {
		this.currentTableDataList.add(tableData);
	}
}
