// Stand-in for com.ibm.security.certclient.base.PkConstants (the maker's certificate client library), written from its callers.
package com.ibm.security.certclient.base;

/** Constants of the certificate client; its callers use none of them by name. */
public interface PkConstants {
}
