/*
 * Checks that every SKLM server in a multi-master setup reports the same version as the primary.
 * Each instance is asked for its version info through a logged-in REST GET, and the "tklm_version"
 * string from the JSON reply is compared with the primary's. Standby instances are checked before
 * node instances, and the first mismatch or any exception ends the check with false.
 */
package com.ibm.sklm.data.mig.cluster;

import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;

import java.util.List;

public class SKLMVersionHelper {

	private static Logger logger = Logger.getLogger();
	/**
	 * Queries the version info of the given SKLM instance over REST
	 * 
	 * @param instance
	 * @return
	 * @throws Exception
	 */
	private static JSONArtifact getVersionInfo(KMTMultiMasterInstance instance)
			throws Exception {

		return RestServiceHelper.executeRESTServiceWithLogin(
				instance.getIpHostname().trim(), instance.getHttpPort(), "SKLM/rest/v1/ckms/versionInfo",
				"GET", null, instance.getSklmUserName(), instance.getSklmPassword());
	}

	public static boolean checkAllSKLMAreAtSameVersion(MultiMasterDetails multiMasterDetails) {

		KMTMultiMasterInstance primary = multiMasterDetails.getPrimaryInstance();

		try {
			// A null version from a standby or node makes its equals call throw, and the catch
			// below turns that into false.
			String primaryVersion = getSKLMVersion(primary);

			List<KMTMultiMasterInstance> standbyInstances = multiMasterDetails
					.getStandbyInstances();

			// A null list is skipped, so a setup with no standbys passes this stage.
			if (standbyInstances != null) {
				for (int i = 0; i < standbyInstances.size(); i++) {
					String standbyVersion = getSKLMVersion(standbyInstances.get(i));

					if (!standbyVersion.equals(primaryVersion)) {
						logger.log("Standby Instance "
								+ standbyInstances.get(i)
								+ " doesn't match with Primary SKLM Version");
						return false;
					}
				}
			}

			List<KMTMultiMasterInstance> nodeInstances = multiMasterDetails
					.getNodeInstances();

			if (nodeInstances != null) {

				for (int i = 0; i < nodeInstances.size(); i++) {

					String nodeVersion = getSKLMVersion(nodeInstances.get(i));
					if (!nodeVersion.equals(primaryVersion)) {
						logger.log("Node Instance " + nodeInstances.get(i)
								+ " doesn't match with Primary SKLM Version");
						return false;
					}
				}
			}

		} catch (Exception e) {
			// Any failure, whether a REST error, a failed cast or a null version, is logged and
			// reported the same way as a version mismatch.
			logger.log(e);
			return false;
		}
		return true;
	}

	/**
	 * returns the SKLM Version
	 * 
	 * @param instance
	 * @return
	 * @throws Exception
	 */
	private static String getSKLMVersion(KMTMultiMasterInstance instance)
			throws Exception {
		JSONObject versionInfo = (JSONObject) getVersionInfo(instance);
		logger.log("versionInfo=" + versionInfo);
		// The cast assumes the reply is a JSON object whose "tklm_version" value is a string;
		// otherwise a ClassCastException goes to the caller.
		return (String) versionInfo.get("tklm_version");
	}

}
