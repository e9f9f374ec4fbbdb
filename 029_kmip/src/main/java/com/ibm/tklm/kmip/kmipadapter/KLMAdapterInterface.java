/*
 * Declares the contract between the KMIP dispatcher and the key server behind it. Each operation
 * takes the parsed batch item and the session context and returns the response payload for that
 * item. Failures come back as KMIPException, and most operations may also raise
 * KMIPPendingException. init receives configuration properties, and startTransaction and
 * endTransaction bracket the handling of a message, the latter also receiving the response built
 * for it.
 */
package com.ibm.tklm.kmip.kmipadapter;

import com.ibm.tklm.kmip.KMIPCheckException;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.payloads.KMIPResponsePayload;

import java.util.Properties;

/**
 * What the dispatcher needs of the key server: one method per KMIP operation it hands over,
 * plus initialisation and the transaction around a message.
 */
public interface KLMAdapterInterface {

	KMIPResponsePayload activate(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload addAttribute(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload archive(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	/**
	 * Declares no KMIPPendingException, unlike most operations here; notify and put share that
	 * narrower clause.
	 */
	KMIPResponsePayload cancel(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException;

	KMIPResponsePayload certify(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	/**
	 * One of two operations, with poll, that may also raise KMIPCheckException besides the usual
	 * exceptions.
	 */
	KMIPResponsePayload check(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException, KMIPCheckException;

	KMIPResponsePayload create(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload createKeyPair(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload decrypt(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload deleteAttribute(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload deriveKey(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload destroy(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload encrypt(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	/**
	 * Receives the finished response message, so it can only run once every batch item of the
	 * message has produced its payload; it closes what startTransaction opened.
	 */
	void endTransaction(KMIPSessionContext context, KMIPMessage response) throws KMIPException;

	KMIPResponsePayload get(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload getAttributeList(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload getAttributes(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload getUsageAllocation(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload hash(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	/**
	 * Declared to throw any Exception, so callers of init must handle failures of any checked
	 * type, not only KMIPException.
	 */
	void init(Properties props) throws Exception;

	KMIPResponsePayload locate(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload mac(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload macVerify(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload modifyAttribute(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	/**
	 * Like cancel and put, declares only KMIPException.
	 */
	KMIPResponsePayload notify(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException;

	KMIPResponsePayload obtainLease(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	/**
	 * Declares KMIPCheckException in place of KMIPPendingException.
	 */
	KMIPResponsePayload poll(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPCheckException;

	KMIPResponsePayload put(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException;

	KMIPResponsePayload query(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload recertify(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload recover(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload register(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload rekey(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload revoke(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload rngRetrieve(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload rngSeed(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload sign(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	/**
	 * Takes no batch item and no response; it is the opening half of the pair that endTransaction
	 * completes.
	 */
	void startTransaction(KMIPSessionContext context) throws KMIPException;

	KMIPResponsePayload validate(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;

	KMIPResponsePayload verify(KMIPBatchItem bi, KMIPSessionContext context) throws KMIPException, KMIPPendingException;
}
