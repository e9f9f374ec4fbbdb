/*
 * Extends the base adapter contract with two operations, so an adapter of this type serves both
 * the base set and these.
 */
package com.ibm.tklm.kmip.kmipadapter;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.payloads.KMIPResponsePayload;

/**
 * The operations added in KMIP 1.1 (Discover Versions, Re-key Key Pair).
 */
public interface KLMv11AdapterInterface extends KLMAdapterInterface {

	/**
	 * Same shape as the base operations: batch item and session context in, response payload out.
	 */
	KMIPResponsePayload discoverVersions(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload rekeyKeyPair(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;
}
