/*
 * Collects four lists of gaps (roles, system privileges, object privileges and configurations) and
 * renders them as text entries or an HTML page. The add methods append with no removal of
 * duplicates, and addMissingPrivileges merges all four lists of another instance into this one.
 * The getters return the live lists, so a caller's changes to them change this object. hasMissing
 * is true as soon as any of the four lists has an entry.
 */
package com.sap.hdb.sl.lib.user.role;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.utils.cmd.clazz.ResultFileWriter;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

public class MissingPrivileges {

	ArrayList<String> missingRoles	 				= new ArrayList<String>();
	ArrayList<String> missingSysPrivileges 			= new ArrayList<String>();
	ArrayList<String> missingObjectPrivileges 		= new ArrayList<String>();
	/**
	 * Each configuration is a String[] shown with Arrays.toString, so {"a", "b"} appears as "[a,
	 * b]".
	 */
	ArrayList<String[]> missingConfigurations 		= new ArrayList<String[]>();
	
	public MissingPrivileges(DatabaseUserRole userRole) {
		
	}

	public MissingPrivileges() {
		
	}

	public ArrayList<String> getMissingRoles() {
		return missingRoles;
	}

	public void addMissingRoles(ArrayList<String> missingRoles) {
		this.missingRoles.addAll(missingRoles);
	}

	public ArrayList<String> getMissingSysPrivileges() {
		return missingSysPrivileges;
	}

	public void addMissingSysPrivileges(ArrayList<String> missingSysPrivileges) {
		this.missingSysPrivileges.addAll(missingSysPrivileges);
	}

	public ArrayList<String> getMissingObjectPrivileges() {
		return missingObjectPrivileges;
	}

	public void addMissingObjectPrivileges(ArrayList<String> missingObjectPrivileges) {
		this.missingObjectPrivileges.addAll(missingObjectPrivileges);
	}

	public ArrayList<String[]> getMissingConfigurations() {
		return missingConfigurations;
	}

	public void addMissingConfigurations(ArrayList<String[]> missingConfigurations) {
		this.missingConfigurations.addAll(missingConfigurations);
	}

	/**
	 * Appends the other instance's entries after this one's. Merging an instance into itself would
	 * hand addAll its own list.
	 */
	public void addMissingPrivileges(MissingPrivileges object) {
		this.missingRoles.addAll(object.getMissingRoles());
		this.missingSysPrivileges.addAll(object.getMissingSysPrivileges());
		this.missingObjectPrivileges.addAll(object.getMissingObjectPrivileges());
		this.missingConfigurations.addAll(object.getMissingConfigurations());
	}

	public boolean hasMissing() {
		if (!this.missingRoles.isEmpty() ||
			!this.missingSysPrivileges.isEmpty() ||
			!this.missingObjectPrivileges.isEmpty() ||
			!this.missingConfigurations.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Appends roles, then system privileges, then object privileges, one entry per append call.
	 * Configurations are not passed to the writer.
	 */
	public void writeToResultFile(ResultFileWriter writer) {
		for (String role : this.missingRoles) {
			writer.append(role);
		}
		for (String sysPriv : this.missingSysPrivileges) {
			writer.append(sysPriv);
		}
		for (String objectPriv : this.missingObjectPrivileges) {
			writer.append(objectPriv);
		}
	}
	
	/**
	 * Overwrites missingPrivileges.html in the working directory and omits empty sections. The
	 * writer is flushed and closed.
	 */
	public void writeToHtmlFile() {
		PrintWriter pw;
		// The relative path resolves against the process's working directory.
		pw = createHtmlWriter("./missingPrivileges.html");
		
		pw.println("<!DOCTYPE html>");
		pw.println("<html>");
		pw.println("<style>table, th, td {border: 1px solid black; border-collapse: collapse;}</style>");
		pw.println("<head>");
		pw.println("<h1>Missing privileges</h1>");
		pw.println("<body>");

		
		// Each non-empty list gets one single-column table, and each entry is printed on its own
		// line inside its cell.
		if (!this.missingRoles.isEmpty()) {
			pw.println("<table>");
			pw.println("<tr><th>Missing Roles:</th></tr>");
			for (String role : this.missingRoles) {
				pw.println("<tr><td>");
				pw.println(role);
				pw.println("</td></tr>");
			}
			pw.println("</table>");
			pw.println("<br/>");
		}
		if (!this.missingSysPrivileges.isEmpty()) {
			pw.println("<table>");
			pw.println("<tr><th>Missing System Privileges:</th></tr>");
			for (String sysPriv : this.missingSysPrivileges) {
				pw.println("<tr><td>");
				pw.println(sysPriv);
				pw.println("</td></tr>");
			}
			pw.println("</table>");
			pw.println("<br/>");
		}
		if (!this.missingObjectPrivileges.isEmpty()) {
			pw.println("<table>");
			pw.println("<tr><th>Missing Object Privileges:</th></tr>");
			for (String execPriv : this.missingObjectPrivileges) {
				pw.println("<tr><td>");
				pw.println(execPriv);
				pw.println("</td></tr>");
			}
			pw.println("</table>");
			pw.println("<br/>"); 
		}
		if (!this.missingConfigurations.isEmpty()) {
			pw.println("<table>");
			pw.println("<tr><th>Missing Configurations:</th></tr>");
			for (String[] configuration : this.missingConfigurations) {
				pw.println("<tr><td>");
				pw.println(Arrays.toString(configuration));
				pw.println("</td></tr>");
			}
			pw.println("</table>");
			pw.println("<br/>");
		}
		pw.println("</body>");
		pw.println("</html>");
		pw.flush();
		pw.close();
	}
	
	private PrintWriter createHtmlWriter(String htmlFile) {
		// A FileNotFoundException is rethrown as HdbException, keeping only its message.
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(htmlFile);
		} catch (FileNotFoundException e) {
			throw new HdbException(e.getMessage());
		}
		return pw;
	}
}
