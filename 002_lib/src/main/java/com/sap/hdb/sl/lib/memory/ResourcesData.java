/*
 * Holds one host's resource figures and derives from them a free-memory percentage, a delta-memory
 * percentage and a count of merge tokens. Setters fill the fields: CPU usage, memory sizes and CPU
 * time totals as BigInteger, a start and end timestamp, a string map of host details, and
 * landscape flags. Both percentage methods divide by the effective allocation limit, so the limit
 * and the memory value they use must be set before either is called, and before toString is
 * called. getMergeTokens returns 0 until computeMergeTokens has run.
 */
package com.sap.hdb.sl.lib.memory;

import com.sap.hdb.sl.lib.logging.LogFactory;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ResourcesData {
	private String host;
	private int cpuUsage;  //percent
	private BigInteger freeMemory;
	private BigInteger usedMemory;
	private BigInteger effectiveAllocationLimit;
	private Timestamp startTimeStamp;
	private Timestamp endTimeStamp;
	/**
	 * Starts empty, so getCPUcores and getCPUthreads return their defaults until entries are
	 * added. If setHostInformationMap replaces it with null, those methods and printMap throw.
	 */
	private Map<String, String> hostInformationMap = new HashMap<String, String>();
	private BigInteger totalCpuUserTime;
	private BigInteger totalCpuSystemTime;
	private BigInteger totalCpuWioTime;
	private BigInteger totalCpuIdleTime;
	private BigInteger memorySizeInDelta;
	private boolean isMasterHost = false;
	private boolean isScaleOutLandscape = false;
	private int numberOfSlaveNodes = 0;
	
	/**
	 * Holds the result of computeMergeTokens; it stays 0 until that method runs.
	 */
	private int mergeTokens;
	
	
	
	public ResourcesData(String hostName){
		host = hostName;
	}
	
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getCpuUsage() {
		return cpuUsage;
	}

	public void setCpuUsage(int cpuUsage) {
		this.cpuUsage = cpuUsage;
	}

	public BigInteger getFreeMemory() {
		return freeMemory;
	}

	public void setFreeMemory(BigInteger freeMemory) {
		this.freeMemory = freeMemory;
	}

	public BigInteger getUsedMemory() {
		return usedMemory;
	}

	public void setUsedMemory(BigInteger usedMemory) {
		this.usedMemory = usedMemory;
	}

	public BigInteger getEffectiveAllocationLimit() {
		return effectiveAllocationLimit;
	}

	public void setEffectiveAllocationLimit(BigInteger limit) {
		effectiveAllocationLimit = limit;
	}

	
	
	/**
	 * @return the startTimeStamp
	 */
	public Timestamp getStartTimeStamp() {
		return startTimeStamp;
	}

	/**
	 * @param startTimeStamp the startTimeStamp to set
	 */
	public void setStartTimeStamp(Timestamp startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}

	/**
	 * @return the endTimeStamp
	 */
	public Timestamp getEndTimeStamp() {
		return endTimeStamp;
	}

	/**
	 * @param endTimeStamp the endTimeStamp to set
	 */
	public void setEndTimeStamp(Timestamp endTimeStamp) {
		this.endTimeStamp = endTimeStamp;
	}

	public Map<String, String> getHostInformationMap() {
		return hostInformationMap;
	}

	public void setHostInformationMap(Map<String, String> hostInformationMap) {
		this.hostInformationMap = hostInformationMap;
	}
	
	public int getCPUcores(int defaultCores){
		// A present but non-numeric value makes parseInt throw NumberFormatException. The default
		// is used only when the key is absent, and each such fallback writes a log entry.
		if (hostInformationMap.containsKey("cpu_cores")){
			String cores = hostInformationMap.get("cpu_cores");
			return Integer.parseInt(cores);
		}
		else{
			LogFactory.writeLogEntry(getClass(), "Using default value for cpu_cores: " + defaultCores);
			return defaultCores;
		}
	}
	
	public int getCPUthreads(int defaultThreads){
		if (hostInformationMap.containsKey("cpu_threads")){
			String threads = hostInformationMap.get("cpu_threads");
			return Integer.parseInt(threads);
		}
		else{
			LogFactory.writeLogEntry(getClass(), "Using default value for cpu_threads: " + defaultThreads);
			return defaultThreads;
		}
	}
	
	public int getFreeMemoryPercentage(){
		// The division truncates, as in free 3000 of limit 8000 giving 300000/8000 = 37. A null
		// operand throws NullPointerException, and a zero limit throws ArithmeticException from
		// divide.
		BigInteger numerator = getFreeMemory().multiply(BigInteger.valueOf(100));
		BigInteger denominator = getEffectiveAllocationLimit();
		return numerator.divide(denominator).intValue();
	}
	
	//memory in delta as a percentage of the effective allocation limit
	public int getMemoryInDeltaPercentage(){
		// Same truncating division as the free-memory percentage: delta 500 of limit 8000 gives
		// 50000/8000 = 6.
		BigInteger numerator = getMemorySizeInDelta().multiply(BigInteger.valueOf(100));
		BigInteger denominator = getEffectiveAllocationLimit();
		return numerator.divide(denominator).intValue();
	}

	public BigInteger getTotalCpuUserTime() {
		return totalCpuUserTime;
	}

	public void setTotalCpuUserTime(BigInteger totalCpuUserTime) {
		this.totalCpuUserTime = totalCpuUserTime;
	}

	public BigInteger getTotalCpuSystemTime() {
		return totalCpuSystemTime;
	}

	public void setTotalCpuSystemTime(BigInteger totalCpuSystemTime) {
		this.totalCpuSystemTime = totalCpuSystemTime;
	}

	public BigInteger getTotalCpuWioTime() {
		return totalCpuWioTime;
	}

	public void setTotalCpuWioTime(BigInteger totalCpuWioTime) {
		this.totalCpuWioTime = totalCpuWioTime;
	}

	public BigInteger getTotalCpuIdleTime() {
		return totalCpuIdleTime;
	}

	public void setTotalCpuIdleTime(BigInteger totalCpuIdleTime) {
		this.totalCpuIdleTime = totalCpuIdleTime;
	}
	
	public void setIsMasterHost(boolean value){
		isMasterHost = value;
	}
	
	public boolean isMasterHost(){
		return isMasterHost;
	}
	
	public void setScaleOutLandscape(boolean value){
		isScaleOutLandscape = value;
		
	}
	
	public boolean isScaleOutLandscape(){
		return isScaleOutLandscape;
	}
	
	/**
	 * Renders each map entry as "<key, value> " in the map's iteration order; an empty map yields
	 * "".
	 */
	private String printMap(){
		StringBuilder builder = new StringBuilder();
	
    	Set<Map.Entry<String, String>> entryset = hostInformationMap.entrySet();
    	
    	for(Map.Entry<String, String> e : entryset){
    		builder.append("<"+ e.getKey() + ", " + e.getValue() + "> ");
    	}
    	
		return builder.toString();
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("Host: " + getHost() + "\n");
		builder.append("CPU Usage: " + getCpuUsage() + "% \n");
		// The values 40 and 80 are only fallbacks for missing map keys, and each fallback also
		// writes a log entry.
		builder.append("CPU Cores: " + getCPUcores(40) + "\n");
		builder.append("CPU Threads: " + getCPUthreads(80) + "\n");
		builder.append("Effectiv Allocation limit: " + getEffectiveAllocationLimit() + "\n");
		builder.append("Free Memory: " + getFreeMemory() + "\n");
		builder.append("Used Memory: " + getUsedMemory() + "\n");
		// This percentage is computed unconditionally, so toString throws while free memory or the
		// allocation limit is still null.
		builder.append("Free Memory including unused allocated%: " + getFreeMemoryPercentage() + "% \n");
		builder.append("Start Timestamp: " + getStartTimeStamp() + "\n");
		builder.append("End Timestamp: " + getEndTimeStamp() + "\n");
		if (getEndTimeStamp() != null && getStartTimeStamp() != null){
			// Both timestamps are converted with getTime, so the delta is in milliseconds.
			builder.append("Timestamps Delta: " +  (getEndTimeStamp().getTime() - getStartTimeStamp().getTime() ) +"\n");
		}
		builder.append("Host Information: " + printMap() +"\n");
		
		return builder.toString();
		
	}

	public void setNumberOfSlaveNodes(int number) {
		numberOfSlaveNodes=number;
		
	}

	public int getNumberOfSlaveNodes() {
		return numberOfSlaveNodes;
	}
	
	public BigInteger getMemorySizeInDelta() {
		return memorySizeInDelta;
	}

	public void setMemorySizeInDelta(BigInteger memorySizeInDelta) {
		this.memorySizeInDelta = memorySizeInDelta;
	}
	
	/****************************************  ALGORITHM ********************************************/
	
	public void computeMergeTokens(int cores, int freeMemoryPercentage, int idlePercentage){
		LogFactory.writeLogEntry(getClass(), "merge tokens = 1 + cores * freeMemoryPercentage/100 * idlePercentage/100");
		// Java evaluates this left to right and truncates after each division. For example, cores
		// 8, free 50 and idle 30 give 8*50=400, 400/100=4, 4*30=120, 120/100=1, plus 1 = 2. With
		// non-negative inputs the result is at least 1.
		int res = 1 +  cores * freeMemoryPercentage /100 * idlePercentage/100;
		mergeTokens = res;
		LogFactory.writeLogEntry(getClass(), "Will merge " + mergeTokens +" tables in parallel");
	}
	
	public int getMergeTokens(){
		return mergeTokens;
	}

	
}
