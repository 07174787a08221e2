package com.sap.hdb.sl.lib.security;

import com.sap.hdb.sl.lib.logging.LogFactory;
import com.sap.hdb.sl.lib.mem.HdbsllibMem;
import com.sap.hdb.sl.lib.user.password.PasswordFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Deal with the Java keystore and truststore.
 *
 */
public class JavaKeystore {
	
	/**
	 * MEM key that holds the keytool password. DEFAULT is the marker stored under it, and
	 * DEFAULT_KEYPHRASE is the password returned while that marker is present.
	 */
	private static final String KEYTOOL_KEYPHRASE = "[Keytool_Keyphrase]";
	private static final String DEFAULT_KEYPHRASE="<DEFAULT_KEYPHRASE>";
	private static final String DEFAULT="<DEFAULT>";
	
	private String truststoreName = 		new String("hdbtruststore");
	private String truststoreCustomName = 	new String("hdbtruststore_CUSTOM");
	/**
	 * Matches the PKCS#12 file name that Sapgenpse exports, so getDefaultKeyStore finds an earlier
	 * export.
	 */
	private String keystoreName = 			Sapgenpse.getKeyCertificateName();
	private String keystoreCustomName = 	new String("hdbkeystore_CUSTOM");
	private Class<?> Keystore;
	private HdbsllibMem mem = HdbsllibMem.getInstance();

	private String alias = "install_ssl";

	//runs keytool's main method, looked up under its old or its new class name
	private void callMain(String[] args) {
		try {
			try {
				Keystore = ClassLoader.getSystemClassLoader().loadClass("sun.security.tools.KeyTool");
			} catch (ClassNotFoundException nf) {
				Keystore = ClassLoader.getSystemClassLoader().loadClass("sun.security.tools.keytool.Main");
			}

			Method main = Keystore.getMethod("main", new Class[] { String[].class });
			main.invoke(null, new Object[] { args });
		} catch (Exception e) {
			// Reflection and keytool failures become unchecked. Every caller in this class catches
			// and logs them.
			throw new RuntimeException(e);
		}
	}

	public JavaKeystore(){
		// Reading the password can also write the DEFAULT marker into the MEM on first use.
		PasswordFactory.addGenericPassword(getKeyStorePassword());
	}

	/**
	 * A custom file wins over the standard one. Names are relative to the working directory.
	 * Returns null when neither exists.
	 */
	public String getDefaultTrustStore(){
		File cust = new File(truststoreCustomName);
		if (cust.exists() && cust.isFile()){
			LogFactory.writeLogEntry(this.getClass(), "Found custom truststore... " + cust.getAbsolutePath()+"");
			return truststoreCustomName;
		}
		File trust = new File(truststoreName);
		if (trust.exists() && trust.isFile()) {
			LogFactory.writeLogEntry(this.getClass(), "Found existing truststore... " + trust.getAbsolutePath()+"");
			listTrustStore();
			return truststoreName;
		}
		return null;
	}
	public String getTrustStore(String certificate){
		//first see if there's already a truststore or custom one available
		String trustStore = getDefaultTrustStore();
		if (trustStore == null){
			trustStore = certificate;
			//is it a pse file?
			try{
				File cert = new File(certificate);
				String certName = cert.getName();
				// Accepts ".pse" anywhere in the lower-cased name. sapcli.pse has its PK list
				// exported; any other PSE has its root certificate exported. Either way the result
				// goes to the root certificate file.
				if (cert.exists() && cert.isFile() && certName.toLowerCase(Locale.ENGLISH).indexOf(".pse")>-1){
					//use sapgenpse to get trust store
					Sapgenpse genpse = new Sapgenpse();
					if (certName.toLowerCase(Locale.ENGLISH).equals(Sapgenpse.SAPCLI_PSE)){
						genpse.exportPKlist(certificate);
					} else {
						genpse.exportRootCertificate(certificate);
					}
					trustStore = Sapgenpse.getRootCertificateName();
				}
				//check how many certificates are in the file
				List<String> certificates = getCertificateList(trustStore);
				if (certificates.isEmpty()){
					throw new IOException("No certificates found in " + trustStore + ".");
				}
				// Aliases are numbered from 1, for example install_ssl_1, install_ssl_2.
				int index = 1;
				for (String certificateName : certificates) {
					//import into trust store
					importCertificate(certificateName, this.alias + "_" + index);
					//clean up temporary file
					if (!trustStore.equals(certificateName)){
						//if trust store and certificate name are equal, do not delete it.
						new File(certificateName).delete();
					}
					index++;
				}
				listTrustStore();
				// On success the import target, not the input file, is returned.
				return truststoreName;
			} catch(Exception e){
				// On failure, falls back to returning the input path, or the root certificate name
				// if sapgenpse already ran.
				LogFactory.writeLogEntry(getClass(), e.getMessage());
			}
		}
		return trustStore;
	}

	// Returns list of certificates. Unless the file is a .cer file or the root certificate file with several certificates, the file is returned as is.
	// Otherwise, certificates files are creates and file names are returned.
	private List<String> getCertificateList(String truststore) {
		List<String> certificates = new ArrayList<>();
		int certificateIndex = 0;
		File truststoreFile = new File(truststore);
		if (truststoreFile.exists() && truststoreFile.isFile()){
			StringBuilder content = new StringBuilder();;
			List<StringBuilder> contentList = new ArrayList<>();
			try {
				BufferedReader br = new BufferedReader(new FileReader(truststore));
				String sCurrentLine;
		
				while ((sCurrentLine = br.readLine()) != null) {
					content.append(sCurrentLine).append("\n");
					if (sCurrentLine.indexOf("-----END")>-1){
						certificateIndex++;
						contentList.add(content);
						content = new StringBuilder();
					}
				}
				br.close();
				LogFactory.writeLogEntry(getClass(), "Found "+ certificateIndex + " certificates in " + truststore + "." );
				
				//a .cer file or the root certificate file (a PEM list exported by sapgenpse) with multiple certificates is split into one file per certificate
				if ((truststoreFile.getName().endsWith(".cer") || truststoreFile.getName().equals(Sapgenpse.getRootCertificateName())) && certificateIndex > 1){
					LogFactory.writeLogEntry(getClass(), truststore + " contains multiple certificates, adding to Java keystore individually." );
					certificates = getCertificatesList(contentList);
				} else {
					certificates.add(truststore);
				}
				
			}  catch (IOException e){
				LogFactory.writeLogEntry(getClass(), "Error reading certificates from " + truststore + ": " + e.getMessage());
			}
		}
		return certificates;
	}

	// Creates separate file with each certificate. Returns list of filenames witth certificates.
	private List<String> getCertificatesList(List<StringBuilder> content) throws FileNotFoundException {
		List<String> certificates = new ArrayList<>();
	
		int index = 1;
		for (StringBuilder stringBuilder : content) {
			String outfile = "certificate_" + index + ".cer";
			PrintWriter out = new PrintWriter(outfile);
			out.print(stringBuilder.toString());
			out.close();
			index++;
			certificates.add(outfile);
		}
		return certificates;
	}

	private void importCertificate(String certificateFile, String alias) {
		LogFactory.writeLogEntry(this.getClass(),"Importing certificate from " + certificateFile + "");
		// -noprompt keeps keytool from waiting for input. A failed import is only logged, so the
		// remaining certificates are still imported.
		String[] create={"-importcert","-v","-keystore",truststoreName,"-file",certificateFile,"-alias",alias,"-storepass",getKeyStorePassword(),"-trustcacerts","-noprompt", "-debug" };
		try {
			callMain(create);
		} catch (Exception e) {
			LogFactory.writeLogEntry(this.getClass(),e.getMessage());
		}
	}

	private void deleteCertificateFromTrustStore(){
		String[] delete={"-delete","-keystore",truststoreName,
				"-alias",alias,"-storepass",getKeyStorePassword(), "-debug" };
		try {
			callMain(delete);
		} catch (Exception e) {
			LogFactory.writeLogEntry(this.getClass(),e.getMessage());
		}
	}
	private void listTrustStore(){
		String[] list={"-list","-v","-keystore",truststoreName,"-storepass",getKeyStorePassword(), "-debug" };
		try {
			callMain(list);
		} catch (Exception e) {
			LogFactory.writeLogEntry(this.getClass(),e.getMessage());
		}
	}
	public String getDefaultKeyStore(){
		File cust = new File(keystoreCustomName);
		if (cust.exists() && cust.isFile()){
			LogFactory.writeLogEntry(getClass(), "Found custom keystore: " + cust.getAbsolutePath()+"");
			return keystoreCustomName;
		}
		File trust = new File(keystoreName);
		if (trust.exists() && trust.isFile()) {
			LogFactory.writeLogEntry(getClass(), "Found existing keystore: " + trust.getAbsolutePath()+"");
			return keystoreName;
		}
		return null;
	}

	/**
	 * Falls back to returning the given path unchanged when it is not a PSE file or sapgenpse
	 * fails.
	 */
	public String getKeyStore(String certificate){
		String keyStore = getDefaultKeyStore();
		if (keyStore == null){
			File cert = new File(certificate);
			if (!cert.exists()){
				//certificate does not exist
			}
			if (cert.exists() && cert.isFile() && cert.getName().toLowerCase(Locale.ENGLISH).indexOf(".pse")>-1 ) {
				//use sapgenpse to get key store
				try{
					Sapgenpse genpse = new Sapgenpse();
					genpse.exportKeyCertificate(certificate);
					keyStore = Sapgenpse.getKeyCertificateName();
				} catch(Exception e){
					LogFactory.writeLogEntry(getClass(), "Error executing sapgenpse: " + e.getMessage());
					return certificate;
				}
			} else {
				return certificate;
			}
		}
		return keyStore;
	}
	
	//To support a customer specific keyphrase, 
	//save it in the MEM under [Keytool_Keyphrase] = <your specific keyphrase> OR <DEFAULT> for default
	public String getKeyStorePassword() {
		// Null means the key is absent. The marker is saved so later reads see DEFAULT. Any other
		// stored value is returned verbatim.
		String pw = mem.read(KEYTOOL_KEYPHRASE);
		if (pw==null) {
			mem.save(KEYTOOL_KEYPHRASE, DEFAULT);//the keyphrase is not in the MEM.
		}else {
			if (!pw.equals(DEFAULT)) {//if the keyphrase is here and is different than DEFAULT, return it.
				return pw;
			}
		}
		return DEFAULT_KEYPHRASE;
	}

}
