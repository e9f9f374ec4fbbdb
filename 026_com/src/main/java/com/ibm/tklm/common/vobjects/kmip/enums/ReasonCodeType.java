package com.ibm.tklm.common.vobjects.kmip.enums;

import java.io.Serializable;

/**
 * Reasoncodes complement revocation messages by explaining why a key was revoked.
 */
public enum ReasonCodeType implements Serializable {
	
	/** 
	 * Not used.
	 */
	 UNUSED,
	 
	 /** 
	 * Unspecified.
 	 */
	 UNSPECIFIED,
	 
	 /** 
	 * Key compromise.
 	 */
	 KEY_COMPROMISE, 
	 
	 /** 
	 * Certificate Authority has been compromised.
 	 */
	 CA_COMPROMISE,
	 
	 /** 
	 * Affiliation has changed.
 	 */
	 AFFILIATION_CHANGED, 
	 
	 /** 
	 * Key was superseded.
 	 */
	 SUPERSEDED,
	 
	 /** 
	 * Operation has ceased.
 	 */
	 CESSATION_OF_OPERATION,
	 
	 /** 
	 * Privilege has been withdrawn.
 	 */
	 PRIVILEGE_WITHDRAWN, 

	 /** 
	 * If an unknown reason code type is used. 
 	 */
	 EXTENDED;
}
