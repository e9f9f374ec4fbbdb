/*
 * Command-line tool that replaces all entries of the agent keystore with key entries taken from a
 * PKCS12 or JCEKS file. main parses and pre-checks the arguments, decrypts the agent keystore
 * password from the agent configuration, and calls importKS. It then records a success or failure
 * audit event and exits with the result code. importKS runs every validation first, including an
 * admin credential check against the instance record in the database. Only if all validations pass
 * does it load both keystores, empty the agent keystore, copy the key entries and write the agent
 * keystore back to a file.
 */
package com.ibm.sklm.agent.utilities;

import com.ibm.sklm.agent.config.helper.AgentConfigHelper;
import com.ibm.sklm.agent.db.dao.KMTMultiMasterInstanceEntity;
import com.ibm.tklm.common.agent.exception.AgentException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.util.Enumeration;

public class SKLMImportKS {

	private static final String KS_TYPE_PKCS12 = "PKCS12";
	private static final String KS_TYPE_JCEKS = "JCEKS";
	private static PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");

	/**
	 * Matching is exact and case-sensitive; main upper-cases and trims the type before it reaches
	 * here.
	 */
	private boolean validateKSType(String ksType) {
		return (ksType != null
				&& ksType.trim().length() >= 5 && (ksType
				.equals(KS_TYPE_PKCS12) || ksType.equals(KS_TYPE_JCEKS)));
	}

	/**
	 * Requires a non-null path; the file must exist and be a regular file, so a directory is
	 * rejected.
	 */
	private boolean validateKSPath(String ksPath) {
		boolean isValid = false;
		File ksFile = new File(ksPath);
		isValid = (ksFile.exists() && ksFile.isFile());
		return isValid;
	}

	/**
	 * A password of only whitespace is rejected, but a valid password is later used untrimmed.
	 */
	private boolean validateKSpassword(String ksPassword) {
		boolean isValid = false;
		isValid = (ksPassword != null && ksPassword.trim().length() > 0);
		return isValid;
	}

	/**
	 * The file stream is closed in finally on both success and failure. Each checked failure is
	 * printed and then rethrown as AgentException, so a null return is not possible.
	 */
	private KeyStore loadKS(String ksPath, String ksType, String ksPassword)
			throws AgentException {
		KeyStore retKs = null;
		FileInputStream ksInStream = null;
		File ksFile = null;
		try {

			ksFile = new File(ksPath);
			ksInStream = new FileInputStream(ksFile);
			retKs = KeyStore.getInstance(ksType);
			retKs.load(ksInStream, ksPassword.toCharArray());
		} catch (KeyStoreException e) {
			System.out.println("Unable to create keystore instance for type "
					+ ksType + " : " + e.toString());
			throw new AgentException(e);
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Unable to load keystore : " + e.toString());
			throw new AgentException(e);
		} catch (CertificateException e) {
			System.out.println("Unable to load keystore : " + e.toString());
			throw new AgentException(e);
		} catch (IOException e) {
			System.out.println("Unable to access keystore file "
					+ ksFile.getAbsolutePath() + " : " + e.toString());
			throw new AgentException(e);
		} finally {

			if (ksInStream != null) {
				try {
					ksInStream.close();
				} catch (Exception ex) {
					ex.printStackTrace(System.out);
				}
			}
		}

		return retKs;
	}

	/**
	 * The alias enumeration is fetched again after each deletion instead of being iterated once,
	 * and the loop runs until the keystore reports no entries.
	 */
	private void clearKS(KeyStore ks) throws AgentException {

		String alias = null;
		Enumeration<String> aliases = null;
		try {
			System.out.println("Removing entries from Keystore.");

			while (ks.size() > 0) {
				aliases = ks.aliases();
				if (aliases.hasMoreElements()) {
					alias = aliases.nextElement();
					System.out.println("Removing entry for alias :" + alias);
					ks.deleteEntry(alias);
				}
			}
		} catch (Exception e) {
			System.out
					.println("Error while removing entries from Keystore : "
							+ e.toString());
			e.printStackTrace();

			throw new AgentException(e);
		}

	}

	/**
	 * Only key entries are copied, so certificate-only entries are skipped. Each key is read with
	 * the source keystore password and stored under the destination keystore password. The new
	 * alias is the original alias, then the local host name, an underscore and the current
	 * milliseconds. For example, alias srv on host nodeA at 1234 ms becomes srvnodeA_1234.
	 */
	private void copyKs(KeyStore srcKs, String srcKsPass, KeyStore destKs,
			String destKsPass, String aliasName)
			throws AgentException {

		Enumeration<String> aliases = null;
		Certificate[] chain = null;
		PrivateKey prKey = null;
		String hostName = "";

		try {
			System.out.println("aliasName : " + aliasName);

			hostName = SKLMAgentUtil.getLocalHostName();
			// With no alias given, every key entry in the source is copied.
			if (aliasName == null || aliasName.isEmpty()) {
				String alias = null;
				aliases = srcKs.aliases();
				while (aliases.hasMoreElements()) {
					alias = aliases.nextElement();
					if (srcKs.isKeyEntry(alias)) {
						System.out
								.println("Copying key entry to agent keystore with alias : "
										+ alias);
						chain = srcKs.getCertificateChain(alias);
						// A JCEKS secret-key entry also counts as a key entry, but this cast then
						// fails and the failure surfaces as AgentException.
						prKey = (PrivateKey) srcKs.getKey(alias,
								srcKsPass.toCharArray());
						destKs.setKeyEntry(alias + hostName + "_"
								+ System.currentTimeMillis(), prKey,
								destKsPass.toCharArray(), chain);
						System.out.println("Copy complete for alias : " + alias);
					}
				}
			} else {
				if (srcKs.isKeyEntry(aliasName)) {
					System.out
							.println("Copying key entry to agent keystore with alias : "
									+ aliasName);
					chain = srcKs.getCertificateChain(aliasName);
					prKey = (PrivateKey) srcKs.getKey(aliasName,
							srcKsPass.toCharArray());
					destKs.setKeyEntry(aliasName + hostName + "_"
							+ System.currentTimeMillis(), prKey,
							destKsPass.toCharArray(), chain);
					System.out.println("Copy complete for alias : " + aliasName);
				}
			}
		} catch (Exception e) {
			System.out
			.println("Error while copy Key entry");
			throw new AgentException(e);
		}

	}

	/**
	 * All five checks run even after one fails, so every problem is printed in one pass before 1
	 * is returned.
	 */
	public int importKS(String ksPath, String ksType, String ksPassword,String agentKsPath,
			String agentKSPasswd, String sklmadminUsername,
			String sklmadminPassword, String aliasName) throws AgentException {
		int retVal = 0;
		KeyStore srcKs = null;
		KeyStore agentKs = null;

		if (!validateKSType(ksType)) {
			System.out
					.println("Invalid Keystore type value supplied, valid values are PKCS12 , JCEKS");
			retVal = 1;
		}

		if (!validateKSPath(ksPath)) {
			System.out.println("Invalid Keystore file path.");
			retVal = 1;
		}

		if (!validateKSpassword(ksPassword)) {
			System.out.println("Invalid Keystore password.");
			retVal = 1;
		}

		if (!validateSKLMAdminCredentials(sklmadminUsername, sklmadminPassword)) {
			System.out.println("Invalid SKLM username and/or password.");
			retVal = 1;
		}

		if (!validateAliasName(ksType, ksPath, ksPassword, aliasName)) {
			System.out.println("Invalid alias name.");
			retVal = 1;
		}

		if (retVal != 0) {
			return retVal;
		} else {
			try {
				System.out.println("Loading source keystore.");
				srcKs = loadKS(ksPath, ksType, ksPassword);
				System.out.println("Source keystore loaded.");

				System.out.println("Loading agent keystore.");

				agentKs = SKLMAgentUtil.loadKeyStore();
				System.out.println("Agent keystore loaded.");

				System.out.println("Removing entries from Agent keystore.");
				// The agent keystore is emptied in memory first. If the copy then fails, the store
				// call below is skipped, so this method does not rewrite the file.
				clearKS(agentKs);
				System.out.println("Agent keystore is clear.");

				System.out.println("Copy new entries to Agent keystore.");
				copyKs(srcKs, ksPassword, agentKs, agentKSPasswd, aliasName);
				System.out
						.println("Copy new keys/certificates to agent keystore.");

				System.out.println("Save updated Agent keystore.");
				File agentKsFile = new File(agentKsPath);
				// The result is written to agentKsPath, which can differ from the location
				// loadKeyStore read from.
				SKLMAgentUtil.storeKeyStore(agentKs, agentKsFile, agentKSPasswd);

				System.out.println("Agent Keystore saved.");
				retVal = 0;
			} catch (AgentException ae) {
				retVal = 1;
				throw ae;
			}
		}

		return retVal;
	}

	/**
	 * A null or empty alias passes, which means all key entries are copied. Otherwise the source
	 * keystore is loaded separately here, and the alias must be a key entry with a certificate
	 * chain. Any load failure is printed and yields false.
	 */
	private boolean validateAliasName(String ksType, String ksPath,
			String ksPassword, String aliasName) {

		if (aliasName != null && !aliasName.isEmpty()) {
			try {
				KeyStore srcKs = loadKS(ksPath, ksType, ksPassword);

				if (srcKs.isKeyEntry(aliasName)) {

					System.out.println("Found keystore with alias : "
							+ aliasName);
					if (srcKs.getCertificateChain(aliasName) != null) {
						return true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace(System.out);
			}

			return false;
		} else {
			return true;
		}
	}

	/**
	 * The username is compared ignoring case, and the password exactly after decryption. Any
	 * exception, such as a null argument or no matching instance record, is swallowed and gives
	 * false.
	 */
	private boolean validateSKLMAdminCredentials(String sklmadminUsername,
			String sklmadminPassword) {
		AgentConfigHelper agentConfig = null;
		Connection primaryConnObj = null;
		try {
			agentConfig = AgentConfigHelper.getInstance();
			try {
				// The second connection is tried only when this call throws.
				primaryConnObj = SKLMAgentUtil.getConnection();
			} catch (Exception e) {
				// Fall back to the local database connection.
				primaryConnObj = SKLMAgentUtil.getSelfConnection();
			} 
			
			// The instance record is looked up by the local database address from the agent
			// configuration.
			KMTMultiMasterInstance selfInstance = KMTMultiMasterInstanceEntity.getInstance().getMultiMasterInstance(primaryConnObj, agentConfig.getSelfDbIp());
			
			String selfSklmadminUsername = selfInstance.getSklmUserName();
			
			if (!sklmadminUsername.equalsIgnoreCase(selfSklmadminUsername)) {
				return false;
			}

			String selfSklmadminPassword = SKLMAgentUtil.decryptInstancePassword(selfInstance.getSklmPassword(), selfInstance.getInstanceType());

			
			if (!sklmadminPassword.equals(selfSklmadminPassword)) {
				return false;
			}

			return true;
		} catch (Exception ae) {
		}

		return false;
	}

	public static void printUsage() {

		System.out
				.println("USAGE : SKLMImportKS.bat/sh <KS_TYPE> <KS_FILE_PATH> <KS_PASSWORD> <SKLM_USERNAME> <SKLM_PASSWORD> <ALIAS_NAME>");
		System.out
				.println("\t\t KS_TYPE: Keystore Type of keystore to import (PKCS12, JCEKS).");
		System.out
				.println("\t\t KS_FILE_PATH: Keystore file path (File must have read permission).");
		System.out.println("\t\t KS_PASSWORD: Keystore password");
		System.out.println("\t\t SKLM_USERNAME: SKLM user name");
		System.out
				.println("\t\t SKLM_PASSWORD: SKLM password for the specified SKLM user");
		System.out
				.println("\t\t ALIAS_NAME: (optional)Specify the Certificate Alias name within the Keystore to be imported");

	}

	public static void main(String[] args) {

		String ksType = null;
		String ksPath = null;
		String ksPassword = null;
		String sklmadminUsername = null;
		String sklmadminPassword = null;
		String aliasName = null;

		int retCode = -1;

		SKLMImportKS ksImp = new SKLMImportKS();

		AgentConfigHelper helper = null;

		// At least five arguments are required, and a sixth, if present, is the alias. Too few
		// arguments prints usage and exits with -1 without writing an audit event.
		if (args.length < 5) {
			printUsage();
			System.exit(retCode);
			return;
		} else {
			ksType = args[0];
			ksPath = args[1];
			ksPassword = args[2];
			sklmadminUsername = args[3];
			sklmadminPassword = args[4];
			if(args.length > 5) { 
				aliasName = args[5];
			}

			try {

				if (ksType != null) {

					// Normalizes input such as " pkcs12" to PKCS12 before the exact match in
					// validateKSType.
					ksType = ksType.toUpperCase().trim();
					if (!ksType.equals(KS_TYPE_JCEKS)
							&& !ksType.equals(KS_TYPE_PKCS12)) {
						System.out.println("Invalid ksType =" + ksType);
						System.exit(retCode);
						return;
					}

				}

				if (ksPath != null) {
					ksPath = ksPath.trim();
					File ksPathFile = new File(ksPath);

					// This check only tests that the path exists; importKS later also requires a
					// regular file.
					if (!ksPathFile.exists()) {
						System.out.println("Unable to locate the file with arg ksPath ="
								+ ksPath);
						System.exit(retCode);
						return;
					}
				}
				
				helper = AgentConfigHelper.getInstance();
				String agentKSPasswd = helper.getKeyStorePassword();
				
				// The configured agent keystore password is stored encrypted and is decrypted
				// before it is used to protect the copied entries.
				agentKSPasswd = SKLMAgentUtil.decryptPassword(agentKSPasswd,"SKLMImportKS.main");

				// The agent keystore is written to agentks.jks, resolved against the process's
				// current working directory.
				retCode = ksImp.importKS(ksPath, ksType, ksPassword,"agentks.jks",agentKSPasswd,
						sklmadminUsername, sklmadminPassword, aliasName);
			} catch (AgentException ae) {
				System.out
						.println("Error while importing keystore entry.");
				ae.printStackTrace(System.out);
				retCode = 1;
			}
		} 
		
		// Audited whenever importKS returns or throws, including validation failures that return
		// 1. The early exits above skip auditing.
		if (retCode == 0) {
			SKLMAgentUtil.auditMultiMasterEventSuccess(ksImp,
					"Add agent certificate", 
					resource.getFormattedString("CTGKM3514I", new Object[] { ksPath }), null, null);
		} else {
			SKLMAgentUtil.auditMultiMasterEventFailure(ksImp,
					"Add agent certificate", 
					resource.getFormattedString("CTGKM3515E", new Object[] { ksPath }), null, null);
		}
		
		System.exit(retCode);
	}
}
