/*
 * Builds a small shell script that calls one instance's HDB program with start or stop and exits
 * with its status. The file is named after the enum constant in lower case, so STOPDB gives a
 * relative file named stopdb.
 */
package com.sap.hdb.sl.lib.instance;

import com.sap.hdb.sl.lib.exceptions.HdbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StartStopScript {
	
	public enum FileName {
		STARTDB, STOPDB, STARTJ2EEDB, STOPJ2EEDB; 
	}

	private FileName name = null;
	private Sid sid = null;
	private InstanceNumber instanceNumber = null;
	
	public StartStopScript(FileName name, Sid sid, InstanceNumber instanceNumber) {
		this.name = name;
		this.sid = sid;
		this.instanceNumber = instanceNumber;
	}
	
	public List<String> getContent() {
		List<String> content = new ArrayList<String>();
		content.add("#!/bin/sh");
		content.add(this.getCallString());
		content.add("result=$?");
		content.add("exit $result");
		return content;
	}
	
	private String getCallString() {
		// With sid C11 and an instance number whose get() returns 00, STARTDB gives
		// '/usr/sap/C11/HDB00/HDB start'; the J2EE constants map to the same start and stop
		// options.
		return "/usr/sap/" + sid.get() + "/HDB" + instanceNumber.get() + "/HDB " + this.getOption();
	}

	private String getOption() {
		String option = null;
		switch(this.name) {
			case STARTDB:
			case STARTJ2EEDB:
				option = "start";
				break;
			case STOPDB:
			case STOPJ2EEDB:
				 option = "stop";
				break;
			default:
				throw new HdbException(this.name + " not a valid name!");
		}
		return option;
	}

	public File get() {
		return new File(this.name.toString().toLowerCase(Locale.ENGLISH));
	}
	
}
