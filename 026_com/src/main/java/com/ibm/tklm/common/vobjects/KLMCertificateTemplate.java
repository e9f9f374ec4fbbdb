package com.ibm.tklm.common.vobjects;

import java.util.Collection;
import java.util.HashSet;

/**
 * The no-argument constructor leaves certPolicyIDs null and every number at -1; the full
 * constructor fills all fields except version, which stays -1.
 */
public class KLMCertificateTemplate implements KLMTemplate {

    private static final long serialVersionUID = 495552740508777706L;
    private int activationDays = -1;
    private int expirationDays = -1;
    private int compromiseDays = -1;
    private int retirementDays = -1;
    private Collection<String> certPolicyIDs;
    private String applicationName;
    /**
     * Set only through setVersion; neither constructor assigns it.
     */
    private int version = -1;

    public KLMCertificateTemplate() {

    }

    /**
     * Normal Constructor
     */
    public KLMCertificateTemplate(int activationDays, int expirationDays, int compromiseDays, int retirementDays,
            Collection<String> certPolicyIDs, String applicationName) {

        this.activationDays = activationDays;
        this.expirationDays = expirationDays;
        this.compromiseDays = compromiseDays;
        this.retirementDays = retirementDays;
        // Copies the ids into a new HashSet, so duplicates collapse, order is not kept, later
        // changes to the caller's collection are not seen, and a null collection throws
        // NullPointerException.
        this.certPolicyIDs = new HashSet<String>(certPolicyIDs);
        this.applicationName = applicationName;
    }

    /**
     * @return the activationDays
     */
    public int getActivationDays() {
        return activationDays;
    }

    /**
     * @param activationDays
     *            the activationDays to set
     */
    public void setActivationDays(int activationDays) {
        this.activationDays = activationDays;
    }

    /**
     * @return the certPolicyIDs
     */
    public Collection<String> getCertPolicyIDs() {
        return certPolicyIDs;
    }

    /**
     * @param certPolicyIDs
     *            the certPolicyIDs to set
     */
    public void setCertPolicyIDs(Collection<String> certPolicyIDs) {
        // Unlike the constructor, stores the caller's collection as given, without copying or
        // removing duplicates.
        this.certPolicyIDs = certPolicyIDs;
    }

    /**
     * @return the compromiseDays
     */
    public int getCompromiseDays() {
        return compromiseDays;
    }

    /**
     * @param compromiseDays
     *            the compromiseDays to set
     */
    public void setCompromiseDays(int compromiseDays) {
        this.compromiseDays = compromiseDays;
    }

    /**
     * @return the expirationDays
     */
    public int getExpirationDays() {
        return expirationDays;
    }

    /**
     * @param expirationDays
     *            the expirationDays to set
     */
    public void setExpirationDays(int expirationDays) {
        this.expirationDays = expirationDays;
    }

    /**
     * @return the retirementDays
     */
    public int getRetirementDays() {
        return retirementDays;
    }

    /**
     * @param retirementDays
     *            the retirementDays to set
     */
    public void setRetirementDays(int retirementDays) {
        this.retirementDays = retirementDays;
    }

    /**
     * @return the applicationName
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * @param applicationName
     *            the applicationName to set
     */
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public int getVersion() {
        return version;
    }

    /**
     * @param version
     *            the version number to set
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public String toString() {
        // certPolicyIDs appears through its own toString, or as "null" when unset.
        return "KLMCertificateTemplate: version=" + version + ", applicationName=" + applicationName
                + ", activationDays=" + activationDays + ", expirationDays=" + expirationDays + ", compromiseDays="
                + compromiseDays + ", retirementDays=" + retirementDays + ", certPolicyIDs=" + certPolicyIDs;
    }

}
