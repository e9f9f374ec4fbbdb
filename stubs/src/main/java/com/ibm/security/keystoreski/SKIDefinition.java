// Stand-in for the maker's subject key identifier definition (com.ibm.security.keystoreski.SKIDefinition).
package com.ibm.security.keystoreski;

import java.security.cert.X509Certificate;

public interface SKIDefinition {

    /** The key identifier as hex, or null when this definition yields none for the certificate. */
    String getSubjectKeyIdentifier(X509Certificate cert);
}
