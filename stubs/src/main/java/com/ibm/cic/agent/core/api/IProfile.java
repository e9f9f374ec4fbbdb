// Stand-in for the installer agent's installation profile (com.ibm.cic.agent.core.api.IProfile).
package com.ibm.cic.agent.core.api;

public interface IProfile {

    String getProfileId();

    String getInstallLocation();

    String getOfferingUserData(String key, String offeringId);

    void setOfferingUserData(String key, String value, String offeringId);
}
