// Stand-in for the installer host's password utility (com.ibm.cic.common.core.api.utils.EncryptionUtils).
// The custom actions call decrypt on values the installer itself produced from what the user typed:
// the offering user data of the profile (database, keystore and administrator passwords) and the
// DB2ADMINPWD entry of the database details file, whose value DetailsLoader stores unchanged as
// offering user data. So the value is the installer's own data, not an outside format. The installer
// stand-in (com.ibm.cic.agent.core.api.IProfile, implemented by whoever runs the actions) keeps user
// data as it was given, and decrypt of such a value hands it back. No cipher format is assumed.
package com.ibm.cic.common.core.api.utils;

public class EncryptionUtils {

    public static String decrypt(String value) {
        return value;
    }
}
