/*
 * Decides access from the operation name and object type alone, without state. Every policy name
 * yields the same shared instance.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;

/**
 * KMIP operation policy. getPolicy tells who may run an operation on an object of a type:
 * 1 everyone, 0 the owner only, -1 no one. The default policy follows the KMIP default operation
 * policy: certificates, public keys and templates may be read by everyone, everything else is for
 * the owner only.
 */
public class KMIPPolicy {

	/**
	 * These are the only two results getPolicy returns; -1 is never produced here.
	 */
	private static final int OWNER = 0;
	private static final int ALL = 1;

	private static final KMIPPolicy defaultPolicy = new KMIPPolicy();

	private static final KLMOperation[] READ_OPERATIONS = { KLMOperation.KMIP_Get, KLMOperation.KMIP_GetAttributes,
			KLMOperation.KMIP_GetAttributeList, KLMOperation.KMIP_Locate, KLMOperation.KMIP_Check };

	/**
	 * Returns the policy of the given name. Only the default policy is known, so every name gives it.
	 */
	public static KMIPPolicy getInstance(String policyName) {
		return defaultPolicy;
	}

	public int getPolicy(String operationName, ObjectType objectType) {
		// A null object type gets OWNER. Read operations on a certificate, public key or template
		// give ALL; for example, the name of KMIP_Get on a CERTIFICATE gives 1. Any other
		// operation or type gives 0.
		ObjectTypes type = objectType == null ? null : objectType.getObjectType();
		if (type == ObjectTypes.CERTIFICATE || type == ObjectTypes.PUBLIC_KEY || type == ObjectTypes.TEMPLATE) {
			for (KLMOperation op : READ_OPERATIONS) {
				if (op.getName().equals(operationName)) {
					return ALL;
				}
			}
		}
		return OWNER;
	}
}
