/*
 * Routes KMIP request messages to a pluggable back-end adapter and assembles the response message.
 * init must run first: it loads and initializes the adapter class named by the KLMAdapter
 * property, and it also loads the session-context class. process then creates a fresh context for
 * each request and wraps the work in the adapter's start and end transaction calls. processMessage
 * walks the batch items and sends each through processBatchItem to a per-operation method that
 * delegates to the adapter. Failures become error batch items, and the context's batch error
 * continuation value decides whether later items still run.
 */
package com.ibm.tklm.kmip.kmipadapter;

import com.ibm.tklm.kmip.KMIPCheckException;
import com.ibm.tklm.kmip.KMIPClientIdentification;
import com.ibm.tklm.kmip.KMIPDispatcherInterface;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.payloads.KMIPBatchItem;
import com.ibm.tklm.kmip.payloads.KMIPCheckResponse;
import com.ibm.tklm.kmip.payloads.KMIPErrorResponse;
import com.ibm.tklm.kmip.payloads.KMIPPendingResponse;
import com.ibm.tklm.kmip.payloads.KMIPResponsePayload;
import com.ibm.tklm.kmip.util.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

public class KMIPDispatcher implements KMIPDispatcherInterface {

	private static Logger logger = Logger
			.getLogger(KMIPDispatcher.class.getName());

	/**
	 * Set by init; every operation method calls through it.
	 */
	protected KLMAdapterInterface klmAdapter;
	/**
	 * Class of the per-request context, instantiated through its no-argument constructor on every
	 * process call, so calling process before init fails with NullPointerException.
	 */
	protected Class<?> session;

	public KMIPDispatcher() {

	}

	public void init(Properties properties) throws Exception {

		// The same properties go to the adapter's own init below, so adapter settings can sit
		// alongside this key.
		String s = properties.getProperty("KLMAdapter");

		if (s == null) {
			throw new Exception(Messages.getString("KMIPDispatcher.1"));
		}

		logger.info(Messages.getString("KMIPDispatcher.2") + s);
		Class<?> adapterClass = Class.forName(s);
		// The named class needs an accessible no-argument constructor and must implement
		// KLMAdapterInterface, or this line throws.
		this.klmAdapter = (KLMAdapterInterface) adapterClass.newInstance();
		klmAdapter.init(properties);

		// When KMIPSessionContext is absent, the base context class is used; the class is only
		// loaded here and must be castable to KMIPSessionContext when process instantiates it.
		s = properties.getProperty("KMIPSessionContext",
				"com.ibm.tklm.kmip.KMIPSessionContext");

		logger.info(Messages.getString("KMIPDispatcher.5") + s);
		this.session = Class.forName(s);
	}

	public KMIPMessage process(KMIPMessage request, KMIPClientIdentification cli)
			throws Exception {

		// Response messages are rejected with reason 4 before any context or transaction is
		// created.
		if (!request.isRequest()) {
			throw new KMIPException(4,
					Messages.getString("KMIPDispatcher.0"));
		}

		KMIPMessage response = null;

		// Each call gets its own context, initialized from this request and the client identity
		// before the transaction starts.
		KMIPSessionContext context = (KMIPSessionContext) this.session
				.newInstance();
		context.init(request, cli);

		// endTransaction also runs when processMessage throws; the response is then null.
		klmAdapter.startTransaction(context);
		try {
			response = processMessage(context, request);
		} finally {
			klmAdapter.endTransaction(context, response);
		}
		return response;
	}

	protected KMIPMessage processMessage(KMIPSessionContext context,
			KMIPMessage message) throws KMIPException {

		// A missing batch item list fails the whole message instead of producing an empty
		// response.
		ArrayList<KMIPBatchItem> items = message.getBatchItems();
		if (items == null) {
			throw new KMIPException(4,
					KMIPText.getErrorFieldIsNull("KMIPText.FIELD_BATCH_ITEM"));
		}

		KMIPBatchItem item;
		KMIPBatchItem bi = null;
		KMIPHeader header = message.getHeader();
		ArrayList<KMIPBatchItem> newItems;
		int count = items.size();

		// A mismatch with the header's batch count is only logged; processing uses the actual list
		// size.
		if (count != header.getBatchCount()) {
			logger.error(MessageFormat.format(
					Messages.getString("KMIPDispatcher.9"), count,
					header.getBatchCount()));
		}

		// Read once here for the status checks below; the non-request and exception paths read it
		// again from the context.
		int batchErrorContinuation = context.getBatchErrorContinuation();

		// 3 = undo, 2 = stop
		if (3 == batchErrorContinuation) {
			// In this class the check throws, so undo mode fails the whole message before any item
			// runs.
			this.checkIsUndoSupported(message, context);
		}

		newItems = new ArrayList<KMIPBatchItem>(count);

		for (int i = 0; i < count; i++) {
			boolean hasResponse = false;
			item = (KMIPBatchItem) items.get(i);

			// A response-type item inside a request is not processed and gets an error item with
			// reason 7; with continuation 2 the loop stops there, otherwise the next item runs.
			if (!item.isRequest()) {
				String msg = Messages.getString("KMIPDispatcher.11");
				logger.error(msg);
				hasResponse = true;
				bi = new KMIPBatchItem(item.getOperation(),
						item.getUniqueMessageID(),
						7, msg);
				newItems.add(bi);
				if (context.getBatchErrorContinuation() == 2) {
					break;
				} else {
					continue;
				}
			}

			try {
				bi = this.processBatchItem(item, context);
				// A null result is turned into an exception, so the catch below records an error
				// item with reason 256 for it.
				if (bi == null) {
					// this situation should not occur.
					throw new Exception(Messages.getString("KMIPDispatcher.7")); //$NON-NLS-1$
				}
				// Set before the status check, so if undo throws after the item was added, the
				// catch does not add a second item for it.
				hasResponse = true;
				newItems.add(bi);
				// Any nonzero status counts as failure. With continuation 2 the response holds the
				// items so far, for example 2 of 3 when the second fails. With neither 2 nor 3 the
				// loop moves on.
				if (bi.getResultStatus() != 0) {
					if (batchErrorContinuation == 2) {
						// stop and return what we have so far.
						break;
					} else if (batchErrorContinuation == 3) {
						// stop and return undo response
						return this.undo(message, bi, newItems, context);
					}
				}
			} catch (Exception e) {
				logger.error(MessageFormat.format(Messages
						.getString("KMIPDispatcher.10"), //$NON-NLS-1$
						item.toString()), e);
				// A KMIPException keeps its own result reason and message; any other exception
				// becomes reason 256 with the exception's message.
				if (!hasResponse) {
					if (e instanceof KMIPException) {
						bi = new KMIPBatchItem(item.getOperation(),
								item.getUniqueMessageID(),
								((KMIPException) e).getResultReason(),
								((KMIPException) e).getResultMessage());
					} else {
						bi = new KMIPBatchItem(item.getOperation(),
								item.getUniqueMessageID(),
								256, e.getMessage());
					}
					newItems.add(bi);
				}
				// The failed item stays in the response, and unless continuation is 2 the loop
				// goes on to the next item.
				if (context.getBatchErrorContinuation() == 2) {
					break;
				}
			}
		}
		// The response header is derived from the request header, and the items appear in request
		// order.
		KMIPHeader rh = KMIPHeader.createResponseHeader(header);
		KMIPMessage response = new KMIPMessage(rh, newItems);
		return response;
	}

	/**
	 * Undo in a batch is not supported; always throws.
	 * 
	 * @param message
	 * @param context
	 * @throws KMIPException
	 */
	protected void checkIsUndoSupported(KMIPMessage message,
			KMIPSessionContext context) throws KMIPException {
		// Protected, so a subclass can replace this method and undo below to allow undo mode; here
		// both raise reason 8.
		throw new KMIPException(8,
				MessageFormat.format(Messages.getString("KMIPDispatcher.17"),
						"Undo in a batch"));
	}

	/**
	 * Undo in a batch is not supported; always throws.
	 * 
	 * @param message
	 * @param failedBatchItem
	 * @param context
	 * @throws KMIPException
	 */
	protected KMIPMessage undo(KMIPMessage message,
			KMIPBatchItem failedBatchItem, ArrayList<KMIPBatchItem> newItems,
			KMIPSessionContext context) throws KMIPException {
		
		throw new KMIPException(8,
				MessageFormat.format(Messages.getString("KMIPDispatcher.17"),
						"Undo in a batch"));
	}

	protected KMIPBatchItem processBatchItem(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException {

		int operation = item.getOperation();

		try {

			KMIPResponsePayload response;

			// The operation code picks the method, and each branch yields a payload that is
			// wrapped with the item's operation and unique message ID.
			switch (operation) {
			case 0x01: // create
				response = this.create(item, context);
				break;
			case 0x02: // create key pair
				response = this.createKeyPair(item, context);
				break;
			case 0x03: // register
				response = this.register(item, context);
				break;
			case 0x04: // rekey
				response = this.rekey(item, context);
				break;
			case 0x05: // derive key
				response = this.deriveKey(item, context);
				break;
			case 0x06: // certify
				response = this.certify(item, context);
				break;
			case 0x07: // recertify
				response = this.recertify(item, context);
				break;
			case 0x08: // locate
				response = this.locate(item, context);
				break;
			case 0x09: // check
				response = this.check(item, context);
				break;
			case 0x0A: // get
				response = this.get(item, context);
				break;
			case 0x0B: // get attributes
				response = this.getAttributes(item, context);
				break;
			case 0x0C: // get attribute list
				response = this.getAttributeList(item, context);
				break;
			case 0x0D: // add attribute
				response = this.addAttribute(item, context);
				break;
			case 0x0E: // modify attribute
				response = this.modifyAttribute(item, context);
				break;
			case 0x0F: // delete attribute
				response = this.deleteAttribute(item, context);
				break;
			case 0x10: // obtain lease
				response = this.obtainLease(item, context);
				break;
			case 0x11: // get usage allocation
				response = this.getUsageAllocation(item, context);
				break;
			case 0x12: // activate
				response = this.activate(item, context);
				break;
			case 0x13: // revoke
				response = this.revoke(item, context);
				break;
			case 0x14: // destroy
				response = this.destroy(item, context);
				break;
			case 0x15: // archive
				response = this.archive(item, context);
				break;
			case 0x16: // recover
				response = this.recover(item, context);
				break;
			case 0x17: // validate
				response = this.validate(item, context);
				break;
			case 0x18: // query
				response = this.query(item, context);
				break;
			case 0x19: // cancel
				response = this.cancel(item, context);
				break;
			case 0x1A: // poll
				response = this.poll(item, context);
				break;
			case 0x1B: // notify
				response = this.notify(item, context);
				break;
			case 0x1C: // put
				response = this.put(item, context);
				break;
			default:
				// Unknown codes get an error payload rather than an exception, so they produce an
				// ordinary batch item.
				response = this.handleUnrecognized(item, context);
				break;
			}
			return new KMIPBatchItem(item.getOperation(),
					item.getUniqueMessageID(), response);
		} catch (KMIPPendingException e) {
			// A pending operation becomes a pending or error payload depending on the client,
			// still under the item's operation and ID.
			logger.debug(Messages.getString("KMIPDispatcher.14")); //$NON-NLS-1$
			return new KMIPBatchItem(item.getOperation(),
					item.getUniqueMessageID(), handlePendingException(e,
							operation, context));
		} catch (KMIPCheckException e) {
			// A check failure is reported as a check response built from the exception, not as an
			// error item.
			logger.debug(Messages.getString("KMIPDispatcher.15")); //$NON-NLS-1$
			return new KMIPBatchItem(item.getOperation(),
					item.getUniqueMessageID(), new KMIPCheckResponse(e));
		} // let other exceptions flow to the higher level.
	}

	/**
	 * Routines that handle the operations
	 */

	protected KMIPResponsePayload create(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		// This method and each per-operation method below pass the item and context unchanged to
		// the adapter method of the same name, so a subclass can intercept one operation by
		// overriding it.
		return klmAdapter.create(item, context);

	}

	protected KMIPResponsePayload createKeyPair(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.createKeyPair(item, context));
	}

	protected KMIPResponsePayload register(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.register(item, context));
	}

	protected KMIPResponsePayload rekey(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.rekey(item, context));

	}

	protected KMIPResponsePayload deriveKey(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.deriveKey(item, context));

	}

	protected KMIPResponsePayload certify(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.certify(item, context));

	}

	protected KMIPResponsePayload recertify(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.recertify(item, context));

	}

	protected KMIPResponsePayload locate(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.locate(item, context));

	}

	protected KMIPResponsePayload check(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException, KMIPCheckException {

		return (this.klmAdapter.check(item, context));

	}

	protected KMIPResponsePayload get(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.get(item, context));

	}

	protected KMIPResponsePayload getAttributes(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.getAttributes(item, context));

	}

	protected KMIPResponsePayload getAttributeList(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.getAttributeList(item, context));

	}

	protected KMIPResponsePayload addAttribute(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.addAttribute(item, context));

	}

	protected KMIPResponsePayload modifyAttribute(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.modifyAttribute(item, context));

	}

	protected KMIPResponsePayload deleteAttribute(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.deleteAttribute(item, context));

	}

	protected KMIPResponsePayload obtainLease(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.obtainLease(item, context));

	}

	protected KMIPResponsePayload getUsageAllocation(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.getUsageAllocation(item, context));

	}

	protected KMIPResponsePayload activate(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.activate(item, context));

	}

	protected KMIPResponsePayload revoke(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.revoke(item, context));

	}

	protected KMIPResponsePayload destroy(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.destroy(item, context));

	}

	protected KMIPResponsePayload archive(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.archive(item, context));

	}

	protected KMIPResponsePayload recover(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.recover(item, context));

	}

	protected KMIPResponsePayload validate(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.validate(item, context));

	}

	protected KMIPResponsePayload query(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.query(item, context));
	}

	protected KMIPResponsePayload cancel(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPPendingException {

		return (this.klmAdapter.cancel(item, context));
	}

	protected KMIPResponsePayload poll(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException,
			KMIPCheckException {

		return (this.klmAdapter.poll(item, context));
	}

	protected KMIPResponsePayload notify(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException {

		return (this.klmAdapter.notify(item, context));
	}

	protected KMIPResponsePayload put(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException {

		return (this.klmAdapter.put(item, context));

	}

	protected KMIPResponsePayload handleUnrecognized(KMIPBatchItem item,
			KMIPSessionContext context) throws KMIPException {

		KMIPResponsePayload response;
		int operation = item.getOperation();
		// The operation name appears in both the log entry and the reason message, which is
		// returned with reason 5.
		String operationRequested = Utilities
				.getOperationAsString(operation);
		logger.error(MessageFormat.format(
				Messages.getString("KMIPDispatcher.16"), operationRequested));
		String rm = MessageFormat.format(
				Messages.getString("KMIPDispatcher.17"), operationRequested);
		response = new KMIPErrorResponse(operation,
				5, rm);
		return response;

	}

	protected KMIPResponsePayload handlePendingException(
			KMIPPendingException event, int operation,
			KMIPSessionContext context) throws KMIPException {

		KMIPResponsePayload response;
		// Only clients that declare asynchronous support get a pending response; others get an
		// error payload with reason 5.
		if (context.clientSupportsAsynchronous()) {
			response = new KMIPPendingResponse(event);
		} else {
			logger.error(Messages.getString("KMIPDispatcher.8")); //$NON-NLS-1$
			String rm = Messages.getString("KMIPDispatcher.18"); //$NON-NLS-1$
			response = new KMIPErrorResponse(operation,
					5, rm);
		}
		return response;
	}

}
