/*
 * Runs the executable held in hdbUpdRegExecutable in batch mode to install a delivery unit,
 * logging in as the configured system user and passing that user's password as an XML document on
 * standard input.
 */
package com.sap.hdb.sl.lib.utils;

import com.sap.hdb.sl.lib.operating.system.ExternalProcess;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterMap;
import com.sap.hdb.sl.lib.utils.cmd.clazz.CmdClazzParameterName;

public class HdbUpdReg extends ExternalProcess {
	
	protected String hdbUpdRegExecutable = null;
	protected String delivery_unit = null;
	protected String system_user = null;
	protected String system_user_password = null;
	protected String parameters = null;
	
	public HdbUpdReg(String hdbUpdRegExecutable) {
		this.hdbUpdRegExecutable = hdbUpdRegExecutable;
	}
	
	
	public HdbUpdReg(CmdClazzParameterMap parameters) {
		// All three map lookups must return a parameter; the user is fixed to SYSTEM and only the
		// password comes from the map.
		this.hdbUpdRegExecutable = parameters.get(CmdClazzParameterName.HDBLCMEXE).getValue();
		this.delivery_unit = parameters.get(CmdClazzParameterName.ARCHIVES).getValue();
		this.system_user = "SYSTEM";
		this.system_user_password = parameters.get(CmdClazzParameterName.DATABASE_SYSTEM_USER_PASSWORD).getValue();
	}	
	
	private String[] getPasswordsForStdinInXML() {
		// Split any "]]>" so the password cannot end the CDATA section early
		String password = system_user_password == null ? null
				: system_user_password.replace("]]>", "]]]]><![CDATA[>");
		// Only the system_user_password element is written here.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<Passwords>"
				+ "<system_user_password><![CDATA["+password+"]]></system_user_password>"
				+ "</Passwords>";
		
		return new String[] { xml };
	}
	
	public void installDeliveryUnit() {
		
		// Delivery unit and user are joined to their flags with =, so each is a single token such
		// as --system_user=SYSTEM.
		String commandLine[] = new String[] { 
				this.hdbUpdRegExecutable, 
				"--batch",
				"--read_password_from_stdin=xml",
				"--delivery_unit="+this.delivery_unit, 
				"--system_user="+this.system_user
		};
		
		execute(commandLine, getPasswordsForStdinInXML());
	}
	
	
	@Override
	protected void handleStdoutStderr(String message) {
		// Output is echoed to standard output and not inspected for errors.
		System.out.println(message);		
	}
}
