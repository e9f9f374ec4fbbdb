/*
 * Serializable record that ties a certificate alias and an X509 certificate to an instance id,
 * with a flag for whether the certificate is trusted; the accessors only read and write the
 * fields.
 */
package com.ibm.tklm.common.vobjects;

import com.ibm.tklm.common.util.PropertyChecker;

import java.io.Serializable;
import java.security.cert.X509Certificate;

public class TrustoreEntry implements Serializable{
	private static final long serialVersionUID = 2375369519480368982L;
	protected String instanceId;
	protected String aliasName;
	protected X509Certificate cert;
	protected boolean trusted;
	public String getInstanceId() {
		return instanceId;
	}
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
	public String getAliasName() {
		return aliasName;
	}
	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}
	public X509Certificate getCert() {
		return cert;
	}
	public void setCert(X509Certificate cert) {
		this.cert = cert;
	}
	public boolean isTrusted() {
		return trusted;
	}
	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}
	@Override
	public String toString() {
	    // The certificate is masked with asterisks unless
	    // PropertyChecker.shouldDisplaySecretTags() is true; the instance id, alias and trusted
	    // flag always appear.
	    if (PropertyChecker.shouldDisplaySecretTags()) {
		return "Trustore [instanceId=" + instanceId + ", alias name=" + aliasName + ", cert=" + cert
			+ ", trusted=" + trusted + "]";
	    } else {
		return "Trustore [instanceId=" + instanceId + ", alias name=" + aliasName + ", cert=******" 
			+ ", trusted=" + trusted + "]";
	    }
	}

}
