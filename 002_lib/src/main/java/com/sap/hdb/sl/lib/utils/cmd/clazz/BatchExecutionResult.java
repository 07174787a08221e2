package com.sap.hdb.sl.lib.utils.cmd.clazz;

import java.util.HashMap;
import java.util.Map;

/**
 * batch execution result keeper
 *
 * the BatchExecutionResult class is a container class which may be used by CmdClazz implementations to share informations to other
 * CmdClazz.
 */
public class BatchExecutionResult {

	Map<String, String>	resultMap		= new HashMap<String, String>();
	Map<String, Object>	objectResultMap	= new HashMap<String, Object>();

	/**
	 * Adding an existing key replaces its value.
	 */
	public void addResult(String key, String value) {
		this.resultMap.put(key, value);
	}

	/**
	 * Returns null both for an absent key and for a stored null value.
	 */
	public String getResult(String key) {
		if (this.resultMap.containsKey(key)) {
			return this.resultMap.get(key);
		}
		return null;
	}

	public void addObjectResult(String key, Object object) {
		this.objectResultMap.put(key, object);
	}

	public Object getObjectResult(String key) {
		if (this.objectResultMap.containsKey(key)) {
			return this.objectResultMap.get(key);
		}
		return null;
	}

}
