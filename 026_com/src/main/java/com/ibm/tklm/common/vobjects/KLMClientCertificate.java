/*
 * Extends the certificate object with a client pending flag, a pending date and its own
 * certificate field. isPending reads only the boolean set by setClientPending, not the inherited
 * pending state, and the overridden setCertificateMaterial stores into this class's field, read
 * back through getCertificate.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.Date;

public class KLMClientCertificate extends KLMCertificate implements Serializable {

    private static final long serialVersionUID = 7630945264207882664L;

    // client fields added to KLMCertificate
    private boolean clientpending = false;
    private Date pendingDate = null;
    private X509Certificate certificate;

    public boolean isPending() {
        return clientpending;
    }

    public void setClientPending(boolean pending) {
        this.clientpending = pending;
    }

    public Date getPendingDate() {
        return pendingDate;
    }

    public void setPendingDate(Date pendingDate) {
        this.pendingDate = pendingDate;
    }

    public X509Certificate getCertificate() {
        return this.certificate;
    }

    /**
     * Writes to the certificate field of this class, which getCertificate returns.
     */
    public void setCertificateMaterial(X509Certificate certificateMaterial) {
        this.certificate = certificateMaterial;
    }

    /**
     * Appends the client fields after the inherited text; pendingDate is printed only when set.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("\n]");
        sb.append("\n isPending = " + clientpending);
        sb.append("\n]");
        if (pendingDate != null) {
            sb.append("\n pendingDate = " + pendingDate.toString());
        }
        sb.append("\n]");

        return sb.toString();

    }
}
