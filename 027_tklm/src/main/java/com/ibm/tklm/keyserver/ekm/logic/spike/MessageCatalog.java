/*
 * Answers one drive's requests on a connection and also gives the spike classes the shared message
 * texts. The constructor builds the EkmCrypto and ProtocolSession and runs the session's opening
 * step. The worker thread then calls transform for each queued request, and transform turns it
 * into answer bytes. The key-exchange state lives in session, keys and target, so transform calls
 * for one drive must come one at a time and in order. The instance from getInstance has no sender
 * and is never running, so it only serves getString.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.keyserver.ekm.handshake.AbstractDumpRecord;
import com.ibm.tklm.keyserver.ekm.handshake.KeyBlob;
import com.ibm.tklm.keyserver.ekm.handshake.ProtocolSession;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

/**
 * One drive's session on a connection. SpikeLogic queues the drive's requests here; this thread
 * (see OutboundMessageWorker) answers them in turn and sends each answer back through SpikeLogic.
 * Until the key exchange has given a session key, each request is a step of the exchange and is
 * answered with the ProtocolSession's messages; after that, each request asks for a key by alias
 * and is answered with the key, encrypted under the session key. A request that fails is answered
 * with a status message.
 * <p>
 * It also gives the spike classes the key server's message texts (getBundle, getInstance) and
 * describes a status code (getMessage).
 */
public class MessageCatalog extends Thread {
	/** The command of a key request; the other requests are steps of the key exchange. */
	static final int KEY_REQUEST = 33;

	/**
	 * Passed as both the source and the method name in every debug trace of this class.
	 */
	private static final String logSource = MessageCatalog.class.getName();

	/**
	 * Created once and shared by every instance; getBundle and getString read this same object.
	 */
	private static final PropertyResource bundle = new PropertyResource();

	/**
	 * Created on the first getInstance call and kept for the life of the class.
	 */
	private static MessageCatalog instance;

	private final KMSDebug debug = KMSDebug.getInstance();

	/**
	 * getQueue hands out this same list object, so whoever fills it and the worker that empties it
	 * share one list.
	 */
	final LinkedList pending = new LinkedList();

	/**
	 * Cleared by shutdown; the catalog-only instance starts with it false.
	 */
	boolean running = true;

	/** The command that the next request carries. */
	int target = 0;

	/**
	 * transform's failure path sends through this, so only an instance built with a SpikeLogic can
	 * answer requests.
	 */
	final SpikeLogic sender;

	/**
	 * Built once in the constructor and used for parsing, wrapping and encrypting every request.
	 */
	private EkmCrypto crypto;

	/**
	 * Holds the key-exchange state between requests; processMessage advances it and getMessage,
	 * getMessageBytes and getResult read it.
	 */
	private ProtocolSession session;

	/** The session key, once the key exchange has finished. */
	private KeyBlob keys;

	/**
	 * transport is not used by this constructor; only params and sender are kept in any form.
	 */
	public MessageCatalog(Transport transport, EkmManager params, SpikeLogic sender) throws KLMException {
		this.sender = sender;
		try {
			crypto = new EkmCrypto(params);
			session = new ProtocolSession(new EkmSpikeService(crypto, params));
			// the session's opening step; the drive has already opened the exchange
			session.processMessage(null);
		} catch (KLMException e) {
			// A KLMException passes through unchanged, so its minor code reaches the caller.
			throw e;
		} catch (Exception e) {
			// Any other failure from the crypto or session setup is wrapped, so callers only have
			// to handle KLMException.
			throw new KLMException(e);
		}
	}

	/**
	 * Used only by getInstance; leaves crypto and session null, so this instance cannot run
	 * transform.
	 */
	private MessageCatalog() {
		sender = null;
		running = false;
	}

	/**
	 * Synchronized so that two threads making the first call at the same time still share one
	 * instance.
	 */
	public static synchronized MessageCatalog getInstance() {
		if (instance == null) {
			instance = new MessageCatalog();
		}
		return instance;
	}

	public static PropertyResource getBundle() {
		return bundle;
	}

	public String getString(String key) {
		return bundle.getString(key);
	}

	/** The status code as two hexadecimal digits. */
	public static String getMessage(byte code) {
		// The mask keeps a negative byte from sign-extending: (byte) 0xEE becomes 238 and prints
		// "EE", where the raw value -18 would print "FFFFFFEE".
		return String.format("%02X", code & 0xFF);
	}

	public LinkedList getQueue() {
		return pending;
	}

	@Override
	public void run() {
		try {
			// The worker runs under the server subject returned by ContextManagerFactory.
			ContextManagerFactory.getInstance().runAsSpecified(
					ContextManagerFactory.getInstance().getServerSubject(), new OutboundMessageWorker(this));
		} catch (Exception e) {
			// Any exception is only traced, and the thread then ends without rethrowing it.
			debug.trace(logSource, logSource, getName(), e);
		}
	}

	public void shutdown() {
		// Only clears the flag; it does not interrupt the thread or empty the queue.
		running = false;
	}

	/**
	 * The answer to one request, or null when a status message was sent instead.
	 */
	byte[] transform(int command, byte[] msg) {
		// The answer bytes are collected in item and then wrapped around the parsed request's
		// block; any exception turns into a status message instead.
		try {
			ByteArrayOutputStream item = new ByteArrayOutputStream();
			ParsedKeyBlock request;
			if (command == KEY_REQUEST) {
				// The request is parsed and checked with the same crypto and session as the
				// exchange.
				request = new ParsedKeyBlock(msg, crypto, session, command);
				KeyBlock keyRequest = (KeyBlock) request.getKeyObject();
				// The alias's symmetric key material is looked up and its first entry is used; if
				// the lookup returns no entries, indexing it throws and the request is answered
				// with status code 35.
				byte[] material = APIUtil.getDataStore()
						.getKeyMaterialByAlias(keyRequest.getAlias(), ObjectType.ObjectTypes.SYMMETRIC_KEY)[0]
						.getKeyMaterial().getEncoded();
				// The alias bytes and the key material go into one payload, which is encrypted
				// under the session key kept in keys.
				item.write(new EncryptedKeyBlock(new KeyPayload(keyRequest.getAliasBytes(), material), crypto, keys)
						.getData());
			} else {
				// the drive's step of the exchange, then the session's own step
				AbstractDumpRecord before = session.getMessage();
				request = new ParsedKeyBlock(msg, crypto, session, command);
				// Only a new message is written, so the session's earlier message is not sent a
				// second time.
				if (session.getMessage() != before) {
					item.write(session.getMessageBytes());
				}
				// The result is read before the session's own step, because it is the outcome of
				// the drive's step.
				KeyBlob result = session.getResult();
				session.processMessage(null);
				item.write(session.getMessageBytes());
				// When the exchange yields a session key, it is kept and later requests are taken
				// as key requests.
				if (result != null) {
					keys = result;
					target = KEY_REQUEST;
				}
			}
			// The answer block is built from the request's block and the collected bytes.
			return new KeyBlockBuilder(request.getBlock(), item.toByteArray(), crypto).getBlock().getBytes();
		} catch (Exception e) {
			debug.trace(logSource, logSource, getName(), e);
			// Default status code for failures that are not KLMException or whose minor code has
			// no mapping.
			byte code = 35;
			if (e instanceof KLMException) {
				int minor = ((KLMException) e).getMinor();
				// Minor 1 gives 45, 2 gives 41, 20 gives 46 and 3 gives 3; for example minor 7
				// falls through to 35.
				code = (byte) (minor == 1 ? 45 : minor == 2 ? 41 : minor == 20 ? 46 : minor == 3 ? 3 : 35);
			}
			// The drive gets a status message for its original bytes, and the null return tells
			// the caller that nothing else is to be sent.
			sender.statusMessage(msg, (byte) 5, (byte) 0xee, code);
			return null;
		}
	}

	/**
	 * Gives the worker this instance's debug logger, which is private.
	 */
	static KMSDebug getLogger(MessageCatalog catalog) {
		return catalog.debug;
	}

	/**
	 * Gives the worker the same source name used in this class's traces.
	 */
	static String logTag() {
		return logSource;
	}
}
