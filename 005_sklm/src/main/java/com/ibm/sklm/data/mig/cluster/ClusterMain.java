/*
 * Runs the multi-master cluster setup as a command-line program and writes its progress to the
 * shared Logger. It reads mmsetup.properties, passes the properties to MultiMasterDetails and
 * calls updateMultiMasterDetailsStatus. It then waits through MMClusterHelper on the primary
 * instance, checks versions with SKLMVersionHelper and finally calls creatMMCluster. The steps run
 * in this fixed order, and any failure ends the process at once with exit code -1. Only a
 * successful cluster creation reaches exit code 0.
 */
package com.ibm.sklm.data.mig.cluster;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Properties;

public class ClusterMain {

	private static Logger logger = Logger.getLogger();
		
	public static void main(String[] args) {
		
		
		logger.log("Start time="+new Date());
		
		logger.log(" . . . . . . . WAS_HOME : " + System.getenv("WAS_HOME"));
		
		
		// The file is looked up under java.io.tmpdir, so it must be placed in the temporary
		// directory of the JVM that runs this program.
		String mmFilePath = System.getProperty("java.io.tmpdir") + File.separator
				+ "mmsetup.properties";
		File mmFile = new File(mmFilePath);
		if(!mmFile.exists()){
			logger.log("mmsetup.properties file is missing in System Temporary Folder");
			System.exit(-1);
		}
		
		Properties mmSetupProperties = new Properties();
		try {
			mmSetupProperties.load(new FileInputStream(mmFilePath));
		} catch (Exception e) {
			logger.log("Error while reading the mmsetup.properties file");
			logger.log(e);
			System.exit(-1);
		}
		
		
		MultiMasterDetails multiMasterDetails = new MultiMasterDetails();
		multiMasterDetails.loadAllInstances(mmSetupProperties);
		logger.log("instanceMap=" + multiMasterDetails.getInstanceMap());
		try {
			multiMasterDetails.updateMultiMasterDetailsStatus();
			logger.log("instanceMap=" + multiMasterDetails.getInstanceMap());
		} catch (Exception e) {
			logger.log("Error while updating the multi master details for completion");
			logger.log(e);
			System.exit(-1);
		}
		
		logger.log(new Date() + " Waiting for instance status ");
		if (multiMasterDetails != null) {
			MMClusterHelper.waitForServerRestart(
					multiMasterDetails.getPrimaryInstance(),
					multiMasterDetails.getPrimaryInstance());
		}
		logger.log(new Date() + " instance status over.");

		
		if(SKLMVersionHelper.checkAllSKLMAreAtSameVersion(multiMasterDetails)){
			logger.log("All of the SKLM are on same Version.");
			if(MMClusterHelper.creatMMCluster(multiMasterDetails)){
				logger.log("MM Cluster Creation Sucessful.");
			}else{
				logger.log("MM Cluster Creation Failed. Check Log Details.");
				System.exit(-1);
			}
		
		}else{
			logger.log("One of the SKLM Version is not matching with Primary Version. Check Log Details.");
			System.exit(-1);
		}
		
		logger.log("End time="+new Date());
		System.exit(0);
	}

}
