/*
 * Serves one client connection on its own thread. It reads key-service requests from the Transport
 * and rejects a request when its header flags are not enabled, or when its device is unregistered
 * while the system is read-only. Otherwise it finds or registers the device named by the header's
 * salt (used as the WWN) and iv (used as the serial), and authorizes it through EkmKeyManager.
 * Accepted messages go onto the pending queue of an EkmKeyProcessor chosen by a session key built
 * from salt and iv. Refused ones get an error block built by KeyBlobBuilder2 and sent back over
 * the same Transport.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.BadConnectionException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveDeviceUtil;
import com.ibm.tklm.keyserver.ekm.km.EkmKeyManager;
import com.ibm.tklm.keyserver.ekm.transport.MessageHeader;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportMessage;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * Thread that owns one connection. serveRequest handles the first request and then loops on later
 * ones while running is set, and the shared transport is handed to every worker it starts.
 */
public class EkmSettings extends Thread {
    /**
     * Replaced by Audit.getInstance() in the constructor; each audit block first asks isOn for its
     * category pair before it builds an event.
     */
    Audit audit = null;
    /**
     * Connection this thread reads from. It is also passed to each EkmKeyProcessor, written under
     * its own monitor in sendMessage, and closed by serveRequest when it gives up on the
     * connection.
     */
    Transport transport;
    EkmManager serverContext;
    /**
     * Workers keyed by session key: salt text plus iv text, or salt text plus strings[75] for an
     * all-zero serial. A later message with the same key reuses the worker instead of starting
     * another. Hashtable synchronizes each single call.
     */
    Hashtable sessionWorkers = new Hashtable(10);
    /**
     * Cleared by shutdown. The receive loop tests it only between messages, so clearing it does
     * not interrupt a receive that is already blocked.
     */
    boolean running = true;
    /**
     * Trace, audit and resource keys, indexed by position throughout the class; strings[14] is the
     * component name passed first to the debug calls.
     */
    private static final String[] strings;
    /**
     * Crypto state used to parse and build key blocks. It is null when EkmCrypto construction
     * failed; the first request is then answered with error 0xEE/0x0F and nothing else is served.
     */
    EkmCrypto sessionState = null;
    private KMSDebug debug = KMSDebug.getInstance();
    /**
     * Source name reported with the debug entry, exit and trace calls.
     */
    private static String logSource;
    /**
     * Digit table: encodeHex indexes it by nibble value, and hexStringToBytes uses indexOf on it
     * to turn a character back into a nibble.
     */
    private static final String hexDigits;
    /**
     * Attribute key read per device family to decide how a new or registered device is added and
     * authorized.
     */
    private static final String familyKey;
    /**
     * Attribute key read per device type instance id in authorizeDevice, to choose between its
     * open and strict machine-relationship modes.
     */
    private static final String instanceKey;

    static {
        // Each constant is produced by passing its literal through prepareChars and then
        // decodeString, so any new entry must go through the same two steps.
        familyKey = decodeString(prepareChars(""));
        instanceKey = decodeString(prepareChars(""));
        hexDigits = decodeString(prepareChars(""));
        // Ninety-two slots; strings[90] and strings[91] name the message bundles created further
        // down.
        String[] decoded = new String[92];
        for (int index = 0; index < decoded.length; index++) {
            decoded[index] = decodeString(prepareChars(""));
        }
        // Assigned here, before oemMessages and messages are initialized. Static initializers run
        // in textual order, and those fields index this array.
        strings = decoded;
        logSource = decodeString(prepareChars(""));
    }

    /**
     * Captures the connection and server context and prepares crypto state. The transport's
     * address and port are traced before anything else, so transport must not be null.
     */
    public EkmSettings(Transport transport, EkmManager serverContext) {
        audit = Audit.getInstance();
        debug.entry(strings[14], logSource, strings[89]);
        this.transport = transport;
        this.serverContext = serverContext;
        debug.trace(strings[14], logSource, strings[88], strings[87] + this.transport.getInetAddress());
        debug.trace(strings[14], logSource, strings[88], strings[86] + this.transport.getPort());
        // A failure here is traced, not rethrown. The thread can still start, and serveRequest
        // sees the null sessionState and sends an error instead of parsing the request.
        try { 
            sessionState = new EkmCrypto(serverContext);
        } catch (java.lang.Exception dX) {
	    debug.trace(strings[14], logSource, strings[89], dX);
            sessionState = null;
        }
        
        // emptyId is already a 12-byte array, because its field initializer runs before this body.
        // Zeroing it lets the read-only checks in serveRequest recognize an all-zero iv with
        // Arrays.equals.
        TKLMUtil.initialzeBytesWithZero(emptyId);
        
        debug.exit(strings[14], logSource, strings[89]);
    }

    /**
     * Gets the server subject from the security context manager and runs a SubjectAction wrapping
     * this object as that subject.
     */
    @Override
    public void run() {
        debug.entry(strings[14], logSource, strings[85] + getName());
        try {
	    debug.trace(strings[14], logSource, strings[84], strings[83] + null);

	    Subject subject = null;

	    subject = ContextManagerFactory.getInstance().getServerSubject();
	    ContextManagerFactory.getInstance().runAsSpecified(subject, new SubjectAction(this));

        } catch (java.lang.Exception dX) {
	    // If the subject lookup or the action throws, the exception is only traced and run
	    // returns, which ends the thread.
	    debug.trace(strings[14], logSource, strings[84], dX);
        }

        debug.exit(strings[14], logSource, strings[85] + getName());
    }

    /**
     * Stops every worker registered so far and then clears running; the loop in serveRequest sees
     * the flag only after its next receive returns.
     */
    public void shutdown() {
        debug.entry(strings[14], logSource, strings[82]);
        
        // Each worker is stopped through its own stop method; the table itself is not emptied, so
        // the same workers stay registered.
        for (Enumeration _enum = sessionWorkers.elements(); _enum.hasMoreElements(); ) {
            EkmKeyProcessor processor = (EkmKeyProcessor) _enum.nextElement();
            processor.stop();
        }

        running = false;
        
        debug.exit(strings[14], logSource, strings[82]);
    }

    /**
     * Handles a whole connection. The first message decides, after flag, crypto-state, read-only
     * and device checks, whether the connection is taken. If it is, the message is queued to a
     * worker, and each later message is checked in a similar way and either queued or refused with
     * 0xEF/0x01, until running is cleared or receive fails. A refused first message gets its error
     * and the transport is closed.
     */
    void serveRequest() {
        debug.entry(strings[14], logSource, strings[56]);
        try {
            // Audit Logging
            if (audit.isOn(strings[37], strings[63])) {
                Runtime_Event auditEvent = new Runtime_Event(this, strings[68], messages.getString(strings[70]), true);
                audit.record(auditEvent);
            }

            // Blocks until the first request arrives; a receive failure goes to the outer catch
            // blocks, which stop workers and close the transport.
            byte[] inb = transport.receive().getMessageBody();

            if (debug.isOn(strings[14])) {
                debug.trace(strings[14], logSource, strings[56], inb);
            }

            // The parser is created before the sessionState check, but its block header is read
            // only once crypto state is known to exist.
            BinaryParser requestParser = new BinaryParser(inb);
            if (sessionState == null) {

                // Audit Logging
                if (audit.isOn(strings[37], strings[36])) {
                    Runtime_Event auditEvent = new Runtime_Event(this, strings[35], messages.getString(strings[50]), false);
                    auditEvent.setAuditMsg(messages.getString(strings[50]));
                    audit.record(auditEvent);
                }

                // Error class 0xEE with code 0x0F; the method returns with the transport still
                // open and no worker started.
                sendErrorResponse(inb, (byte) 0xEE, (byte) 0x0F);
                return;
            }

            // Only the block header is parsed here; the encrypted body is decoded later by
            // resolveName and resolveCode through EkmMessage.
            KeyBlockHeader rMessage = requestParser.getBlockHeader();

            // From here on, the salt bytes serve as the device WWN and the iv bytes as its serial
            // number in every lookup, audit message and authorization call.
            byte[] salt = rMessage.getSalt();
            byte[] iv = rMessage.getIv();
            // The salt and iv are each decoded with the charset named by strings[53] and
            // concatenated; the result picks the worker for this device.
            String sessionKey = new String(salt, strings[53]) + new String(iv, strings[53]);

            // Get the serial number from message
            String sLoc = null;
            // Printable form of the serial for audit text; if the charset named by strings[45] is
            // not supported, the platform default charset is used.
            try {
                sLoc = new String(iv, strings[45]);
            } catch (java.lang.Exception dX) {
                sLoc = new String(iv);
            }

            // The shared crypto logic must accept the header flags. Otherwise error 0xEE/0x02 is
            // sent and the method returns without closing the transport.
            if (!EkmManager.cryptoLogic.isEnabled(rMessage.getFlags(), null)) {
                // Audit Logging
                if (audit.isOn(strings[37], strings[36])) {
                    Runtime_Event auditEvent = new Runtime_Event(this, strings[35], messages.getString(strings[70]), false);
                    auditEvent.setAuditMsg(messages.getFormattedString(strings[59], new Object[] { rMessage.getFlags() }));
                    audit.record(auditEvent);
                }
                sendErrorResponse(inb, (byte) 0xEE, (byte) 0x02);
                return;
            }

            // Looks up a registered device by its raw serial bytes; null means the serial is not
            // registered yet.
            KLMDevice deviceEntry = (KLMDevice) DriveDeviceUtil.getDeviceEntry(iv, (Map) null);
            boolean authorized = false;
            // In read-only mode an unregistered device cannot be created, so it is refused with
            // 0xEF/0x01. The exception is an all-zero serial, which goes on to the zero-serial
            // handling below.
            if ((PropertyChecker.isSystemReadOnly()) && (deviceEntry == null) && (Arrays.equals(emptyId, iv) == false)) {
                debug.trace(strings[14], logSource, strings[56], strings[62]);

                // Audit Logging
                if (audit.isOn(strings[37], strings[36])) {
                    Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                            messages.getString(strings[67]) + " " + messages.getString(strings[70]) + " "
                            + messages.getFormattedString(strings[72], new Object[] { sLoc, toHexString(salt) }), false);
                    audit.record(auditEvent);
                }

                sendErrorResponse(inb, (byte) 0xEF, (byte) 0x01);
                return;
            }

            // Unregistered device. The add mode (0, 1 or 2) comes from resolveDeviceStatus, and
            // the type name and ordinal come from the decrypted request. Each of these three calls
            // builds its own EkmMessage from inb.
            if (deviceEntry == null) {
                int authorizationMethod = resolveDeviceStatus(inb, sLoc, toHexString(salt));
                String typeName = resolveName(inb, sLoc, toHexString(salt));
                int code = resolveCode(inb, sLoc, toHexString(salt));
                // Mode 1 registers the device directly, promoting an existing pending entry if
                // there is one, and then authorizes with genericAdd false and autoAdd true.
                if (authorizationMethod == 1) {
                    try {
                        // all-zero serial: use a separate session key
                        if ((iv.length == 12) && !hasNonZeroByte(iv)) {
                            sessionKey = new String(salt, strings[53]) + strings[75];
                            debug.trace(strings[14], logSource, strings[49], strings[52] + sessionKey);

                            // Audit Logging
                            if (audit.isOn(strings[37], strings[63])) {
                                Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                                        messages.getString(strings[70]) + " "
                                        + messages.getFormattedString(strings[55], new Object[] { sLoc, toHexString(salt) }), true);
                                auditEvent.setAuditMsg(strings[49]);
                                audit.record(auditEvent);
                            }
                        } else {
                            // Hex of the ProtocolMessage tail. authorizeDevice appends it to the
                            // WWN to form the machine serial; it is null when the message cannot
                            // be walked.
                            String info = readWwnHex(inb, (byte) 0xEF, (byte) 0x01);
                            String wwn = TKLMUtil.byteArrayToHexString(salt);
                            String serial = TKLMUtil.byteArrayToHexString(iv);
                            EkmKeyManager kManager = EkmKeyManager.getInstance();
                            // A pending entry for this serial and type is promoted rather than
                            // duplicated. After acceptance the entry is read again, so deviceEntry
                            // shows its new state.
                            deviceEntry = kManager.findPendingDevice(serial, typeName);
                            if (deviceEntry == null) {
                                deviceEntry = DriveDeviceUtil.createDeviceEntry(salt, iv, null, typeName);
                            } else {
                                kManager.acceptPendingDevice(deviceEntry.getDeviceUuid());
                                deviceEntry = (KLMDevice) DriveDeviceUtil.getDeviceEntry(iv, (Map) null);
                            }
                            // A KLMException anywhere in this try block is only traced. authorized
                            // then keeps the value it had before the block.
                            authorized = authorizeDevice(inb, typeName, code, serial, wwn, info, false, true);

                            // Audit Logging
                            if (audit.isOn(strings[37], strings[63])) {
                                Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                                        messages.getString(strings[70]) + " "
                                        + messages.getFormattedString(strings[55], new Object[] { sLoc, toHexString(salt) }), true);
                                audit.record(auditEvent);
                            }
                        }
                    } catch (KLMException kX) {
                        debug.trace(strings[14], logSource, strings[56], strings[58]);
                    }
                } else if (authorizationMethod == 2) {
                    try {
                        // all-zero serial: use a separate session key
                        if ((iv.length == 12) && !hasNonZeroByte(iv)) {
                            sessionKey = new String(salt, strings[53]) + strings[75];
                            debug.trace(strings[14], logSource, strings[49], strings[52] + sessionKey);

                            // Audit Logging
                            if (audit.isOn(strings[37], strings[63])) {
                                Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                                        messages.getString(strings[70]) + " "
                                        + messages.getFormattedString(strings[55], new Object[] { sLoc, toHexString(salt) }), true);
                                auditEvent.setAuditMsg(strings[49]);
                                audit.record(auditEvent);
                            }
                        } else {
                            String info = readWwnHex(inb, (byte) 0xEF, (byte) 0x01);
                            String wwn = TKLMUtil.byteArrayToHexString(salt);
                            String serial = TKLMUtil.byteArrayToHexString(iv);
                            EkmKeyManager kManager = EkmKeyManager.getInstance();
                            deviceEntry = kManager.findPendingDevice(serial, typeName);
                            if (deviceEntry == null) {
                                Hashtable attributes = new Hashtable();
                                attributes.put(strings[61], strings[66]);
                                deviceEntry = DriveDeviceUtil.createDeviceEntry(salt, iv, attributes, typeName);
                            }
                            // If creation returned null, the pending entry is looked up again, so
                            // the acceptance test below still has an entry to examine.
                            if (deviceEntry == null) {
                                deviceEntry = kManager.findPendingDevice(serial, typeName);
                            }
                            authorized = authorizeDevice(inb, typeName, code, serial, wwn, info, true, true);

                            // Audit Logging
                            if (audit.isOn(strings[37], strings[63])) {
                                Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                                        messages.getString(strings[70]) + " "
                                        + messages.getFormattedString(strings[55], new Object[] { sLoc, toHexString(salt) }), true);
                                audit.record(auditEvent);
                            }
                        }
                    } catch (KLMException kX) {
                        debug.trace(strings[14], logSource, strings[56], strings[58]);
                    }
                } else if (typeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName())) {
                    try {
                        // all-zero serial: use a separate session key
                        if ((iv.length == 12) && !hasNonZeroByte(iv)) {
                            sessionKey = new String(salt, strings[53]) + strings[75];
                            debug.trace(strings[14], logSource, strings[49], strings[52] + sessionKey);

                            // Audit Logging
                            if (audit.isOn(strings[37], strings[63])) {
                                Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                                        messages.getString(strings[70]) + " "
                                        + messages.getFormattedString(strings[55], new Object[] { sLoc, toHexString(salt) }), true);
                                auditEvent.setAuditMsg(strings[49]);
                                audit.record(auditEvent);
                            }
                        } else {
                            String info = readWwnHex(inb, (byte) 0xEF, (byte) 0x01);
                            String wwn = TKLMUtil.byteArrayToHexString(salt);
                            String serial = TKLMUtil.byteArrayToHexString(iv);
                            deviceEntry = DriveDeviceUtil.createDeviceEntry(salt, iv, null, typeName);
                            authorized = authorizeDevice(inb, typeName, code, serial, wwn, info, false, true);

                            // Audit Logging
                            if (audit.isOn(strings[37], strings[63])) {
                                Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                                        messages.getString(strings[70]) + " "
                                        + messages.getFormattedString(strings[55], new Object[] { sLoc, toHexString(salt) }), true);
                                audit.record(auditEvent);
                            }
                        }
                    } catch (KLMException kX) {
                        debug.trace(strings[14], logSource, strings[56], strings[58]);
                    }
                } else {
                    // Any other unregistered device is not created. Authorization runs with
                    // genericAdd true and autoAdd false, but deviceEntry stays null, so below the
                    // message is accepted only if its serial is all zero.
                    String info = readWwnHex(inb, (byte) 0xEF, (byte) 0x01);
                    String wwn = TKLMUtil.byteArrayToHexString(salt);
                    authorized = authorizeDevice(inb, typeName, code, TKLMUtil.byteArrayToHexString(iv), wwn, info, true, false);
                }
            } else {
                // Registered device. Its stored type gives the type name, and that type's base
                // family selects the family attribute. The raw stored type, not the family, is
                // passed to authorizeDevice as t.
                EkmKeyManager kManager = EkmKeyManager.getInstance();
                int rawType = deviceEntry.getDeviceType();
                String typeName = kManager.getDeviceTypeName(rawType);
                KLMDeviceType dType = kManager.getDeviceType(typeName);
                int code = dType.getBaseDeviceFamily();
                String attributeDef = kManager.getDeviceTypeAttribute(familyKey, code);
                // The two attribute comparisons choose autoAdd with genericAdd false, or both
                // true. Any other value, or no attribute, authorizes without auto-add.
                if ((attributeDef != null) && attributeDef.equalsIgnoreCase("")) {
                    String info = readWwnHex(inb, (byte) 0xEF, (byte) 0x01);
                    String wwn = TKLMUtil.byteArrayToHexString(salt);
                    authorized = authorizeDevice(inb, typeName, rawType, TKLMUtil.byteArrayToHexString(iv), wwn, info, false, true);
                } else if ((attributeDef != null) && attributeDef.equalsIgnoreCase("")) {
                    String info = readWwnHex(inb, (byte) 0xEF, (byte) 0x01);
                    String wwn = TKLMUtil.byteArrayToHexString(salt);
                    authorized = authorizeDevice(inb, typeName, rawType, TKLMUtil.byteArrayToHexString(iv), wwn, info, true, true);
                } else {
                    String info = readWwnHex(inb, (byte) 0xEF, (byte) 0x01);
                    String wwn = TKLMUtil.byteArrayToHexString(salt);
                    authorized = authorizeDevice(inb, typeName, rawType, TKLMUtil.byteArrayToHexString(iv), wwn, info, true, false);
                }
            }

            // Catches zero-serial requests that none of the branches above re-keyed, such as mode
            // 0 with a type other than UNKNOWN, so they also share a WWN-based worker.
            if ((deviceEntry == null) && (iv.length == 12) && (!hasNonZeroByte(iv))) {
                sessionKey = new String(salt, strings[53]) + strings[75];
                debug.trace(strings[14], logSource, strings[49], strings[52] + sessionKey);
            }

            // Accepts when the device exists, is not pending and was authorized. An all-zero
            // serial is accepted whatever the device and authorization result.
            if ((deviceEntry != null && !deviceEntry.isPending() && authorized) || !hasNonZeroByte(iv)) {
                try {
                    // Keeps the stored WWN in step with the header. If it is missing or differs
                    // from the salt's hex, it is reset and written through DriveDeviceUtil under
                    // strings[57]. Failures are traced and do not block the request.
                    if (deviceEntry != null && salt != null) {
                        String wwn = deviceEntry.getWwn();
                        if (wwn == null || !wwn.equals(toHexString(salt))) {
                            deviceEntry.setWwn(new String(salt));
                            DriveDeviceUtil.setObject(iv, strings[57], salt);
                        }
                    }
                } catch (java.lang.Exception dX) {
                    debug.trace(strings[14], logSource, strings[56], strings[60] + dX.getMessage());
                }

                // One worker per session key: the first message for a key creates and starts the
                // worker, and later messages with that key reuse it.
                EkmKeyProcessor worker = (EkmKeyProcessor) sessionWorkers.get(sessionKey);
                if (worker == null) {
                    worker = new EkmKeyProcessor(transport, serverContext, this);
                    sessionWorkers.put(sessionKey, worker);
                    worker.start();
                }

                // The pending list is shared with the worker thread, so additions are made while
                // holding its monitor.
                LinkedList pendingQueue = worker.getPending();
                synchronized (pendingQueue) {
                    pendingQueue.addLast(inb);
                }

                // Audit Logging
                if (audit.isOn(strings[37], strings[63])) {
                    Runtime_Event auditEvent2 = new Runtime_Event(this, strings[35], messages.getString(strings[70]), true);
                    audit.record(auditEvent2);
                }

                // Serves the rest of the connection. Each message repeats the first message's
                // checks, with three differences. sessionState is not checked again. A refused
                // device gets 0xEF/0x01 and the loop goes on instead of closing. Only a
                // registered, non-pending, authorized device is queued.
                while (running) {
                    byte[] nextInb;
                    try {
                        // A receive failure ends the connection: every worker is stopped, the
                        // transport is closed and the method returns.
                        nextInb = transport.receive().getMessageBody();
                    } catch (KLMException kX) {
                        for (Enumeration _enum = sessionWorkers.elements(); _enum.hasMoreElements(); ) {
                            EkmKeyProcessor processor = (EkmKeyProcessor) _enum.nextElement();
                            processor.stop();
                        }
                        try {
                            transport.close();
                        } catch (IOException fX) {
                            debug.exit(strings[14], logSource, strings[56], strings[54] + fX.getMessage());
                        }
                        debug.exit(strings[14], logSource, strings[56], strings[65] + kX.getMessage());
                        return;
                    }

                    KeyBlockHeader nextMessage = new BinaryParser(nextInb).getBlockHeader();
                    byte[] nextSalt = nextMessage.getSalt();
                    byte[] nextIv = nextMessage.getIv();
                    // Computed again for each message, so one connection can feed several workers
                    // when its headers carry different salt or iv values.
                    String nextSessionKey = new String(nextSalt, strings[53]) + new String(nextIv, strings[53]);

                    String nextLoc = null;
                    try {
                        nextLoc = new String(nextIv, strings[45]);
                    } catch (java.lang.Exception dX) {
                        nextLoc = new String(nextIv);
                    }

                    // log the OEM information once
                    if (!oemChecked) {
                        // oemChecked is static, so this summary of the crypto logic's allowed set
                        // is audited once per class load. A restricted set logs one message, a
                        // customized allow-all set logs the allowed names, and a plain allow-all
                        // set logs nothing but still sets the flag.
                        if (!EkmManager.cryptoLogic.isAllowAll()) {
                            try {
                                if (audit.isOn(strings[37], strings[63])) {
                                    Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                                            oemMessages.getOemString(strings[69]) + messages.getString(strings[71]), true);
                                    audit.record(auditEvent);
                                }
                            } catch (KLMException kX) {
                                // do nothing
                            }
                        } else if (EkmManager.cryptoLogic.isCustomized()) {
                            try {
                                if (audit.isOn(strings[37], strings[63])) {
                                    Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                                            new String(oemMessages.getOemString(strings[69]) + messages.getString(strings[74])
                                                    + EkmManager.cryptoLogic.getAllowedNames()), true);
                                    audit.record(auditEvent);
                                }
                            } catch (KLMException kX) {
                                // do nothing
                            }
                        }
                        oemChecked = true;
                    }

                    // Unlike a refused device, a disabled flag set ends serveRequest at once; the
                    // transport stays open and the workers keep running.
                    if (!EkmManager.cryptoLogic.isEnabled(nextMessage.getFlags(), null)) {
                        // Audit Logging
                        if (audit.isOn(strings[37], strings[36])) {
                            Runtime_Event auditEvent = new Runtime_Event(this, strings[35], messages.getString(strings[70]), false);
                            auditEvent.setAuditMsg(messages.getFormattedString(strings[59], new Object[] { nextMessage.getFlags() }));
                            audit.record(auditEvent);
                        }
                        sendErrorResponse(nextInb, (byte) 0xEE, (byte) 0x02);
                        return;
                    }

                    KLMDevice nextEntry = (KLMDevice) DriveDeviceUtil.getDeviceEntry(nextIv, (Map) null);
                    // Same read-only rule as for the first message, and it also returns after
                    // sending the error.
                    if ((PropertyChecker.isSystemReadOnly()) && (nextEntry == null) && (Arrays.equals(emptyId, nextIv) == false)) {
                        debug.trace(strings[14], logSource, strings[56], strings[62]);

                        // Audit Logging
                        if (audit.isOn(strings[37], strings[36])) {
                            Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                                    messages.getString(strings[67]) + " " + messages.getString(strings[70]) + " "
                                    + messages.getFormattedString(strings[72], new Object[] { nextLoc, toHexString(nextSalt) }), false);
                            audit.record(auditEvent);
                        }

                        sendErrorResponse(nextInb, (byte) 0xEF, (byte) 0x01);
                        return;
                    }

                    // Unlike the first message, resolveDeviceStatus is not called here. The family
                    // attribute is read directly, so the 0xEE/0x03 check in resolveDeviceStatus
                    // does not run for later messages.
                    if (nextEntry == null) {
                        EkmKeyManager kManager = EkmKeyManager.getInstance();
                        String typeName = resolveName(nextInb, nextLoc, toHexString(nextSalt));
                        int code = resolveCode(nextInb, nextLoc, toHexString(nextSalt));
                        String attributeDef = kManager.getDeviceTypeAttribute(familyKey, code);
                        if ((attributeDef != null) && attributeDef.equalsIgnoreCase("")) {
                            debug.trace(strings[14], logSource, strings[56], strings[47] + attributeDef);
                            try {
                                String info = readWwnHex(nextInb, (byte) 0xEF, (byte) 0x01);
                                String wwn = TKLMUtil.byteArrayToHexString(nextSalt);
                                String serial = TKLMUtil.byteArrayToHexString(nextIv);
                                // Same promotion of a pending entry as in mode 1 for the first
                                // message: accept it, then read the registered entry again.
                                nextEntry = kManager.findPendingDevice(serial, typeName);
                                if (nextEntry == null) {
                                    nextEntry = DriveDeviceUtil.createDeviceEntry(nextSalt, nextIv, null, typeName);
                                } else {
                                    kManager.acceptPendingDevice(nextEntry.getDeviceUuid());
                                    nextEntry = (KLMDevice) DriveDeviceUtil.getDeviceEntry(nextIv, (Map) null);
                                }
                                authorized = authorizeDevice(nextInb, typeName, code, serial, wwn, info, false, true);

                                // Audit Logging
                                if (audit.isOn(strings[37], strings[63])) {
                                    Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                                            messages.getString(strings[70]) + " "
                                            + messages.getFormattedString(strings[55], new Object[] { nextLoc, toHexString(nextSalt) }), true);
                                    audit.record(auditEvent);
                                }
                            } catch (KLMException kX) {
                                debug.trace(strings[14], logSource, strings[56], strings[58]);
                            }
                        } else if ((attributeDef != null) && attributeDef.equalsIgnoreCase("")) {
                            debug.trace(strings[14], logSource, strings[56], strings[47] + attributeDef);
                            try {
                                String info = readWwnHex(nextInb, (byte) 0xEF, (byte) 0x01);
                                String wwn = TKLMUtil.byteArrayToHexString(nextSalt);
                                String serial = TKLMUtil.byteArrayToHexString(nextIv);
                                nextEntry = kManager.findPendingDevice(serial, typeName);
                                if (nextEntry == null) {
                                    Hashtable attributes = new Hashtable();
                                    attributes.put(strings[61], strings[66]);
                                    // Same attribute-tagged creation as in mode 2 for the first
                                    // message, with the same fallback lookup if creation returns
                                    // null.
                                    nextEntry = DriveDeviceUtil.createDeviceEntry(nextSalt, nextIv, attributes, typeName);
                                }
                                if (nextEntry == null) {
                                    nextEntry = kManager.findPendingDevice(serial, typeName);
                                }
                                authorized = authorizeDevice(nextInb, typeName, code, serial, wwn, info, true, true);

                                // Audit Logging
                                if (audit.isOn(strings[37], strings[63])) {
                                    Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                                            messages.getString(strings[70]) + " "
                                            + messages.getFormattedString(strings[55], new Object[] { nextLoc, toHexString(nextSalt) }), true);
                                    audit.record(auditEvent);
                                }
                            } catch (KLMException kX) {
                                debug.trace(strings[14], logSource, strings[56], strings[58]);
                            }
                        } else if (typeName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName())) {
                            try {
                                // all-zero serial: use a separate session key
                                if ((nextIv.length == 12) && !hasNonZeroByte(nextIv)) {
                                    // Zero-serial requests only change the session key here; with
                                    // nextEntry still null they are refused below.
                                    nextSessionKey = new String(nextSalt, strings[53]) + strings[75];
                                    debug.trace(strings[14], logSource, strings[49], strings[52] + nextSessionKey);

                                    // Audit Logging
                                    if (audit.isOn(strings[37], strings[63])) {
                                        Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                                                messages.getString(strings[70]) + " "
                                                + messages.getFormattedString(strings[55], new Object[] { nextLoc, toHexString(nextSalt) }), true);
                                        auditEvent.setAuditMsg(strings[49]);
                                        audit.record(auditEvent);
                                    }
                                } else {
                                    String info = readWwnHex(nextInb, (byte) 0xEF, (byte) 0x01);
                                    String wwn = TKLMUtil.byteArrayToHexString(nextSalt);
                                    String serial = TKLMUtil.byteArrayToHexString(nextIv);
                                    nextEntry = DriveDeviceUtil.createDeviceEntry(nextSalt, nextIv, null, typeName);
                                    authorized = authorizeDevice(nextInb, typeName, code, serial, wwn, info, false, true);

                                    // Audit Logging
                                    if (audit.isOn(strings[37], strings[63])) {
                                        Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                                                messages.getString(strings[70]) + " "
                                                + messages.getFormattedString(strings[55], new Object[] { nextLoc, toHexString(nextSalt) }), true);
                                        audit.record(auditEvent);
                                    }
                                }
                            } catch (KLMException kX) {
                                debug.trace(strings[14], logSource, strings[56], strings[58]);
                            }
                        } else {
                            String info = readWwnHex(nextInb, (byte) 0xEF, (byte) 0x01);
                            String wwn = TKLMUtil.byteArrayToHexString(nextSalt);
                            // The device is not created, so this message is refused below whatever
                            // authorizeDevice returns.
                            authorized = authorizeDevice(nextInb, typeName, code, TKLMUtil.byteArrayToHexString(nextIv), wwn, info, true, false);
                        }
                    } else {
                        EkmKeyManager kManager = EkmKeyManager.getInstance();
                        int rawType = nextEntry.getDeviceType();
                        String typeName = kManager.getDeviceTypeName(rawType);
                        // The family code comes from the type registered for the stored raw type,
                        // as for the first message.
                        int code = kManager.getDeviceType(typeName).getBaseDeviceFamily();
                        String attributeDef = kManager.getDeviceTypeAttribute(familyKey, code);
                        if ((attributeDef != null) && attributeDef.equalsIgnoreCase("")) {
                            String info = readWwnHex(nextInb, (byte) 0xEF, (byte) 0x01);
                            String wwn = TKLMUtil.byteArrayToHexString(nextSalt);
                            authorized = authorizeDevice(nextInb, typeName, rawType, TKLMUtil.byteArrayToHexString(nextIv), wwn, info, false, true);
                        } else if ((attributeDef != null) && attributeDef.equalsIgnoreCase("")) {
                            String info = readWwnHex(nextInb, (byte) 0xEF, (byte) 0x01);
                            String wwn = TKLMUtil.byteArrayToHexString(nextSalt);
                            authorized = authorizeDevice(nextInb, typeName, rawType, TKLMUtil.byteArrayToHexString(nextIv), wwn, info, true, true);
                        } else {
                            String info = readWwnHex(nextInb, (byte) 0xEF, (byte) 0x01);
                            String wwn = TKLMUtil.byteArrayToHexString(nextSalt);
                            authorized = authorizeDevice(nextInb, typeName, rawType, TKLMUtil.byteArrayToHexString(nextIv), wwn, info, true, false);
                        }
                    }

                    // Accept path: a missing WWN is filled in from the salt, but an existing one
                    // is not replaced or written through DriveDeviceUtil here.
                    if (nextEntry != null && !nextEntry.isPending() && authorized) {
                        try {
                            if (nextEntry.getWwn() == null) {
                                nextEntry.setWwn(new String(nextSalt));
                            }
                        } catch (java.lang.Exception dX) {
                            debug.trace(strings[14], logSource, strings[56], strings[60] + dX.getMessage());
                        }

                        EkmKeyProcessor nextWorker = (EkmKeyProcessor) sessionWorkers.get(nextSessionKey);
                        if (nextWorker == null) {
                            nextWorker = new EkmKeyProcessor(transport, serverContext, this);
                            sessionWorkers.put(nextSessionKey, nextWorker);
                            nextWorker.start();
                        }

                        LinkedList nextQueue = nextWorker.getPending();
                        synchronized (nextQueue) {
                            nextQueue.addLast(nextInb);
                        }

                        // Audit Logging
                        if (audit.isOn(strings[37], strings[63])) {
                            Runtime_Event auditEvent = new Runtime_Event(this, strings[35], messages.getString(strings[70]), true);
                            audit.record(auditEvent);
                        }
                        // Skips the refusal below and waits for the next message on this
                        // connection.
                        continue;
                    }

                    // Refusal path: traces the stored type if there is one, audits, sends
                    // 0xEF/0x01 and loops for the next message without closing the transport.
                    if (nextEntry != null) {
                        debug.trace(strings[14], logSource, strings[56], strings[48] + nextEntry.getDeviceType());
                    }
                    debug.trace(strings[14], logSource, strings[56], strings[51]);

                    try {
                        // Audit Logging
                        if (audit.isOn(strings[37], strings[36])) {
                            Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                                    messages.getString(strings[70]) + " "
                                    + messages.getFormattedString(strings[72], new Object[] { nextLoc, toHexString(nextSalt) }), false);
                            audit.record(auditEvent);
                        }
                    } catch (KLMException kX) {
                        // do nothing
                    }

                    sendErrorResponse(nextInb, (byte) 0xEF, (byte) 0x01);
                }
            } else {
                // Refused first message: no worker has been started; after the error reply the
                // transport is closed.
                if (deviceEntry != null) {
                    debug.trace(strings[14], logSource, strings[56], strings[48] + deviceEntry.getDeviceType());
                }
                debug.trace(strings[14], logSource, strings[56], strings[51]);

                // Audit Logging
                if (audit.isOn(strings[37], strings[36])) {
                    Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                            messages.getString(strings[70]) + " "
                            + messages.getFormattedString(strings[72], new Object[] { sLoc, toHexString(salt) }), false);
                    audit.record(auditEvent);
                }

                sendErrorResponse(inb, (byte) 0xEF, (byte) 0x01);

                try {
                    transport.close();
                } catch (IOException fX) {
                    debug.trace(strings[14], logSource, strings[56], strings[54] + fX.getMessage());
                }
            }
        } catch (KLMException kX) {
            // Database or protocol failures from any step above end here. The workers started for
            // this connection are stopped before the transport is closed.
            for (Enumeration _enum = sessionWorkers.elements(); _enum.hasMoreElements(); ) {
                EkmKeyProcessor processor = (EkmKeyProcessor) _enum.nextElement();
                processor.stop();
            }

            try {
            	// Audit Logging
                if (audit.isOn(strings[37], strings[36])) {
                	// A BadConnectionException is audited with its data source name; any other
                	// KLMException gets a generic message.
                	if (kX instanceof BadConnectionException) {
                		BadConnectionException tX = (BadConnectionException) kX;
                		Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                				messages.getFormattedString(strings[64], new Object[] {tX.getDataSourceName()}), false);
                    	audit.record(auditEvent);
                	} else {
                		Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                				messages.getString(strings[73]), false);
                    	audit.record(auditEvent);
                	}
                }
            } catch (KLMException dX) {
                // do nothing
            }

            try {
                transport.close();
            } catch (IOException fX) {
                debug.exit(strings[14], logSource, strings[56], strings[54] + fX.getMessage());
            }

            debug.exit(strings[14], logSource, strings[56], strings[65] + kX.getMessage());
            return;
        } catch (IOException fX) {
            // The I/O failure path matches the KLMException path, but its audit event uses
            // category strings[68] with the success flag set to true.
            for (Enumeration _enum = sessionWorkers.elements(); _enum.hasMoreElements(); ) {
                EkmKeyProcessor processor = (EkmKeyProcessor) _enum.nextElement();
                processor.stop();
            }

            try {
                // Audit Logging
                if (audit.isOn(strings[37], strings[36])) {
	          Runtime_Event auditEvent = new Runtime_Event(this, strings[68],
	        		  messages.getString(strings[73]), true);
	          audit.record(auditEvent);
                }
            } catch (KLMException dX) {
                // do nothing
            }

            try {
                transport.close();
            } catch (IOException closeX) {
                debug.trace(strings[14], logSource, strings[56], strings[54] + closeX.getMessage());
            }

            debug.exit(strings[14], logSource, strings[56], strings[46] + fX.getMessage());
            return;
        }

        debug.exit(strings[14], logSource, strings[56]);
    }

    /**
     * Builds and sends an error block for a request. It walks inb again to find the DeviceRecord
     * and ProtocolMessage that KeyBlobBuilder2 needs, then encodes the reply with the fixed bytes
     * 0xFE, 0x70 and 0x05, the given class and code, and sessionState. If the walk or the builder
     * fails, the failure is traced and nothing is sent, so callers get no signal.
     */
    void sendErrorResponse(byte[] inb, byte errorClass, byte errorCode) {
        debug.entry(strings[14], logSource, strings[31]);

        KeyBlockHeader errorRequest = null;
        DeviceRecord parserDevice = null;
        ProtocolMessage parserHeader = null;
        KeyBlobBuilder2 requestExtension = null;

        try {
            BinaryParser requestParser = new BinaryParser(inb);
            errorRequest = requestParser.getBlockHeader();

            // Optional fields after the header are skipped by the two bytes that start them, as
            // tested below. Example: with a header length of 20 and bytes 0x21, 0x00 at index 20,
            // offset becomes 32. The & operator reads both bytes, so a short buffer throws into
            // the catch.
            int offset = requestParser.getHeaderLength();
            // skip salt
            if (inb[offset] == 0x21 & inb[offset + 1] == 0x00)
                offset += 12;
            // skip Iv
            if (inb[offset] == 0x21 & inb[offset + 1] == 0xFE)
                offset += 4;

            if (inb[offset] == 0x20 & inb[offset + 1] == 0x20)
                offset += 32;

            // A fixed 12-byte field is always skipped before the DeviceRecord, and the
            // ProtocolMessage starts right after the record's own reported length.
            offset += 12;
            parserDevice = new DeviceRecord(inb, offset);
            offset += parserDevice.getLength();
            parserHeader = new ProtocolMessage(inb, offset);
        } catch (java.lang.Exception eX) {
            // No reply is sent for a request that cannot be walked; the caller goes on as if the
            // error had been delivered.
            debug.trace(strings[14], logSource, strings[31], strings[28] + eX.getMessage());
            debug.exit(strings[14], logSource, strings[31], strings[32]);
            return;
        }

        try {
            requestExtension = new KeyBlobBuilder2(errorRequest, parserDevice, parserHeader,
                                             (byte) 0xFE,
                                             (byte) 0x70,
                                             (byte) 0x05, // type
                                             errorClass,
                                             errorCode,
                                             sessionState);
        } catch (KLMException eX) {
            debug.trace(strings[14], logSource, strings[31], strings[28] + eX.getMessage());
            debug.exit(strings[14], logSource, strings[31], strings[32]);
            return;
        }

        // The encoded block is sent unframed; sendMessage adds the transport header.
        byte[] outb = requestExtension.getEncoded();
        sendMessage(outb);

        debug.exit(strings[14], logSource, strings[31]);
        return;
    }

    /**
     * Returns the hex of the ProtocolMessage tail, found with the same offset walk as
     * sendErrorResponse, or null when the walk or parsing fails.
     */
    String readWwnHex(byte[] inb, byte b0, byte b1) {
        debug.entry(strings[14], logSource, strings[27]);
        String wwnHex = null;
        try {
            BinaryParser requestParser = new BinaryParser(inb);
            requestParser.getBlockHeader();

            int offset = requestParser.getHeaderLength();

            // skip salt
            if (inb[offset] == 0x21 & inb[offset + 1] == 0x00)
                offset += 12;
            // skip Iv
            if (inb[offset] == 0x21 & inb[offset + 1] == 0xFE)
                offset += 4;

            if (inb[offset] == 0x20 & inb[offset + 1] == 0x20)
                offset += 32;

            offset += 12;
            DeviceRecord parserDevice = new DeviceRecord(inb, offset);
            offset += parserDevice.getLength();
            ProtocolMessage parserHeader = new ProtocolMessage(inb, offset);
            // The tail is hex-encoded through encodeHex, so its digit case follows hexDigits.
            wwnHex = toHexString(parserHeader.getTail());
            
            debug.exit(strings[14], logSource, strings[27]);
            return wwnHex;
        } catch (java.lang.Exception eX) {
            debug.trace(strings[14], logSource, strings[27], strings[28] + eX.getMessage());
            debug.exit(strings[14], logSource, strings[27], strings[26]);
            return null;
        }
    }

    /**
     * Wraps buffer in a TransportMessage with header values 1, 1 and 0 and sends it; an
     * IOException from send is traced and not rethrown.
     */
    void sendMessage(byte[] buffer) {
        debug.entry(strings[14], logSource, strings[80]);

        MessageHeader header = new MessageHeader((byte) 1, (short) 1, (short) 0);

        TransportMessage out = new TransportMessage(header, buffer);

        // Locking the transport stops this write from interleaving with other writers that hold
        // the same monitor.
        synchronized(transport) {
            try {
                transport.send(out);
            } catch (IOException fX) {
                debug.exit(strings[14], logSource, strings[80], fX.getMessage());
                return;
            }
        }
        
        debug.exit(strings[14], logSource, strings[80]);
    }

    /**
     * Encodes an array of bytes as a hexadecimal string.
     */
    public static String toHexString(byte[] buffer) {
        // A null buffer throws NullPointerException here, because buffer.length is read before
        // encodeHex's own null check.
        return encodeHex(buffer, 0, buffer.length);
    }

    /**
     * Returns true when at least one byte is non-zero, and false for an empty array. Example:
     * {0,0,7} gives true and twelve zeros give false; serveRequest uses this to spot an all-zero
     * serial.
     */
    public static boolean hasNonZeroByte(byte[] buffer) {
        boolean flag = true;
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] != 0) {
                flag = false;
                break;
            }
        }

        if (flag == true) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Two digits per byte, high nibble first; a null buffer returns null and n is first clamped to
     * the bytes left after start. Example: toHexString on {0x3A} uses start 0 and n 1 and yields
     * two characters.
     */
    public static String encodeHex(byte[] buffer, int start, int n) {
        if (buffer == null)
            return null;

        StringBuffer buf = new StringBuffer();
        if (n > buffer.length - start)
            n = buffer.length - start;
        for (int i = start; i < n; i++) {
            // The mask is 0xFF, which turns the signed byte into 0..255. Dividing and taking the
            // remainder by 16 give the high and low nibble indexes into hexDigits. Example: byte
            // -1 becomes 255, giving indexes 15 and 15; byte 0x3A gives 3 and 10.
            int positiveByte = buffer[i] & (HIGH_NIBBLE_MASK | LOW_NIBBLE_MASK);
            char first = hexDigits.charAt(positiveByte / BLOCK_SIZE);
            char second = hexDigits.charAt(positiveByte % BLOCK_SIZE);
            buf.append(first);
            buf.append(second);
        }

        return buf.toString();
    }

    /**
     * The two masks together form 0xFF; BLOCK_SIZE is the radix used to split a byte into nibble
     * indexes.
     */
    private static final int HIGH_NIBBLE_MASK = 0xf0;
    private static final int LOW_NIBBLE_MASK = 0x0f;
    private static final int BLOCK_SIZE = 16;

    /**
     * Big-endian encoding of i into exactly n bytes, filled with zeros on the left; throws
     * KLMException (2, 99) when the value needs more than n bytes. Example: i=300 with n=3 gives
     * hex 12c, padded to 012c, whose two bytes go at offset 1, giving {0x00,0x01,0x2C}. A negative
     * i has eight hex digits, so n must be at least 4.
     */
    public static byte[] intToFixedBytes(int i, int n) throws KLMException {
        byte[] array = new byte[n];
        String hexString = Integer.toHexString(i);
        if (hexString.length() % 2 == 1) {
            hexString = "0" + hexString;
        }

        if ((hexString.length() / 2) > n) {
            throw new KLMException(2, 99, strings[30]);
        }

        int offset = n - (hexString.length() / 2);

        // j is also incremented inside the expression, so each pass uses two digits. The index
        // offset+j/2 is evaluated first, while j is still even.
        for (int j = 0; j < hexString.length(); j++) {
            array[offset + j / 2] = (byte) (((Character.digit(hexString.charAt(j++), 16)) << 4) | (Character.digit(hexString.charAt(j), 16)));
        }

        return (array);
    }

    /**
     * Reverse of encodeHex: each pair of characters becomes one byte, the first character giving
     * the high nibble. Characters are matched by their position in hexDigits, so only characters
     * in that table map to their value. Null input gives an empty array, and an odd length throws
     * IllegalArgumentException.
     */
    public static byte[] hexStringToBytes(String hex) {
        int iHex = 0;
        byte[] value = null;

        if (hex != null) {
            if (hex.length() % 2 != 0) {
                throw new IllegalArgumentException();
            }
            value = new byte[hex.length() / 2];

            for (int i = 0; i < hex.length(); i += 2) {
                int converted = hexDigits.indexOf(hex.charAt(i)) << 4 | hexDigits.indexOf(hex.charAt(i + 1));
                value[iHex] = (new Integer(converted)).byteValue();
                iHex++;
            }
        } else {
            value = new byte[0];
        }
        return (value);
    }

    /**
     * Turns a device name into its 12-byte wire form. Names of up to 12 characters are
     * space-padded by padNameBytes. Longer names are read as a 3-character prefix followed by a
     * hex serial, packed as the prefix bytes plus the serial in 9 big-endian bytes. Example: a
     * 13-character name ending in 00000001F4 gives the prefix bytes, seven zero bytes, then 0x01
     * and 0xF4.
     */
    public static byte[] nameToBytes(String name) throws KLMException {
        // Unscrambled name
        if (name.length() <= 12) {
            return padNameBytes(name);
        }
        // Scrambled name
        byte[] toRet = new byte[12];
        byte[] piece = new byte[3];
        String productId = name.substring(0, 3);
        try {
            // If the prefix cannot be encoded, the stack trace is printed and the zero-filled
            // 3-byte piece is copied instead.
            piece = productId.getBytes(strings[45]);
        } catch (java.lang.Exception dX) {
            dX.printStackTrace();
        }
        System.arraycopy(piece, 0, toRet, 0, piece.length);

        long serialValue;
        try {
            // A remainder that is not hex makes parseSerialNumber throw, and the exception is
            // wrapped again in a new KLMException.
            serialValue = parseSerialNumber(name).longValue();
        } catch (java.lang.Exception dX) {
            dX.printStackTrace();
            throw new KLMException(dX);
        }

        try {
            // A long needs at most 8 bytes, so the first of these 9 bytes is always zero.
            piece = longToFixedBytes(serialValue, 9);
        } catch (java.lang.Exception dX) {
            dX.printStackTrace();
            throw new KLMException(dX);
        }
        System.arraycopy(piece, 0, toRet, 3, piece.length);
        // The stream copy returns a new array holding the same 12 bytes as toRet.
        ByteArrayOutputStream toSay = new ByteArrayOutputStream();
        toSay.write(toRet, 0, toRet.length);
        return (toSay.toByteArray());
    }

    /**
     * This method assumes that the name is at most 12 characters long and has not been scrambled
     */
    public static byte[] padNameBytes(String name) throws KLMException {
        // A null name throws KLMException. A shorter name is right-aligned with leading spaces to
        // 12 characters, so AB becomes ten spaces then AB. Exactly 12 characters are encoded
        // unchanged, and a longer name falls through and yields an empty array. Encoding uses the
        // charset named by strings[45], with the platform default as fallback.
        byte[] saying = new byte[0];
        if (name == null) {
            throw new KLMException(strings[44]);
        } else
            if (name.length() < 12) {
                StringBuffer toSay = new StringBuffer();
                for (int i = 0; i < 12 - name.length(); i++) {
                    toSay.append(' ');
                }
                toSay.append(name);
                try {
                    saying = toSay.toString().getBytes(strings[45]);
                } catch (java.lang.Exception dX1) {
                    saying = toSay.toString().getBytes();
                }
            } else
                if (name.length() == 12) {
                    try {
                        saying = name.getBytes(strings[45]);
                    } catch (java.lang.Exception dX1) {
                        saying = name.getBytes();
                    }
                }
        return saying;
    }

    /**
     * Parses everything after the first three characters as base 16. Example: ABC1F4 gives 500. A
     * name of three characters or fewer, or a digit that is not hex, is reported as KLMException
     * after the stack trace is printed.
     */
    public static BigInteger parseSerialNumber(String name) throws KLMException {
        BigInteger bigInt = BigInteger.ZERO;
        try {
            String piece = name.substring(3, name.length());
            bigInt = new BigInteger(piece, 16);
        } catch (java.lang.Exception dX) {
            dX.printStackTrace();
            throw new KLMException(dX);
        }

        return bigInt;
    }

    /**
     * Same algorithm as intToFixedBytes but on a long, and overflow is reported with a plain
     * Exception. Example: 500 with n=9 gives seven zero bytes, then 0x01 and 0xF4; a negative
     * value always fills 8 bytes with two's complement.
     */
    public static byte[] longToFixedBytes(long i, int n) throws java.lang.Exception {
        byte[] array = new byte[n];
        String hexString = Long.toHexString(i);
        if (hexString.length() % 2 == 1) {
            hexString = "0" + hexString;
        }
        if (hexString.length() / 2 > n) {
            throw new java.lang.Exception(strings[81]);
        }
        int offset = n - (hexString.length() / 2);
        for (int j = 0; j < hexString.length(); j++) {
            array[offset + j / 2] = (byte) (((Character.digit(hexString.charAt(j++), 16)) << 4) | (Character.digit(hexString.charAt(j), 16)));
        }
        return (array);
    }

    /**
     * Reverse of nameToBytes; anything other than exactly 12 bytes throws KLMException carrying
     * the length. The bytes are decoded with the platform default charset. If every character lies
     * in 32..126 the trimmed text is returned, so ten spaces then AB comes back as AB. Otherwise
     * the first three characters are kept and the other 9 bytes are appended as 18 hex digits.
     */
    public static String bytesToName(byte[] bytes) throws KLMException {
        // permissible range = starting with space(32) and ending with tilde(126)
        int lSpace = 32;
        int lTilde = 126;
        
        if (bytes.length != 12)
            throw new KLMException(strings[29] + bytes.length);
        String toRet = null;
        boolean unscrambledName = false;
        String alias = new String(bytes);
        for (int i = 0; i < alias.length(); i++) {
            char c = alias.charAt(i);
            // Set when any character falls outside the printable range; the scan then stops, and
            // the prefix-plus-hex form is built.
            if (c < lSpace || c > lTilde) {
                unscrambledName = true;
        break;
            }
        }
        if (! unscrambledName) {
            toRet = alias.trim();
        } else {
            String productId = alias.substring(0, 3);
            byte[] followingInfo = new byte[bytes.length - 3];
            for (int i = 0; i < followingInfo.length; i++) {
                followingInfo[i] = bytes[i + 3];
            }
            String hex = toHexString(followingInfo);

            toRet = productId + hex;
        }
        return toRet;
    }

    /**
     * Static, so the allowed-crypto summary in the receive loop is audited once for all
     * connections served by this class.
     */
    private static boolean oemChecked = false;
    /**
     * Message bundles for audit text. Their names come from strings, which the static block fills
     * first.
     */
    private static PropertyResource oemMessages = new PropertyResource(strings[91]);
    private static PropertyResource messages = new PropertyResource(strings[90]);   
    /**
     * Twelve zero bytes, the all-zero serial pattern compared with iv in the read-only checks.
     */
    byte[] emptyId = new byte[12];

    /**
     * Decides how an unregistered device is added. It returns 1 or 2 when the family attribute
     * matches the first or second constant, with the second test winning if both match, and 0
     * otherwise. A device type name equal to strings[77] also gets error 0xEE/0x03, but a mode is
     * still returned and serveRequest carries on with it.
     */
    public int resolveDeviceStatus(byte[] inb, String serial, String wwn) throws KLMException {
        String methodName = strings[78];
        int t = resolveCode(inb, serial, wwn);
        String info = resolveName(inb, serial, wwn);
        
        debug.trace(strings[14], logSource, methodName, strings[6] + info);
        debug.trace(strings[14], logSource, methodName, strings[10] + t);
        String attributeDef = EkmKeyManager.getInstance().getDeviceTypeAttribute(familyKey, t);
        debug.trace(strings[14], logSource, methodName, strings[76] + attributeDef);
        int adds = 0;

        // The error is sent here rather than by the caller, so serveRequest may also queue or
        // refuse the same request afterwards.
        if (info.equalsIgnoreCase(strings[77])) {
            // Audit Logging
            if (audit.isOn(strings[37], strings[36])) {
                Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                        strings[42] + serial + strings[41] + wwn, false);
                auditEvent.setAuditMsg(strings[40] + EkmKeyProcessor.byteToHex((byte) 3));
                audit.record(auditEvent);
            }
            debug.trace(strings[14], logSource, methodName, strings[38] + EkmKeyProcessor.byteToHex((byte) 3));
            sendErrorResponse(inb, (byte) 0xEE, (byte) 0x03);
        }
        
        if (attributeDef != null && attributeDef.equalsIgnoreCase("")) {
            adds = 1;
        }
        if (attributeDef != null && attributeDef.equalsIgnoreCase("")) {
            adds = 2;
        }
        return (adds);
    }
    
    /**
     * Decides whether a device may be served and records its machine relationship. Only the DS5K
     * default family is checked; every other family returns true at once. For DS5K the machine
     * named by wwn+info is found or added. The instance attribute then picks an open mode, where
     * every path returns true, or a strict mode, which requires a non-pending relationship or one
     * that can be added or accepted.
     */
    public boolean authorizeDevice(byte[] inb, String name, int t, String serial, String wwn, String info, boolean genericAdd, boolean autoAdd) throws com.ibm.tklm.common.exception.KLMException{
        String methodName = strings[0];
        boolean authorized = false;
        debug.trace(strings[14], logSource, methodName, strings[6] + name);
        debug.trace(strings[14], logSource, methodName, strings[10] + t);
        debug.trace(strings[14], logSource, methodName, strings[5] + serial);
        debug.trace(strings[14], logSource, methodName, strings[1] + genericAdd);
        debug.trace(strings[14], logSource, methodName, strings[4] + autoAdd);
        
        // Used only to trace the bytes after the header; when inb[offset] is 0x21, only the
        // following byte is printed.
        BinaryParser requestParser = new BinaryParser(inb);
        int offset = requestParser.getHeaderLength();
        if (inb[offset] == (byte)0x21) {
            debug.trace(strings[14], logSource, methodName, strings[13] + inb[offset+1]);    
        } else {
            debug.trace(strings[14], logSource, methodName, strings[13] + inb[offset] + inb[offset+1]);
        }
        
        int systemDeviceTypeId = -1;
        int baseDeviceFamily = -1;
        
        EkmKeyManager kManager = EkmKeyManager.getInstance();
        KLMDevice device = kManager.getDevice(serial, (Map)null);
        KLMDeviceType deviceType = null;
        // For a registered serial, the family and type id come from the type named by name. t is
        // used for both only when no device exists for the serial.
        if (device != null) {
            device.getDeviceType();
            deviceType = kManager.getDeviceType(name);
            baseDeviceFamily = deviceType.getBaseDeviceFamily();
            systemDeviceTypeId = deviceType.getInstanceId();
        } else {
            baseDeviceFamily = t;
            systemDeviceTypeId = t;
        }
        
        /*
         * Enable the Machine level functionality of the EKM logic only if a
         * DS5000 device is being addressed
         */
        if(baseDeviceFamily != KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {
            // Non-DS5K devices skip all machine checks, so for them the result depends only on the
            // callers' pending and existence tests.
            return true;
        }
        try {
            String attatchNum = kManager.getDeviceTypeAttribute(instanceKey, systemDeviceTypeId);
            debug.trace(strings[14], logSource, methodName, strings[17] + attatchNum);
            // The machine is identified by the header WWN joined with the ProtocolMessage tail.
            // Example: wwn 5005 with info 01AB gives machine serial 500501AB.
            String machineSerial = wwn+info;
            debug.trace(strings[14], logSource, methodName, strings[19] + machineSerial);
            // Open mode: missing machine-device links are added when autoAdd allows, and every
            // branch here ends with authorized true.
            if(attatchNum == null || attatchNum.equalsIgnoreCase(strings[21])) {
                debug.trace(strings[14], logSource, methodName, strings[23] + systemDeviceTypeId);
                // Find or create: the machine is added once and read back, so aMachine carries its
                // id.
                KLMMachineIdentifier aMachine = kManager.findMachine(machineSerial, KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName());
                if (aMachine == null) {
                    debug.trace(strings[14], logSource, methodName, strings[25]);
                    kManager.addMachine(machineSerial, KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName());
                    aMachine = kManager.findMachine(machineSerial, KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName());
                }
                
                KLMDevice aDevice = kManager.getDevice(serial, (Map)null);
                if(aDevice != null) {
                    boolean affinity = kManager.isMachineAffinity(aDevice.getDeviceUuid(), aMachine.getMachineID(),null);
                    debug.trace(strings[14], logSource, methodName, strings[3] + affinity);
                    if(!affinity && autoAdd) {
                        debug.trace(strings[14], logSource, methodName, strings[8]);
                        kManager.addMachineDevice(aDevice.getDeviceUuid(), aMachine.getMachineID(), null, genericAdd);
                    }
                    authorized = true;
                }
                else {
                    // A pending machine-device link for the serial is allowed as it stands; the
                    // affinity check only feeds the trace.
                    if(kManager.hasPendingMachineDevice(serial)) {
                        KLMDevice pDevice = kManager.findPendingDevice(serial, name);
                        if (pDevice != null) {
                            boolean affinity = kManager.isMachineAffinity(pDevice.getDeviceUuid(), aMachine.getMachineID(),null);
                            debug.trace(strings[14], logSource, methodName, strings[3] + affinity);
                            if(!affinity && autoAdd) {
                                debug.trace(strings[14], logSource, methodName, strings[12] + serial);
                               authorized = true;
                            }
                        }
                        authorized = true;
                    } else {
                        // No link at all yet: a pending device entry, if present, is linked to the
                        // machine with the caller's genericAdd.
                        KLMDevice aPendingDevice = kManager.findPendingDevice(serial, name);
                        if (aPendingDevice != null) {
                            kManager.addMachineDevice(aPendingDevice.getDeviceUuid(), aMachine.getMachineID(), null, genericAdd);
                        }
                        authorized = true;
                    }       
                }
                
            } else {
                // Strict mode: access depends on a relationship between the device and this
                // machine that already exists and is not pending, or that can be added or accepted
                // here.
                debug.trace(strings[14], logSource, methodName, strings[15] + systemDeviceTypeId);
                KLMMachineIdentifier aMachine = kManager.findMachine(machineSerial, KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName());
                if (aMachine == null) {
                    debug.trace(strings[14], logSource, methodName, strings[25]);
                    kManager.addMachine(machineSerial, KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName());
                    aMachine = kManager.findMachine(machineSerial, KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName());
                }
                KLMDevice aDevice = kManager.getDevice(serial, (Map)null);
                if(aDevice != null) {
                    boolean affinity = kManager.isMachineAffinity(aDevice.getDeviceUuid(), aMachine.getMachineID(),null);
                    debug.trace(strings[14], logSource, methodName, strings[3] + affinity);
                    
                    // Without affinity, the link is added only when autoAdd is set; otherwise the
                    // device is refused at once.
                    if(!affinity && autoAdd) {
                        debug.trace(strings[14], logSource, methodName, strings[8]);
                        kManager.addMachineDevice(aDevice.getDeviceUuid(), aMachine.getMachineID(), null, genericAdd);
                    } else {
                        if(!affinity) {
                            authorized = false;
                            return authorized;
                        }
                    }
                    
                    // Worked cases: affinity present, relationship pending and autoAdd false gives
                    // false. Pending with autoAdd true and genericAdd false accepts the
                    // relationship and gives true unless the manager returns -1. Pending with
                    // genericAdd true gives false, and not pending gives true.
                    boolean aPending = kManager.isRelationshipPending(aDevice.getDeviceUuid(), aMachine.getMachineID(),null);                  
                    debug.trace(strings[14], logSource, methodName, strings[16] + aPending);
                    if(aPending && autoAdd) {
                        debug.trace(strings[14], logSource, methodName, strings[18]);
                        aPending = kManager.isRelationshipPending(aDevice.getDeviceUuid(), aMachine.getMachineID(),null);
                        debug.trace(strings[14], logSource, methodName, strings[20] + aPending + strings[22] + genericAdd);
                        if(aPending && !genericAdd)  {
                            debug.trace(strings[14], logSource, methodName, strings[24]);
                            int id = kManager.acceptPendingMachineDevice(aDevice.getDeviceUuid(), aMachine.getMachineID(), null);
                            debug.trace(strings[14], logSource, methodName, strings[2] + id);
                            if(id != -1) {
                                authorized = true;
                            } else {
                                authorized = false;
                            }
                        } else {
                            authorized = false;
                        }
                    } else {
                        if(aPending) {
                            authorized = false;
                        } else {
                            authorized = true;
                        }
                    }
                    
                } else if(kManager.hasPendingMachineDevice(serial)) {
                    // Only a pending device exists for the serial; it must be found under this
                    // type name, or access is refused.
                    KLMDevice pDevice = kManager.findPendingDevice(serial, name);
                    if (pDevice == null) {
                        authorized = false;
                        return authorized;
                    }
                    boolean affinity = kManager.isMachineAffinity(pDevice.getDeviceUuid(), aMachine.getMachineID(),null);
                    
                    debug.trace(strings[14], logSource, methodName, strings[3] + affinity);
                    
                    // Without affinity and with autoAdd, the link is added only if a relationship
                    // is already pending and genericAdd is false; any other case refuses.
                    if(!affinity && autoAdd) {
                        //not affinity and auto add
                        if(kManager.isRelationshipPending(pDevice.getDeviceUuid(), aMachine.getMachineID(), null) && !genericAdd) {
                            kManager.addMachineDevice(pDevice.getDeviceUuid(), aMachine.getMachineID(), null, genericAdd);
                            authorized = true;
                            
                        } else { 
                            debug.trace(strings[14], logSource, methodName, strings[12] + serial);
                            authorized = false;
                            return authorized;    
                        }
                    } else {
                        // With affinity and autoAdd, a pending relationship is accepted when
                        // genericAdd is false. With autoAdd false, access is granted without
                        // touching the relationship.
                        if(affinity && autoAdd) {
                            //has affinity and autoadd
                            debug.trace(strings[14], logSource, methodName, strings[18]);
                            boolean aPending = kManager.isRelationshipPending(pDevice.getDeviceUuid(), aMachine.getMachineID(),null);                  
                            debug.trace(strings[14], logSource, methodName, strings[20] + aPending + strings[22] + genericAdd);
                            if(aPending && !genericAdd) {
                                debug.trace(strings[14], logSource, methodName, strings[24]);
                                int id = kManager.acceptPendingMachineDevice(pDevice.getDeviceUuid(), aMachine.getMachineID(), null);
                                if(id != -1) {
                                    authorized = true;
                                } else {
                                    authorized = false;
                                }
                            } else {
                                authorized = true;
                            }
                        } else {
                            authorized = true;
                        }
                    }
                } else {
                    // No registered device and no pending machine link: a pending device entry is
                    // required, and it is linked to the machine with the given genericAdd before
                    // access is granted.
                    debug.trace(strings[14], logSource, methodName, strings[7] + serial);
                    KLMDevice pDevice = kManager.findPendingDevice(serial, name);
                    if (pDevice == null) {
                        authorized = false;
                        return authorized;
                    }
                    kManager.addMachineDevice(pDevice.getDeviceUuid(), aMachine.getMachineID(), null, genericAdd);
                    authorized = true;
                }
            }           
        } catch (KLMException dX) {        
            // Printed, traced and rethrown. In serveRequest some branches catch and trace it,
            // while others let it end the connection through the outer handler.
            dX.printStackTrace();
            debug.trace(strings[14], logSource, methodName, strings[11] + dX.getMessage());
            throw dX;
        }
        return authorized;
    }

    /**
     * Decrypts inb into an EkmMessage with sessionState and returns the device type name from the
     * issuer attributes. A KLMException during parsing is mapped by its minor code: 1 becomes 45,
     * 2 becomes 41, 20 becomes 46, 22 becomes 3, and any other becomes 35. It is then audited with
     * the name and WWN and sent as error class 0xEE with that code.
     */
    public String resolveName(byte[] inb, String name, String wwn) throws KLMException {
        String methodName = strings[33];
        debug.entry(strings[14], logSource, methodName, new Object[] { name, wwn });
        EkmMessage request = null;
        try {
            request = new EkmMessage(inb, sessionState);                
        } catch (KLMException dX) {
            debug.trace(strings[14], logSource, methodName, dX);
            byte errorCode;
            if (dX.getMinor() == 1) {
                errorCode = 45;
            } else if (dX.getMinor() == 2) {
                errorCode = 41;
            } else if (dX.getMinor() == 20) {
                errorCode = 46;
            } else if (dX.getMinor() == 22) {
                errorCode = 3;
            } else {
                errorCode = 35;
            }

            // Audit Logging
            if (audit.isOn(strings[37], strings[36])) {
                Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                        strings[42] + name + strings[41] + wwn,
                        false);
                auditEvent.setAuditMsg(strings[40] + EkmKeyProcessor.byteToHex(errorCode));
                audit.record(auditEvent);
            }

            debug.trace(strings[14], logSource, methodName, strings[38] + EkmKeyProcessor.byteToHex(errorCode));
            sendErrorResponse(inb, (byte) 0xEE, errorCode);
        }
        // The issuer's device family and attribute length are traced before the type name is
        // returned.
        debug.trace(strings[14], logSource, methodName, strings[34] + request.getIssuerName().getAttributes().getDeviceFamily() + strings[39] + request.getIssuerName().getAttributes().getLength());
        debug.exit(strings[14], logSource, methodName);
        return request.getIssuerName().getAttributes().getDeviceTypeName();
    }
    
    /**
     * Same parsing and error mapping as resolveName, but returns the device type ordinal.
     * serveRequest calls both, so one request is decrypted once per call.
     */
    public int resolveCode(byte[] inb, String name, String wwn) throws KLMException {
        String methodName = strings[79];
        debug.entry(strings[14], logSource, methodName, new Object[] { name, wwn });
        EkmMessage request = null;
        try {
            request = new EkmMessage(inb, sessionState);                    
        } catch (KLMException dX) {
            debug.trace(strings[14], logSource, methodName, dX);
            byte errorCode;
            if (dX.getMinor() == 1) {
                errorCode = 45;
            } else if (dX.getMinor() == 2) {
                errorCode = 41;
            } else if (dX.getMinor() == 20) {
                errorCode = 46;
            } else if (dX.getMinor() == 22) {
                errorCode = 3;
            } else {
                errorCode = 35;
            }

            // Audit Logging
            if (audit.isOn(strings[37], strings[36])) {
                Runtime_Event auditEvent = new Runtime_Event(this, strings[35],
                        strings[42] + name + strings[41] + wwn,
                        false);
                auditEvent.setAuditMsg(strings[40] + EkmKeyProcessor.byteToHex(errorCode));
                audit.record(auditEvent);
            }

            debug.trace(strings[14], logSource, methodName, strings[38] + EkmKeyProcessor.byteToHex(errorCode));
            sendErrorResponse(inb, (byte) 0xEE, errorCode);
        }
        debug.trace(strings[14], logSource, methodName, strings[34] + request.getIssuerName().getAttributes().getDeviceFamily() + strings[39] + request.getIssuerName().getAttributes().getLength());
        debug.exit(strings[14], logSource, methodName);
        return request.getIssuerName().getAttributes().getDeviceTypeOrdinal();
    }

    /**
     * * Converts BigInteger to a fixed length byte array in big-endian byte
     * order. * Such that if the array were arr, bigInt ==
     * BigInteger(arr).longValue().
     *
     * @param bigInt
     *            BigInteger to convert *
     * @param n
     *            number of bytes in return array * @return n bytes in big endian
     *         order * representing bigInt, left filled with 0
     */
    public static byte[] bigIntegerToFixedBytes(BigInteger bigInt, int n) {
        // toByteArray adds a sign byte when the top bit of the magnitude is set; when bitLength is
        // a multiple of 8, that leading byte is dropped. Example: 255 gives {0x00,0xFF} with
        // bitLength 8, so {0xFF} is kept; zero becomes an empty array.
        byte[] in = bigInt.toByteArray();
        if (bigInt.bitLength() % 8 == 0) {
            byte out[] = new byte[bigInt.bitLength() / 8];
            System.arraycopy(in, 1, out, 0, out.length);
            in = out;
        }

        // A negative n returns the bytes without padding, a value longer than n gives null, and
        // anything shorter is zero-filled on the left. Example: 255 with n=4 gives {0,0,0,0xFF}.
        if (n < 0)
            return in;
        if (in.length > n)
            return null;
        if (in.length == n)
            return in;
        byte[] ret = new byte[n];
        System.arraycopy(in, 0, ret, ret.length - in.length, in.length);
        return ret;
    }

    /**
     * * Converts BigInteger to a byte array in big-endian byte order. * * @param
     * bigInt BigInteger to convert * @return a byte array in big endian order *
     * representing bigInt
     */
    public static byte[] bigIntegerToBytes(BigInteger bigInt) {
        // Same sign-byte trimming as bigIntegerToFixedBytes, without padding; 256 has bitLength 9
        // and keeps {0x01,0x00}.
        byte[] in = bigInt.toByteArray();
        if (bigInt.bitLength() % 8 == 0) {
            byte out[] = new byte[bigInt.bitLength() / 8];
            System.arraycopy(in, 1, out, 0, out.length);
            in = out;
        }

        return in;
    }

    /**
     * Converts a big-endian byte array of at most 4 bytes to a 32 bit integer.
     */
    public static int bytesToInt(byte[] bytes) throws java.lang.Exception {
        // Each byte is masked to 0..255 before being shifted in, so sign bits do not spread.
        // Example: {0x01,0x02} gives 258, {0xFF} gives 255, and an empty array gives 0.
        if (bytes.length > 4)
            throw new java.lang.Exception(strings[43] + bytes.length + "");
        int ret = 0;
        for (int i = 0; i < bytes.length; i++) {
            ret = (ret << 8) | (0xff & (int) bytes[i]);
        }

        return ret;
    }

    /**
     * * Converts an integer to a byte array in big-endian byte order. * * @param
     * in int to be converted to bytes * @return byte array of length 4 in
     * big-endian order
     */
    public static byte[] intToBytes(int in) {
        // Fills from the last byte backwards, taking the low 8 bits at each step. Example: 258
        // gives {0,0,1,2}, and -1 gives four 0xFF bytes.
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[3 - i] = (byte) (in & 0xFF);
            in = in >> 8;
        }

        return bytes;
    }

    /**
     * Converts a big-endian byte array of at most 8 bytes to a 64 bit integer.
     */
    public static long bytesToLong(byte[] bytes) throws java.lang.Exception {
        // Long form of bytesToInt, accepting up to 8 bytes; {0x01,0x00,0x00} gives 65536.
        if (bytes.length > 8)
            throw new java.lang.Exception(strings[43] + bytes.length + "");
        long ret = 0;
        for (int i = 0; i < bytes.length; i++) {
            ret = (ret << 8) | (0xff & (long) bytes[i]);
        }

        return ret;
    }

    /**
     * * Converts an long to a byte array in big-endian byte order. * * @param in
     * long to be converted to bytes * @return byte array of length 8 in
     * big-endian order
     */
    public static byte[] longToBytes(long in) {
        // Eight-byte big-endian form, filled from the last byte backwards; 65536 gives five zero
        // bytes, then 0x01, 0x00 and 0x00.
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[7 - i] = (byte) (in & 0xFF);
            in = in >> 8;
        }

        return bytes;
    }

    // first step of the string decoding: single characters get an extra XOR
    private static char[] prepareChars(String value) {
        // Only one-character values get this extra XOR with 0x60 before decodeString runs; longer
        // values pass through unchanged. The static initializer is its only caller.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    // second step of the string decoding: XOR with a five-value key cycle
    private static String decodeString(char[] chars) {
        // Each character is XORed with a key chosen by its index modulo 5, so the key cycle starts
        // again every five characters; for example index 7 uses the case-2 key. The result is
        // interned, so equal constants share one String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
