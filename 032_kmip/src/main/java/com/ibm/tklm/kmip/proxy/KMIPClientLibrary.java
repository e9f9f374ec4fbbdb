package com.ibm.tklm.kmip.proxy;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.payloads.KMIPAddAttributeResponse;
import com.ibm.tklm.kmip.payloads.KMIPErrorResponse;
import com.ibm.tklm.kmip.payloads.KMIPGetResponse;
import com.ibm.tklm.kmip.payloads.KMIPPendingResponse;
import com.ibm.tklm.kmip.payloads.KMIPResponsePayload;

import java.text.MessageFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Provides more convenient access for client-applications.
 * 
 * This class handles retry and pending logic, extends/adds additional methods,
 * or does simple modifications to input/output for client-applications. While
 * many of the methods are similar to those in the core KMIPProxy class, these
 * methods do not require the proxy to be placed in batching mode.
 */
public class KMIPClientLibrary extends KMIPProxy {
	private final static Logger logger = Logger
			.getLogger(KMIPClientLibrary.class.getName());

	/**
	 * Default number of poll attempts: 2
	 */
	public static final int DEFAULT_REPETITIONS = 2;
	/**
	 * Default poll period in milliseconds: 30*1000
	 */
	public static final long DEFAULT_TOTAL_TIME = 30000;
	/**
	 * Default length of time to pause in between poll attempts in milliseconds:
	 * 5*1000
	 */
	public static final long DEFAULT_POLL_PAUSE = 5000;
	/**
	 * Default flag to indicate whether polling continues while only one of the
	 * time and repetition limits has been exceeded: true
	 */
	public static final boolean DEFAULT_POLL_UNTIL_MAX = true;

	/**
	 * The poll period in milliseconds is the length of time to wait for the
	 * server to complete an operation. Initial value: DEFAULT_TOTAL_TIME
	 */
	protected long maxTotalPollTime = DEFAULT_TOTAL_TIME;
	/**
	 * The number of times to keep polling the server for the completion of an
	 * asynchronous operation. Initial value: DEFAULT_REPETITIONS
	 */
	protected int maxTotalPollRepetitions = DEFAULT_REPETITIONS;
	/**
	 * Whether polling continues while only one of the time and repetition
	 * limits has been exceeded. Values: true,false, Initial value:
	 * DEFAULT_POLL_UNTIL_MAX
	 */
	protected boolean pollUntilMax = DEFAULT_POLL_UNTIL_MAX;
	/**
	 * When in asynchronous mode, the client will pause this length of time
	 * before polling again. Initial value: DEFAULT_POLL_PAUSE
	 */
	protected long pollPause = DEFAULT_POLL_PAUSE;

	/**
	 * Gets the managed objects for the given identifiers in one batch.
	 * 
	 * @param ids
	 *            Unique identifiers of the objects.
	 * @param specificAttributes
	 *            If not null, must have the same length as ids.
	 * @return the managed objects, in the order of the ids
	 * @throws Exception
	 */
	public KMIPManagedObject[] get(String[] ids, String[] specificAttributes)
			throws Exception {
		// This method opens and processes its own batch, so it refuses to run inside a batch the
		// caller already started.
		if (batching)
			throw new KMIPProxyException(6,
					Messages.getString("KMIPClientLibrary.0"));
		// The length check runs before the null check on ids. When either array is null, the check
		// is skipped.
		if (ids != null && specificAttributes != null
				&& specificAttributes.length != ids.length)
			throw new KMIPProxyException(
					Messages.getString("KMIPClientLibrary.1"));
		if (ids == null)
			throw new Exception(Messages.getString("KMIPClientLibrary.2"));
		// The batch runs with asynchronous mode off.
		setAsynchronous(false);
		startBatch();
		for (int i = 0; i < ids.length; i++)
			get(ids[i]);

		// Results line up with ids by position. The first non-Get payload throws, so one failure
		// discards the whole array.
		KMIPResponsePayload[] results = processBatch();
		int length = results.length;
		KMIPManagedObject[] objects = new KMIPManagedObject[length];
		for (int i = 0; i < length; i++) {
			KMIPResponsePayload result = results[i];
			if (result instanceof KMIPGetResponse) {
				KMIPGetResponse getResponse = (KMIPGetResponse) result;
				KMIPManagedObject o = KMIPManagedObject.parse(
						getResponse.getCryptoObjectType(),
						getResponse.getUniqueIdentifier(),
						getResponse.getCryptoObject());
				objects[i] = o;
			} else
				// handle error payload or pending payload
				handleUnrecognizedResponsePayload(result);
		}
		return objects;
	}

	/**
	 * Adds the given attributes to the object in one batch and returns the
	 * attributes reported by the server.
	 * 
	 * @param uniqueIdentifier
	 * @param attivs
	 * @return the attributes from the responses
	 * @throws Exception
	 */
	public KMIPAttribute[] addAttributes(String uniqueIdentifier,
			KMIPAttribute... attivs)
			throws Exception {
		// An empty call is rejected before any batch is started.
		if (attivs == null || attivs.length == 0)
			throw new Exception(Messages.getString("KMIPProxy.20"));
		// The batch runs with asynchronous mode off, one Add Attribute request per element, in
		// argument order.
		setAsynchronous(false);
		startBatch();
		for (int i = 0; i < attivs.length; i++)
			addAttribute(uniqueIdentifier, attivs[i].getName(),
					attivs[i].getValue());

		KMIPResponsePayload[] results = processBatch();
		int length = results.length;
		KMIPAttribute[] attributes = new KMIPAttribute[length];
		for (int i = 0; i < length; i++) {
			KMIPResponsePayload result = results[i];
			if (result instanceof KMIPAddAttributeResponse) {
				KMIPAddAttributeResponse addAttributeResponse = (KMIPAddAttributeResponse) result;
				attributes[i] = addAttributeResponse.getAttribute();
				// A server value that differs from the one sent is only logged. The server's
				// attribute is still what gets returned.
				if (!attivs[i].getValue().equals(attributes[i].getValue()))
					logger.error(MessageFormat.format(
							Messages.getString("KMIPClientLibrary.4"),
							attivs[i].getValue().toString(),
							attributes[i].getValue().toString()));
			} else
				// handle error payload or pending payload
				handleUnrecognizedResponsePayload(result);
		}
		return attributes;
	}

	/**
	 * Throws the exception matching an error, pending or unexpected payload.
	 * 
	 * @param result
	 * @throws KMIPException
	 * @throws KMIPProxyException
	 */
	protected void handleUnrecognizedResponsePayload(KMIPResponsePayload result)
			throws KMIPException, KMIPProxyException {
		// This method always throws. The exception type tells an error result, a pending result
		// and any other payload apart.
		if (result instanceof KMIPErrorResponse) {
			KMIPErrorResponse error = (KMIPErrorResponse) result;
			throw new KMIPException(error.getResultReason().intValue(),
					error.getResultMessage());
		} else if (result instanceof KMIPPendingResponse) {
			// The pending payload travels inside a KMIPProxyException with code 9, so callers
			// catching KMIPPendingException do not see it directly.
			KMIPProxyException e = new KMIPProxyException(9,
					Messages.getString("KMIPClientLibrary.5"));
			e.setException(new KMIPPendingException(
					(KMIPPendingResponse) result));
			throw e;
		} else
			throw new KMIPProxyException(11,
					MessageFormat.format(
							Messages.getString("KMIPProxy.43"), result
									.toString()));
	}

	/**
	 * If the response is pending, this method polls for the result until the
	 * polling limits are reached.
	 * 
	 * @param maximumItems
	 * @param offsetItems
	 * @param attributes
	 * @return
	 * @throws KMIPProxyException
	 * @throws KMIPPendingException
	 */
	@Override
	public String[] locate(Integer maximumItems, Integer offsetItems,
			KMIPAttribute... attributes)
			throws KMIPProxyException, KMIPPendingException {
		try {
			return super.locate(maximumItems, offsetItems, attributes);
		} catch (KMIPPendingException e) {
			// A pending first answer switches to polling with the correlation value the server
			// returned.
			byte[] rv  = e.getAsynchronousCorrelationValue();
			return pollLocate(rv);
		}
	}

	/**
	 * If asynchronous mode is in effect and the response had an ASYNCHRONOUS
	 * CORRELATION VALUE then this method will continue to poll until the
	 * polling limits are reached or until a valid response is received.
	 * 
	 * @param metatdata
	 * @return
	 * @throws KMIPProxyException
	 * @throws KMIPPendingException
	 */
	@Override
	public String[] pollLocate(byte[] metatdata)
			throws KMIPProxyException, KMIPPendingException {
		if (metatdata == null)
			throw new KMIPProxyException(1);
		// The clock starts before the first poll, so the time limit also covers that call.
		long startTime = new Date().getTime();
		try {
			return super.pollLocate(metatdata);
		} catch (KMIPPendingException e) {
			// The poll that just came back pending counts as attempt 1.
			int pollAttemptsCounter = 1;
			boolean keepPolling = continuePolling(startTime,
					pollAttemptsCounter);
			while (keepPolling) {
				try {
					// The pause comes before every retry, so each extra attempt adds at least
					// pollPause milliseconds.
					Thread.sleep(pollPause);
				} catch (InterruptedException e1) {
					throw new KMIPProxyException(
							10, MessageFormat
									.format(Messages
											.getString("KMIPClientLibrary.8"),
											e1.getMessage()), e1);
				}
				try {
					// Any result other than pending ends polling, whether it returns or throws.
					return super.pollLocate(metatdata);
				} catch (KMIPPendingException pe) {
					logger.debug(Messages.getString("KMIPClientLibrary.7"));
					pollAttemptsCounter++;
					keepPolling = continuePolling(startTime,
							pollAttemptsCounter);
				}
			}
			// Reached only once continuePolling says stop while the answer is still pending.
			throw new KMIPProxyException(3);
		}
	}

	/**
	 * Returns true if neither the time nor the repetition limit has been
	 * exceeded, false if both have, and pollUntilMax otherwise.
	 * 
	 * @param startTime
	 * @param pollAttempts
	 * @return
	 */
	private boolean continuePolling(long startTime, int pollAttempts) {
		boolean keepPolling_bytime = true;
		// Elapsed time must be strictly over the limit, while attempts stop at equality. With the
		// defaults (2 repetitions, 30000 ms, 5000 ms pause, pollUntilMax true), the repetition
		// limit is hit after the second poll, but time keeps polling going. That gives about seven
		// polls spread over roughly 30 seconds, not counting request time.
		if ((new Date().getTime() - startTime) > maxTotalPollTime) {
			keepPolling_bytime = false;
		}
		boolean keepPolling_byrepetition = true;
		if (pollAttempts >= maxTotalPollRepetitions)
			keepPolling_byrepetition = false;
		// With both limits reached, the result is false. With only one reached, it is
		// pollUntilMax: true polls until both limits are hit, false stops at the first.
		if ((!keepPolling_bytime) || (!keepPolling_byrepetition))
			if (keepPolling_bytime || keepPolling_byrepetition)
				return pollUntilMax;
			else
				return false;
		return true;
	}

	/**
	 * @return Returns the maxTotalPollTime.
	 */
	public long getMaxTotalPollTime() {
		return maxTotalPollTime;
	}

	/**
	 * @param maxTotalPollTime
	 *            The maxTotalPollTime to set.
	 */
	public void setMaxTotalPollTime(long maxTotalPollTime) {
		this.maxTotalPollTime = maxTotalPollTime;
	}

	/**
	 * @return Returns the maxTotalPollRepetitions.
	 */
	public int getMaxTotalPollRepetitions() {
		return maxTotalPollRepetitions;
	}

	/**
	 * @param maxTotalPollRepetitions
	 *            The maxTotalPollRepetitions to set.
	 */
	public void setMaxTotalPollRepetitions(int maxTotalPollRepetitions) {
		this.maxTotalPollRepetitions = maxTotalPollRepetitions;
	}

	/**
	 * @return Returns the pollUntilMax.
	 */
	public boolean isPollUntilMax() {
		return pollUntilMax;
	}

	/**
	 * @param pollUntilMax
	 *            The pollUntilMax to set.
	 */
	public void setPollUntilMax(boolean pollUntilMax) {
		this.pollUntilMax = pollUntilMax;
	}

	/**
	 * @return Returns the pollPause.
	 */
	public long getPollPause() {
		return pollPause;
	}

	/**
	 * @param pollPause
	 *            The pollPause to set.
	 */
	public void setPollPause(long pollPause) {
		this.pollPause = pollPause;
	}

}
