/*
 * Holds per-request session state read from a KMIP message header: the asynchronous flag, the
 * batch error continuation option, the batch order option and the authentication credential, plus
 * the client identification and a placeholder ID string. A process-wide counter gives each
 * instance a sequential instanceID at construction. init copies a header value over the current
 * one only when the header supplies it, so init can follow the no-argument constructor or be
 * called again on the same object. canUsePlaceholder turns the two batch settings into one
 * decision.
 */
package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.baseobjects.KMIPCredential;

import org.apache.log4j.Logger;

public class KMIPSessionContext {
	private static Logger logger = Logger.getLogger(KMIPSessionContext.class.getName());
	/**
	 * Next ID to hand out, starting at 0; read and incremented only inside generateInstanceID
	 * under the class lock.
	 */
	private static int curID = 0;
	protected static final int RANDOM_LENGTH = 8;

	protected int instanceID;
	protected KMIPCredential credential;

	/*
	 * Information from the header
	 */
	protected boolean isAsynchronous = false;
	/**
	 * Default kept when the header omits the option; since batchOrdering starts false,
	 * canUsePlaceholder starts false.
	 */
	protected int batchErrorContinuation = 2;
	protected boolean batchOrdering = false;

	protected String idPlaceHolder;

	protected KMIPHeader header;

	protected KMIPClientIdentification clientID;

	public KMIPSessionContext() {
		instanceID = generateInstanceID();
	}

	public KMIPSessionContext(KMIPMessage message, KMIPClientIdentification clientID) {
		instanceID = generateInstanceID();
		init(message, clientID);
	}

	/**
	 * A null message leaves header, credential and the batch fields unchanged but still replaces
	 * clientID. When a header is present, its null fields keep earlier values, while credential is
	 * overwritten even with null.
	 */
	public void init(KMIPMessage message, KMIPClientIdentification clientID) {
		this.clientID = clientID;
		if (message != null) {
			header = message.getHeader();
			if (header != null) {
				// Asynchronous indicator
				Boolean _isAsynchronous = header.getAsynchronousIndicator();
				if (_isAsynchronous != null)
					isAsynchronous = _isAsynchronous.booleanValue();

				// Batch Error Continuation Option
				Integer _batchErrorContinuation = header.getBatchErrorContinuationOption();
				if (_batchErrorContinuation != null)
					batchErrorContinuation = _batchErrorContinuation.intValue();

				Boolean _batchOrdering = header.getBatchOrderOption();
				if (_batchOrdering != null)
					batchOrdering = _batchOrdering.booleanValue();

				credential = header.getAuthenticationCredential();
			}
		} else
			logger.error(KMIPText.getErrorFieldIsNull(Messages.getString("KMIPSessionContext.0")));
	}

	public void setClientIdentification(KMIPClientIdentification id) {
		clientID = id;
	}

	public KMIPClientIdentification getClientIdentification() {
		return clientID;
	}

	protected Integer generateInstanceID() {
		synchronized (KMIPSessionContext.class) {
			// Post-increment under the class lock, so concurrent constructors get distinct values:
			// the first instance gets 0, the next 1. Past Integer.MAX_VALUE the int wraps to
			// negative values.
			return curID++;
		}
	}

	public void setPlaceholder(String idPlaceHolder) {
		this.idPlaceHolder = idPlaceHolder;
	}

	public String getPlaceholder() {
		return idPlaceHolder;
	}

	public boolean clientSupportsAsynchronous() {
		return isAsynchronous;
	}

	public void setAsynchronousIndicator(boolean isAsynchronous) {
		this.isAsynchronous = isAsynchronous;
	}

	public int getBatchErrorContinuation() {
		return batchErrorContinuation;
	}

	public void setBatchErrorContinuation(int batchErrorContinuation) {
		this.batchErrorContinuation = batchErrorContinuation;
	}

	public boolean isBatchOrdering() {
		return batchOrdering;
	}

	public void setBatchOrdering(boolean batchOrdering) {
		this.batchOrdering = batchOrdering;
	}

	public KMIPCredential getCredential() {
		return credential;
	}

	public boolean canUsePlaceholder() {
		// True only when the option equals 2 and ordering is on; for example, option 2 with
		// ordering false gives false.
		return (batchErrorContinuation == 2) && batchOrdering;
	}

	public int getInstanceID() {
		return instanceID;
	}

	public KMIPHeader getHeader() {
		return header;
	}

}
