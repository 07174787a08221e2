/*
 * Runs the sapgenpse tool to export certificates and keys from a PSE file into files in the
 * working directory for JavaKeystore. Each export builds an argument array and hands it to the
 * inherited execute. Output comes back through handleStdoutStderr, which also appends it to a file
 * once exportPKlist has set outputFile. The export password is JavaKeystore's keyphrase.
 */
package com.sap.hdb.sl.lib.security;

import com.sap.hdb.sl.lib.exceptions.HdbException;
import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.operating.system.ExternalProcess;
import com.sap.hdb.sl.lib.operating.system.OsToolBox;
import com.sap.hdb.sl.lib.operating.system.OsToolboxFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

//TODO get output from sapgenpse, and get list of certs..
/**
 * Java wrapper around sapgenpse 
 */
public class Sapgenpse extends ExternalProcess {
	private String sapgenpseExe="sapgenpse";
	private static final String rootCertificate="server_root.crt";
	private static final String keyCertificate="hdbkeystore.p12";
	private String outputFile=null;
	private String outputString="";
	private boolean printOutput=true;
	private OsToolBox os = OsToolboxFactory.getToolbox();
	
	public static String SAPCLI_PSE = "sapcli.pse";
	public static String SAPSRV_PSE = "sapsrv.pse";
	public Sapgenpse() {
		// Example: on Windows with only DIR_PUT set to C:\put, this yields C:\put/sapgenpse.exe;
		// with neither variable set, the bare name stays.
		this.sapgenpseExe= sapgenpseExe + (os.onWindows()?".exe":"");
		//get path to sapgenpse, parameter
		String path = System.getenv().get("SAPINST_EXE_DIR");
		if (null == path){
			path = System.getenv().get("DIR_PUT");
		}
		if (null != path){
			sapgenpseExe = path+"/"+sapgenpseExe;
		}
	}

	/**
	 * Logs and throws HdbException unless sapgenpseExe names an existing regular file.
	 */
	private void checkExecutable() throws HdbException {
		File sapgenpse = new File(sapgenpseExe);
		if (!(sapgenpse.exists() && sapgenpse.isFile())){
			LogFactory.writeLogEntry(this.getClass(), "sapgenpse executable not found: "+ sapgenpseExe);
			throw new HdbException("sapgenpse executable not found: "+ sapgenpseExe);
		}
	}
	public Sapgenpse(String exe) {
		this.sapgenpseExe = exe;
	}
	private int executeWithReturn(String[] command) {
		execute(command);
		return this.exitValue;
	}
	public String printHelp(){
		LogFactory.writeLogEntry(this.getClass(), "Printing help ");
		String help[] = new String[]{sapgenpseExe,"-h"};
		execute(help);
		return null;
	}

	public String exportRootCertificate(String certificate) {
		LogFactory.writeLogEntry(this.getClass(), "Exporting root certificate from : "+certificate);
		// On exit code 24, a second run without -r writes the PSE's own certificate to the same
		// server_root.crt file instead.
		String export[] = new String[]{sapgenpseExe,"export_own_cert","-r","-v","-f","x509","-o",getRootCertificateName(),"-p",certificate};
		int retcode = executeWithReturn(export);
		if (retcode==24) {//--> no root certificate, only one x509 certificate found
			LogFactory.writeLogEntry(this.getClass(), "Exporting self-signed root certificate from : "+certificate);
			export = new String[]{sapgenpseExe,"export_own_cert","-v","-f","x509","-o",getRootCertificateName(),"-p",certificate};
			execute(export);
		}
		return null;
	}
	
	public String exportPKlist(String certificate) {
		LogFactory.writeLogEntry(this.getClass(), "Exporting PKlist from : "+certificate);
		//the PEM list printed by sapgenpse is written to the root certificate file in handleStdoutStderr
		outputFile = getRootCertificateName();
		new File(outputFile).delete();
		// outputFile stays set on this instance. Any existing root certificate file is removed
		// first, and output is then appended line by line.
		String export[] = new String[]{sapgenpseExe,"maintain_pk","-l","PEMlist","-p",certificate};
		// Here the result is the captured console output, not a file that sapgenpse writes itself.
		execute(export);
		return getRootCertificateName();
	}
	
	public String exportKeyCertificate(String certificate){
		LogFactory.writeLogEntry(this.getClass(), "Exporting key(s) from : "+certificate);
		// The PKCS#12 file hdbkeystore.p12 is locked with JavaKeystore's keyphrase, so the same
		// password later opens it as a keystore.
		String[] export = new String[]{sapgenpseExe,"export_p12","-z",getKeyStorePassword(),"-p",certificate,getKeyCertificateName()};
		execute(export);
		return null;
	}
	
	public String exportPrivateKey(String certificate) {
		LogFactory.writeLogEntry(this.getClass(), "Exporting key(s) from : " + certificate);
		String[] export = new String[] { sapgenpseExe, "export_p8", "-p", certificate, "deleteme.pem" };
		// Four empty input lines go to execute along with the command; the key lands in
		// deleteme.pem, which readFromFileToString reads and then deletes.
		String[] in = new String[] { "", "", "", "" };
		execute(export, in);
		String privateKey = readFromFileToString("deleteme.pem");
		return privateKey;
	}

	/**
	 * Each line gets a trailing newline; on a read error the partial text is returned, and
	 * deletion is attempted in finally either way.
	 */
	protected String readFromFileToString(String filename) {
		StringBuilder contentBuilder = new StringBuilder();
		File theFile = new File(filename);
		try {
			BufferedReader br = new BufferedReader(new FileReader(filename));
			String sCurrentLine;
			while ((sCurrentLine = br.readLine()) != null) {
				contentBuilder.append(sCurrentLine).append("\n");
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			theFile.delete();
		}
		return contentBuilder.toString();
	}

	private String getKeyStorePassword(){
		// A new JavaKeystore registers the keyphrase with PasswordFactory; a missing MEM entry is
		// first saved as the default marker.
		return new JavaKeystore().getKeyStorePassword();
	}

	@Override
	protected void handleStdoutStderr(String message) {
		// outputString always accumulates; the file write reopens outputFile in append mode for
		// each message, one line each.
		this.outputString+=message;
		if (printOutput && outputFile!=null){
			try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile,true));
				writer.append(message + "\n");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	public static String getRootCertificateName() {
		return rootCertificate;
	}
	
	public static String getKeyCertificateName() {
		return keyCertificate;
	}
}
