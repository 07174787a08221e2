package com.sap.hdb.sl.lib.operating.system;

import com.sap.hdb.sl.lib.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * class to provide HdbEnvironmentVariableValue with value as a String 
 */
public class HdbEnvironmentVariableValue {
	/**
	 * Filled by split; repeated calls append to the same list.
	 */
	private List<String[]> keyValue= null;
	private String value= null;
	
	/* protected constructor so creation of instances only via HdbEnvironmentFactory */
	protected HdbEnvironmentVariableValue() {
		value = "";
		keyValue = new ArrayList<String[]>();
	}
	
	protected HdbEnvironmentVariableValue(String value) {
		this.value = value;
		keyValue = new ArrayList<String[]>();
	}
	
	public String get() {
		return value;
	}
	
	public List<String[]> split(OsToolBox osToolBox) {
		String splitter = null;
		// The separator is ':' on Unix and ';' otherwise.
		if (osToolBox.onUnix()) {
			splitter = ":";
		} else {
			splitter = ";";
		}
		
		
		// String.split drops trailing empty entries, so "a=1:" yields only "a=1".
		String[] keyValues = value.split(splitter);
		
		//Split every key value pair by '='
		for (String kv : keyValues) {
			// Examples: "a=b" gives [a, b], while "a" and "a=" both give [a, ""]. "a=b=c" splits
			// into 3 parts, so it is logged and skipped.
			String[] arr = kv.split("=");
			if (arr.length == 2) {
				keyValue.add(arr);
			} else if (arr.length ==1){
				keyValue.add(new String[] { arr[0], "" }); //value is empty (nothing after =)
			} else {
					LogFactory.writeLogEntry(getClass(), keyValue + " Result of split using '=' should be 1 or 2 but was: " + arr.length);
			}
		}
		
		return keyValue;
	}

}
