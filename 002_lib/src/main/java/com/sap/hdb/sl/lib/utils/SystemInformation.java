package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.instance.HdbVersion;
import com.sap.hdb.sl.lib.instance.Hostname;
import com.sap.hdb.sl.lib.instance.InstallationPath;
import com.sap.hdb.sl.lib.instance.Instance;
import com.sap.hdb.sl.lib.instance.InstanceFactory;
import com.sap.hdb.sl.lib.instance.InstanceGroup;
import com.sap.hdb.sl.lib.instance.InstanceNumber;
import com.sap.hdb.sl.lib.instance.Sid;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * This class handles all stdout information about existing SAP HANA systems.
 * It parses the output of listing the systems into Instance-Groups.
 */
public class SystemInformation extends HdbInst {

	//List of Instance-Groups (or systems) on the input hostname
	private List<InstanceGroup> instanceGroups = null;
	//List of instance numbers already in use on the machine
    private List<InstanceNumber> usedInstanceNumbers = null;
    //The next free instance number on the machine
    private InstanceNumber nextFreeInstanceNumber = null;
    //InstanceGroup that is currently processed
    private InstanceGroup currentInstanceGroup = null;



    public SystemInformation(HdbInstExecutable hdbInstExecutable) {
    	super(hdbInstExecutable);
	}

    //Returns the next free instance number to be used
    public InstanceNumber getInstanceNumberForUse() {
    	// The listing runs only while this field is null. If the output has no "NEXT FREE INSTANCE
    	// NUMBER:" line, it stays null, so every call lists again and returns null.
    	if(null == nextFreeInstanceNumber)
    		listSystems();
    	return nextFreeInstanceNumber;
    }

    //Returns a list of all instance-numbers currently in use
	public List<InstanceNumber> getInstanceNumbersInUse() {
		// This field also stays null when the output has no "ALREADY USED INSTANCE NUMBERS:" line,
		// and each call then lists again.
		if(null == usedInstanceNumbers)
			listSystems();
		return usedInstanceNumbers;
	}

	//Handle every output-line of stdout and map it onto an attribute of the class
	@Override
	protected void handleStdoutStderr(String message) {

		final String line = message.trim();

		// The header check comes first, so a header line starts a new current group even while
		// another group is open.
		if(lineContainsDescription(line))
			createNewInstanceGroup(line);

		else if(currentInstanceGroup != null) {
			if(line.length() > 0)
				addInstanceToGroup(line);
			else {
				// A blank line closes the open group. A group is added to instanceGroups only when
				// a blank line follows it.
				addInstanceGroup(currentInstanceGroup);
				currentInstanceGroup = null;
			}
		}

		else if(line.toUpperCase(Locale.ENGLISH).startsWith("ALREADY USED INSTANCE NUMBERS:")){
			// The value after the first ':' is split on commas, and each piece is passed
			// untrimmed. For example, ":00, 01" gives "00" and " 01".
			String subLine = line.substring(line.indexOf(":") + 1);		//line has value between ':' and EOL

			if(subLine.contains(",")) {
				for(final String number : subLine.split(",")) {
					addInstanceNumberInUse(new InstanceNumber(number));
				}
			}
			else {
				addInstanceNumberInUse(new InstanceNumber(subLine));
			}

		}
		else if(line.toUpperCase(Locale.ENGLISH).startsWith("NEXT FREE INSTANCE NUMBER:")){
			String number = line.substring(line.indexOf(":") + 1);      //line has value between ':' and EOL
			nextFreeInstanceNumber = new InstanceNumber(number);
		}

	}

	private void addInstanceToGroup(String line) {
		final int firstBlank = line.indexOf(" ");
		final int versionInLine = line.indexOf("version:");
		//Instance type is the first token of the line
		final Instance.Type instanceType = Instance.Type.valueOf(line.substring(0, firstBlank));
		Instance instance = null;

		if(Instance.Type.HDB.equals(instanceType)) {
			//get Instance-number e.g.: "00"
			final String instanceNumber = line.substring(firstBlank, versionInLine).trim();
			//get Version e.g.: "1.00.22.07"
			final String version = line.substring((versionInLine + "version:".length()), line.indexOf("hosts:"));
			//get Hostname (last token of the line)
			final String hostname = line.substring(line.lastIndexOf(" "));

			instance = InstanceFactory.getInstance(instanceType, new InstanceNumber(instanceNumber), new HdbVersion(version), new Hostname(hostname));
		}
		else {
			// For every type other than HDB, everything after the type token is taken as the
			// instance number.
			final String instanceNumber = line.substring(firstBlank);
			instance = InstanceFactory.getInstance(instanceType, new InstanceNumber(instanceNumber));
		}

		currentInstanceGroup.addInstance(instance);
	}

	//Creates a new instance-group
	private void createNewInstanceGroup(String line) {
//		this method processes the first line of every instance-group

		String sid = line.substring(0, 3);	//SID has a length of 3 characters
		// A header line is the 3-character SID, then the path, then the description as the last
		// blank-separated token. Any parsing failure is rethrown with the offending line.
		String path = line.substring(3,line.lastIndexOf(" ")).trim();
		String description = line.substring(line.lastIndexOf(" ")).trim();
		try {
			currentInstanceGroup = new InstanceGroup(new Sid(sid) , new InstallationPath(path), InstanceGroup.Description.valueOf(description));
		}
		catch(Exception e) {
			throw new HdbException(e.getMessage() + " error during parsing of line: " + line);
		}

	}


	//Adds a new instance-group to the instances attribute of this class
	private void addInstanceGroup(InstanceGroup newInstanceGroup) {
		if(null == instanceGroups) {
			instanceGroups = new ArrayList<InstanceGroup>();
		}
		instanceGroups.add(newInstanceGroup);

	}

	//If need be initialize and add a newly found instance-number into the list of used numbers
	private void addInstanceNumberInUse(InstanceNumber number) {
		if(null == usedInstanceNumbers) {
			usedInstanceNumbers = new ArrayList<InstanceNumber>();
		}
		usedInstanceNumbers.add(number);
	}


	//Returns all instance-groups found on the input hostname
	public List<InstanceGroup> getInstanceGroups() {
		if(null == instanceGroups) {
			listSystems();
			// No system installed: an empty list, so that the callers find none
			if(null == instanceGroups)
				instanceGroups = new ArrayList<InstanceGroup>();
		}
		return instanceGroups;
	}

	//Returns the instance-group to the corresponding sid
	public InstanceGroup getInstanceGroup(Sid sid) {
		InstanceGroup group = null;
		// The first group with a matching SID wins. If none matches, an HdbException is thrown
		// rather than null returned.
		for(final InstanceGroup g : getInstanceGroups()) {
			if(sid.equals(g.getSid())) {
				group = g;
				break;
			}
		}

		if(null == group)
				throw new HdbException(sid + " no such system!");
		return group;
	}

	//Returns a specific instance on a given sid
	public Instance getInstance(Instance.Type type, Sid sid) {
		Instance instance = null;
		for(final InstanceGroup group : getInstanceGroups()) {
			// Only the first group with this SID that holds the type is used.
			if(group.getSid().equals(sid) && group.containsInstance(type)) {
				instance = group.getInstance(type);
				break;
			}
		}
		if(null == instance)
			throw new HdbException(sid + " No instance of type " + type.toString() + " exists for that sid!");
		else
			return instance;
	}


	public boolean doesInstanceGroupExist(Sid sid) {
		boolean exists = false;
		for(final InstanceGroup group : getInstanceGroups()) {
			if(group.getSid().equals(sid)) {
				exists = true;
				break;
			}
		}

		return exists;
	}


	public boolean doesInstanceExist(Instance.Type type) {
		boolean exists = false;
		for(final InstanceGroup group : getInstanceGroups()) {
			if(group.containsInstance(type)) {
				exists = true;
				break;
			}
		}

		return exists;
	}


	public boolean doesInstanceExist(Instance.Type type, Sid sid) {

		boolean exists = false;
		for(final InstanceGroup group : getInstanceGroups()) {
			if(group.getSid().equals(sid) && group.containsInstance(type)) {
				exists = true;
				break;
			}
		}

		return exists;
	}


	public List<Instance> getInstances(Instance.Type type) {
	final	List<Instance> instances = new ArrayList<>();

		for(final InstanceGroup group : getInstanceGroups()) {
				if(group.containsInstance(type)) {
					final Instance instance = group.getInstance(type);
					instances.add(instance);
				}
			}

		return instances;
}

	/**
	 * Numbers are compared with equals against the listed numbers in use.
	 */
	public boolean isInstanceNumberFree(InstanceNumber instanceNumber) {
		boolean isFree = true;
		final List<InstanceNumber> numbersInUse = getInstanceNumbersInUse();
		if(null == numbersInUse)
			return isFree;
		for(final InstanceNumber tmpNumber : numbersInUse) {
			if(tmpNumber.equals(instanceNumber)) {
				isFree = false;
				break;
			}
		}
		return isFree;
	}

	//Tests if a given line contains a InstanceGroup-description
	//Needed in parsing process to identify the first line of a new instance-group
	private boolean lineContainsDescription(String lineParam) {
		boolean containsDescription = false;
		// Matching is case-insensitive and finds a description anywhere in the line, not only as
		// its last token.
		final String line = lineParam.toUpperCase(Locale.ENGLISH);

		for(final InstanceGroup.Description description : InstanceGroup.Description.values()) {
			final String upperDescr = description.toString().toUpperCase(Locale.ENGLISH);
			if(line.contains(upperDescr)) {
				containsDescription = true;
				break;
			}
		}

	return containsDescription;
	}

}
