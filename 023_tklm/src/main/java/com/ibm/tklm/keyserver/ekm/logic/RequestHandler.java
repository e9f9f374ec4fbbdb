/*
 * Serves one device connection on its own thread. It reads each framed message from the transport
 * and checks the header flags. It then finds the sending device in the drive table, or registers
 * it, and decides whether that device may be served. Accepted messages go onto the queue of a
 * per-session EkmRequestHandler worker kept in the sessions table. Rejected or unparsable messages
 * get an error reply built by sendError and written by sendMessage. The rest of the class is
 * static byte, hex and number conversions, device-name encoding, and a static initializer that
 * builds the string table and message resources.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.BadConnectionException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTable;
import com.ibm.tklm.keyserver.ekm.km.EkmKeyManager;
import com.ibm.tklm.keyserver.ekm.transport.MessageHeader;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportMessage;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * Each instance wraps a single Transport and runs on its own thread. The same transport and this
 * handler are passed to every EkmRequestHandler it creates, so replies from workers and from here
 * go out over one connection.
 */
public class RequestHandler extends Thread {

    /**
     * Audit singleton taken in the constructor. Every Runtime_Event below is recorded only after
     * an audit.isOn check for the matching category.
     */
    Audit audit = null;

    /**
     * Connection to the peer. processRequest receives from it and closes it on fatal errors;
     * sendMessage locks on this object while sending.
     */
    Transport transport;

    EkmKeyServer keyServer;

    /**
     * Maps a session key to its worker thread. The key is the IV decoded as text followed by the
     * nonce decoded as text, or by the constant strings[51] when the nonce is 12 zero bytes.
     * Hashtable methods are synchronized, so lookups and inserts are atomic one call at a time.
     */
    Hashtable sessions = new Hashtable(10);
    /**
     * Read-loop flag checked before each receive in processRequest and cleared by shutdown. A
     * receive that is already blocked is not cut short by clearing it.
     */
    boolean running = true;
    /**
     * Stays null when CryptoUtil could not be built. The first request then gets error 0xEE/0x0F
     * and processing stops.
     */
    CryptoUtil processor = null;

    private KMSDebug debug = KMSDebug.getInstance();
    private static String logClass;
    /**
     * Digit lookup string: toHexRange indexes it by nibble value and hexToBytes maps characters
     * back with indexOf.
     */
    private static final String hexDigits;

    private static final int NIBBLE_HIGH_MASK = 0xF0;
    private static final int NIBBLE_MASK = 0x0F;
    /**
     * Divisor that splits a byte value into two digit indexes: 0xAB is 171, 171 / 16 = 10 for the
     * high digit and 171 % 16 = 11 for the low one.
     */
    private static final int HEX_RADIX = 16;

    /**
     * Static, so it is shared by all handlers in the process; the first message read in any read
     * loop sets it.
     */
    private static boolean oemAuditLogged = false;
    /**
     * Both resources are created in the static block from names in strings[88] and strings[89].
     */
    private static PropertyResource oemMessages;
    private static PropertyResource messages;

    /**
     * Stores the transport and server and builds the crypto helper. A CryptoUtil failure is traced
     * and leaves processor null instead of aborting construction.
     */
    public RequestHandler(Transport transport, EkmKeyServer keyServer) {

        this.audit = Audit.getInstance();

        debug.entry(strings[0], logClass, strings[22]);

        this.transport = transport;

        this.keyServer = keyServer;

        debug.trace(strings[0], logClass, strings[21], strings[24] + transport.getInetAddress());
        debug.trace(strings[0], logClass, strings[21], strings[23] + transport.getPort());
        try {
            // CryptoUtil is built from the key server; its absence is detected per request in
            // processRequest rather than here.
            processor = new CryptoUtil(keyServer);
        } catch (Exception e) {
            debug.trace(strings[0], logClass, strings[22], e);
            processor = null;
        }
        debug.exit(strings[0], logClass, strings[22]);
    }

    /**
     * Gets the server subject from the security context manager and runs a ServerAction built on
     * this handler under that identity. Any exception is traced and the thread then ends without
     * rethrowing.
     */
    @Override
    public void run() {

        debug.entry(strings[0], logClass, strings[61] + this.getName());
        // Only appears in the trace text on the next lines.
        final Object subject = null;

        try {
            debug.trace(strings[0], logClass, strings[60], strings[62] + subject);
            Subject mySubject = ContextManagerFactory.getInstance().getServerSubject();
            ContextManagerFactory.getInstance().runAsSpecified(mySubject, new ServerAction(this));
        } catch (Exception e) {
            debug.trace(strings[0], logClass, strings[60], e);
        }

        debug.exit(strings[0], logClass, strings[61] + this.getName());
    }

    /**
     * Stops every worker in the sessions table, then clears running so the read loop exits after
     * its current receive returns.
     */
    public void shutdown() {

        debug.entry(strings[0], logClass, strings[63]);

        // Values, not keys, are enumerated; each one is an EkmRequestHandler.
        Enumeration keys = sessions.elements();

        while (true) {
            if (!keys.hasMoreElements())
                break;
            final EkmRequestHandler requestHandler = (EkmRequestHandler)keys.nextElement();
            requestHandler.shutdown();
        }

        running = false;

        debug.exit(strings[0], logClass, strings[63]);
    }

    /**
     * Handles the whole life of the connection. The first message is validated and routed outside
     * the loop, and a rejection there closes the transport. Later messages run through the same
     * steps inside the while loop, where a rejection only sends an error and keeps reading.
     * KLMException and IOException escaping from either part stop all workers, write an audit
     * event and close the transport.
     */
    void processRequest() {

        debug.entry(strings[0], logClass, strings[47]);

        byte[] buf = null;
        try {
            // A start event is recorded before the first receive, so it is logged even when the
            // receive fails.
            if(audit.isOn(strings[13], strings[52])) {
                Runtime_Event raEvent = new Runtime_Event(this, strings[55], messages.getString(strings[31]), true);
                audit.record(raEvent);
            }
            // Blocks until the first message arrives. A failure here lands in the outer catch
            // blocks at the end of the method.
            TransportMessage msg = transport.receive();
            buf = msg.getMessageBody();
            if (debug.isOn(strings[0])) {
                debug.trace(strings[0], logClass, strings[47], buf);
            }

            BlobReader reader = new BlobReader(buf);

            if (processor == null) {

                // no crypto helper could be created for this connection
                if(audit.isOn(strings[13], strings[10])){
                    Runtime_Event csEvent = new Runtime_Event(this, strings[9], messages.getString(strings[40]), false);
                    csEvent.setAuditMsg(messages.getString(strings[40]));
                    audit.record(csEvent);
                }

                sendError(buf, (byte) 0xEE, (byte) 0x0F);
                return;
            }

            // The key header yields the IV and nonce that identify the device. nonceString joins
            // both, decoded with the charset named by strings[44], to form the default session
            // key.
            KeyHeader Header = reader.readKeyHeader();
            byte[] IV = Header.getIv();
            byte[] Nonce = Header.getNonce();
            String nonceString = new String(IV, strings[44]) + new String(Nonce, strings[44]);

            // Text form of the nonce, used in audit text and passed as the wwpn argument to the
            // lookups. If decoding with the charset in strings[4] throws, the platform default
            // charset is used instead.
            String nonce = null;
            try {
                nonce = new String((byte[]) Nonce, strings[4]);
            } catch (Exception e) {
                nonce = new String((byte[]) Nonce);
            }

            // A header whose flags2 value fails the server configuration check gets error
            // 0xEE/0x02, and the method returns before any device lookup.
            boolean checkReturnStatus = EkmKeyServer.ConfigChecks.checkFlags(Header.getFlags2(), null);

            if (!checkReturnStatus) {

                if(audit.isOn(strings[13], strings[10])){
                    Runtime_Event wrpsEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]), false);
                    wrpsEvent.setAuditMsg(messages.getFormattedString(strings[49], new Object[] {Header.getFlags2()}));
                    audit.record(wrpsEvent);
                }

                sendError(buf, (byte) 0xEE, (byte) 0x02);
                return;
            }

            // A value of -1 or null means not yet resolved; the branches below fill these in from
            // the wrapped key blob or from the stored device.
            int deviceType = -1;
            int baseDeviceFamily = -1;
            String deviceTypeName = null;
            boolean acceptDevice = false;
            KLMDevice device;
            EkmKeyManager keyManager = null;

            // A device already in the drive table under this nonce skips the whole registration
            // block and goes straight to the authorization branch further down.
            device = (KLMDevice)DriveTable.getDeviceEntry(Nonce, null);

            if (device == null) {
                // Each of these three calls parses the wrapped key blob again.
                // validateDeviceFamily returns 1 or 2 from the device-family attribute, or 0; for
                // one reserved device name it also sends error 0xEE/0x03 but still returns.
                baseDeviceFamily = validateDeviceFamily(buf, nonce, toHexString(IV));
                deviceTypeName = lookupDeviceId(buf, nonce, toHexString(IV));
                deviceType = lookupDeviceFamily(buf, nonce, toHexString(IV));
                // Family 1 path. A 12-byte all-zero nonce only switches the session key and
                // registers nothing. Any other nonce promotes a matching pending device or creates
                // a new entry, then calls authorizeDevice with isExisting false and isUpdate true.
                if (baseDeviceFamily == 1) {
                    try {
                        // Example: a nonce of 12 bytes all equal to 0 makes hasNonZeroByte return
                        // false, so this branch runs and the session key becomes the IV text plus
                        // strings[51].
                        if ((Nonce.length == 12) && ! hasNonZeroByte(Nonce)) {
                            nonceString = new String(IV, strings[44]) + strings[51];
                            debug.trace(strings[0], logClass, strings[54], strings[58] + nonceString);

                            if(audit.isOn(strings[13], strings[52])){
                                Runtime_Event aeDEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]) + " " + messages.getFormattedString(strings[36], new Object[] {nonce, toHexString(IV)}), true);
                                aeDEvent.setAuditMsg(strings[54]);
                                audit.record(aeDEvent);
                            }
                        } else {
                            // The WWN comes from the block header payload after the record. devId
                            // and keyLabel are the hex forms of the IV and nonce used by the key
                            // manager.
                            String WWN = extractWwn(buf, (byte) 0xEF, (byte) 0x01);
                            String devId = TKLMUtil.byteArrayToHexString(IV);
                            String keyLabel = TKLMUtil.byteArrayToHexString(Nonce);

                            keyManager = EkmKeyManager.getInstance();
                            // Accepting a pending device changes its stored state, so it is read
                            // again from the drive table to get the current entry.
                            device = keyManager.getPendingDevice(keyLabel, deviceTypeName);
                            if (device == null)
                                device = DriveTable.createDeviceEntry(IV, Nonce, null, deviceTypeName);
                            else {
                                keyManager.acceptPendingDevice(device.getDeviceUuid());
                                device = (KLMDevice)DriveTable.getDeviceEntry(Nonce, null);
                            }

                            acceptDevice = authorizeDevice(buf, deviceTypeName, deviceType, keyLabel, devId, WWN, false, true);

                            if(audit.isOn(strings[13], strings[52])){
                                Runtime_Event aeDEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]) + " " + messages.getFormattedString(strings[36], new Object[] {nonce, toHexString(IV)}), true);
                                audit.record(aeDEvent);
                            }
                        }
                    } catch (KLMException e) {
                        debug.trace(strings[0], logClass, strings[47], strings[39]);
                    }
                } else if (baseDeviceFamily == 2) {
                    try {
                        if ((Nonce.length == 12) && ! hasNonZeroByte(Nonce)) {
                            nonceString = new String(IV, strings[44]) + strings[51];
                            debug.trace(strings[0], logClass, strings[54], strings[58] + nonceString);

                            if(audit.isOn(strings[13], strings[52])){
                                Runtime_Event aeDEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]) + " " + messages.getFormattedString(strings[36], new Object[] {nonce, toHexString(IV)}), true);
                                aeDEvent.setAuditMsg(strings[54]);
                                audit.record(aeDEvent);
                            }
                        } else {
                            String WWN = extractWwn(buf, (byte) 0xEF, (byte) 0x01);
                            String devId = TKLMUtil.byteArrayToHexString(IV);
                            String keyLabel = TKLMUtil.byteArrayToHexString(Nonce);

                            keyManager = EkmKeyManager.getInstance();
                            device = keyManager.getPendingDevice(keyLabel, deviceTypeName);
                            if (device == null) {
                                Hashtable vmap = new Hashtable();
                                vmap.put(strings[43], strings[46]);
                                device = DriveTable.createDeviceEntry(IV, Nonce, vmap, deviceTypeName);
                            }

                            // If creation returned no entry, the pending device is looked up once
                            // more, so authorization can still work against it.
                            if (device == null) {
                                device = keyManager.getPendingDevice(keyLabel, deviceTypeName);
                            }

                            acceptDevice = authorizeDevice(buf, deviceTypeName, deviceType, keyLabel, devId, WWN, true, true);

                            if(audit.isOn(strings[13], strings[52])){
                                Runtime_Event aeDEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]) + " " + messages.getFormattedString(strings[36], new Object[] {nonce, toHexString(IV)}), true);
                                audit.record(aeDEvent);
                            }
                        }
                    } catch (KLMException e) {
                        debug.trace(strings[0], logClass, strings[47], strings[39]);
                    }
                } else if (deviceTypeName.equalsIgnoreCase(DefaultDeviceType.UNKNOWN.getDeviceTypeName())) {
                    try {
                        if ((Nonce.length == 12) && ! hasNonZeroByte(Nonce)) {
                            nonceString = new String(IV, strings[44]) + strings[51];
                            debug.trace(strings[0], logClass, strings[54], strings[58] + nonceString);

                            if(audit.isOn(strings[13], strings[52])){
                                Runtime_Event aeDEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]) + " " + messages.getFormattedString(strings[36], new Object[] {nonce, toHexString(IV)}), true);
                                aeDEvent.setAuditMsg(strings[54]);
                                audit.record(aeDEvent);
                            }
                        } else {
                            String WWN = extractWwn(buf, (byte) 0xEF, (byte) 0x01);
                            String devId = TKLMUtil.byteArrayToHexString(IV);
                            String keyLabel = TKLMUtil.byteArrayToHexString(Nonce);

                            device = DriveTable.createDeviceEntry(IV, Nonce, null, deviceTypeName);

                            acceptDevice = authorizeDevice(buf, deviceTypeName, deviceType, keyLabel, devId, WWN, false, true);

                            if(audit.isOn(strings[13], strings[52])){
                                Runtime_Event aeDEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]) + " " + messages.getFormattedString(strings[36], new Object[] {nonce, toHexString(IV)}), true);
                                audit.record(aeDEvent);
                            }
                        }
                    } catch (KLMException e) {
                        debug.trace(strings[0], logClass, strings[47], strings[39]);
                    }
                } else {
                    String WWN = extractWwn(buf, (byte) 0xEF, (byte) 0x01);
                    String devId = TKLMUtil.byteArrayToHexString(IV);
                    String keyLabel = TKLMUtil.byteArrayToHexString(Nonce);

                    acceptDevice = authorizeDevice(buf, deviceTypeName, deviceType, keyLabel, devId, WWN, true, false);
                }
            } else {
                keyManager = EkmKeyManager.getInstance();
                deviceType = device.getDeviceType();
                deviceTypeName = keyManager.getDeviceTypeName(deviceType);
                KLMDeviceType deviceTypeInfo = keyManager.getDeviceType(deviceTypeName);

                baseDeviceFamily = deviceTypeInfo.getBaseDeviceFamily();
                String authorizationType = keyManager.getDeviceTypeAttribute(deviceFamilyKey, baseDeviceFamily);

                if ((authorizationType != null) && (authorizationType.equalsIgnoreCase(""))) {
                    String WWN = extractWwn(buf, (byte) 0xEF, (byte) 0x01);
                    String devId = TKLMUtil.byteArrayToHexString(IV);
                    String keyLabel = TKLMUtil.byteArrayToHexString(Nonce);

                    acceptDevice = authorizeDevice(buf, deviceTypeName, deviceType, keyLabel, devId, WWN, false, true);
                } else if ((authorizationType != null) && (authorizationType.equalsIgnoreCase(""))) {
                    String WWN = extractWwn(buf, (byte) 0xEF, (byte) 0x01);
                    String devId = TKLMUtil.byteArrayToHexString(IV);
                    String keyLabel = TKLMUtil.byteArrayToHexString(Nonce);

                    acceptDevice = authorizeDevice(buf, deviceTypeName, deviceType, keyLabel, devId, WWN, true, true);
                } else {
                    String WWN = extractWwn(buf, (byte) 0xEF, (byte) 0x01);
                    String devId = TKLMUtil.byteArrayToHexString(IV);
                    String keyLabel = TKLMUtil.byteArrayToHexString(Nonce);

                    acceptDevice = authorizeDevice(buf, deviceTypeName, deviceType, keyLabel, devId, WWN, true, false);
                }
            }

            // Derives the all-zero session key once more for the case where registration threw
            // before reaching its own zero-nonce check.
            if (device == null) {
                if ((Nonce.length == 12) && ! hasNonZeroByte(Nonce)) {
                    nonceString = new String(IV, strings[44]) + strings[51];
                    debug.trace(strings[0], logClass, strings[54], strings[58] + nonceString);
                }
            }

            // The message is routed when the device is stored, no longer pending and authorized,
            // or whenever the nonce is all zeros, even with no device entry. Example: an all-zero
            // nonce with device null is still queued, under the key IV text plus strings[51].
            if (((device != null) && ! device.isPending() && acceptDevice) || ! hasNonZeroByte(Nonce)) {

                try {

                    // When the stored WWN is absent or differs from the hex form of the IV, the
                    // device gets the IV as default-charset text. The drive table also stores the
                    // IV under attribute strings[42].
                    if ((device != null) && (IV != null)) {
                        String wwn = device.getWwn();

                        if ((wwn == null) || ! wwn.equals(toHexString(IV))) {
                            device.setWwn(new String(IV));
                            DriveTable.setObject(Nonce, strings[42], IV);
                        }
                    }
                } catch (Exception e) {
                    debug.trace(strings[0], logClass, strings[47], strings[45] + e.getMessage());
                }

                // One worker per session key. The worker is stored before start, so a later
                // message with the same key finds it instead of creating another.
                EkmRequestHandler requestHandler = (EkmRequestHandler) sessions.get(nonceString);

                if (requestHandler == null) {
                    requestHandler = new EkmRequestHandler(transport, keyServer, this);
                    sessions.put(nonceString, requestHandler);
                    requestHandler.start();
                }

                LinkedList queue = requestHandler.getQueue();
                // The list comes from the worker and is shared with that thread, so appends are
                // made while holding its lock.
                synchronized (queue) {
                    queue.addLast(buf);
                }

                if(audit.isOn(strings[13], strings[52])){
                    Runtime_Event respEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]), true);
                    audit.record(respEvent);
                }

                // Each later message repeats the same steps: header parse, flag check, device
                // resolution, then routing or rejection. The loop ends when running is cleared, a
                // receive fails, or the flag check fails.
                while (running) {

                    try {
                        // A receive failure stops every worker, closes the transport and returns.
                        // Exceptions other than KLMException fall to the outer handlers instead.
                        msg = transport.receive();
                        buf = msg.getMessageBody();
                    } catch (KLMException ex) {

                        Enumeration keys = sessions.elements();
                        while (true) {
                            if (!keys.hasMoreElements())
                                break;
                            final EkmRequestHandler handler = (EkmRequestHandler)keys.nextElement();
                            handler.shutdown();
                        }

                        try {
                            transport.close();
                        } catch (IOException ioex) {
                            debug.exit(strings[0], logClass, strings[47], strings[38] + ioex.getMessage());
                        }

                        debug.exit(strings[0], logClass, strings[47], strings[48] + ex.getMessage());
                        return;
                    }

                    reader = new BlobReader(buf);

                    Header = reader.readKeyHeader();
                    IV = Header.getIv();
                    Nonce = Header.getNonce();
                    nonceString = new String(IV, strings[44]) + new String(Nonce, strings[44]);

                    nonce = null;

                    try {
                        nonce = new String((byte[]) Nonce, strings[4]);
                    } catch (Exception e) {
                        nonce = new String((byte[]) Nonce);
                    }

                    // the OEM feature notice is audited only once per process
                    if (! oemAuditLogged) {
                        // OEM mode audits the OEM notice with one message. Enhanced OEM mode
                        // appends the supported names from CryptoPolicy. Audit errors here are
                        // swallowed so routing continues.
                        if (EkmKeyServer.ConfigChecks.isOemMode()) {

                            try{
                                if(audit.isOn(strings[13], strings[52])){
                                    Runtime_Event wrpsEvent = new Runtime_Event(this, strings[9], oemMessages.getOemString(strings[50]) + messages.getString(strings[53]), true);
                                    audit.record(wrpsEvent);
                                }
                            }catch(KLMException ke){
                            }

                        } else if (EkmKeyServer.ConfigChecks.isOemEnhancedMode()) {

                            try{
                                if(audit.isOn(strings[13], strings[52])){
                                    Runtime_Event wrpsEvent = new Runtime_Event(this, strings[9], new String(oemMessages.getOemString(strings[50]) + messages.getString(strings[56]) + CryptoPolicy.supportedNames), true);
                                    audit.record(wrpsEvent);
                                }
                            }catch(KLMException ke){
                            }

                        }
                        // Set whether or not either mode applies, so this block runs at most once
                        // per loaded class.
                        oemAuditLogged = true;
                    }

                    // Unlike other rejections in the loop, a flag failure returns from the method,
                    // leaving the transport open and the workers running.
                    checkReturnStatus = EkmKeyServer.ConfigChecks.checkFlags(Header.getFlags2(), null);

                    if (! checkReturnStatus) {
                        if(audit.isOn(strings[13], strings[10])){
                            Runtime_Event wrpsEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]), false);
                            wrpsEvent.setAuditMsg(messages.getFormattedString(strings[49], new Object[] {Header.getFlags2()}));
                            audit.record(wrpsEvent);
                        }

                        sendError(buf, (byte) 0xEE, (byte) 0x02);
                        return;
                    }

                    device = (KLMDevice)DriveTable.getDeviceEntry(Nonce, null);

                    // Unknown device inside the loop: the family attribute is read directly for
                    // the looked-up family code instead of through validateDeviceFamily. So no
                    // 0xEE/0x03 error is sent here, and the all-zero nonce is handled only in the
                    // UNKNOWN-type branch.
                    if (device == null) {
                        keyManager = EkmKeyManager.getInstance();
                        deviceTypeName = lookupDeviceId(buf, nonce, toHexString(IV));
                        deviceType = lookupDeviceFamily(buf, nonce, toHexString(IV));
                        String assignmentType = keyManager.getDeviceTypeAttribute(deviceFamilyKey, deviceType);

                        if (assignmentType != null && assignmentType.equalsIgnoreCase("")) {
                            debug.trace(strings[0], logClass, strings[47], strings[32] + assignmentType);
                            try {
                                String WWN = extractWwn(buf, (byte) 0xEF, (byte) 0x01);
                                String devId = TKLMUtil.byteArrayToHexString(IV);
                                String keyLabel = TKLMUtil.byteArrayToHexString(Nonce);

                                device = keyManager.getPendingDevice(keyLabel, deviceTypeName);
                                if (device == null)
                                    device = DriveTable.createDeviceEntry(IV, Nonce, null, deviceTypeName);
                                else {
                                    keyManager.acceptPendingDevice(device.getDeviceUuid());
                                    device = (KLMDevice)DriveTable.getDeviceEntry(Nonce, null);
                                }

                                acceptDevice = authorizeDevice(buf, deviceTypeName, deviceType, keyLabel, devId, WWN, false, true);

                                if(audit.isOn(strings[13], strings[52])){
                                    Runtime_Event aeDEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]) + " " + messages.getFormattedString(strings[36], new Object[] {nonce, toHexString(IV)}), true);
                                    audit.record(aeDEvent);
                                }
                            } catch (KLMException e) {
                                debug.trace(strings[0], logClass, strings[47], strings[39]);
                            }

                        } else if (assignmentType != null && assignmentType.equalsIgnoreCase("")) {
                            debug.trace(strings[0], logClass, strings[47], strings[32] + assignmentType);
                            try {
                                String WWN = extractWwn(buf, (byte) 0xEF, (byte) 0x01);
                                String devId = TKLMUtil.byteArrayToHexString(IV);
                                String keyLabel = TKLMUtil.byteArrayToHexString(Nonce);

                                device = keyManager.getPendingDevice(keyLabel, deviceTypeName);
                                if (device == null) {
                                    Hashtable vmap = new Hashtable();
                                    vmap.put(strings[43], strings[46]);
                                    device = DriveTable.createDeviceEntry(IV, Nonce, vmap, deviceTypeName);
                                }

                                if (device == null) {
                                    device = keyManager.getPendingDevice(keyLabel, deviceTypeName);
                                }

                                acceptDevice = authorizeDevice(buf, deviceTypeName, deviceType, keyLabel, devId, WWN, true, true);

                                if(audit.isOn(strings[13], strings[52])){
                                    Runtime_Event aeDEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]) + " " + messages.getFormattedString(strings[36], new Object[] {nonce, toHexString(IV)}), true);
                                    audit.record(aeDEvent);
                                }
                            } catch (KLMException e) {
                                debug.trace(strings[0], logClass, strings[47], strings[39]);
                            }

                        } else if (deviceTypeName.equalsIgnoreCase(DefaultDeviceType.UNKNOWN.getDeviceTypeName())) {
                            try {
                                if ((Nonce.length == 12) && ! hasNonZeroByte(Nonce)) {
                                    nonceString = new String(IV, strings[44]) + strings[51];
                                    debug.trace(strings[0], logClass, strings[54], strings[58] + nonceString);

                                    if(audit.isOn(strings[13], strings[52])){
                                        Runtime_Event aeDEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]) + " " + messages.getFormattedString(strings[36], new Object[] {nonce, toHexString(IV)}), true);
                                        aeDEvent.setAuditMsg(strings[54]);
                                        audit.record(aeDEvent);
                                    }
                                } else {
                                    String WWN = extractWwn(buf, (byte) 0xEF, (byte) 0x01);
                                    String devId = TKLMUtil.byteArrayToHexString(IV);
                                    String keyLabel = TKLMUtil.byteArrayToHexString(Nonce);

                                    device = DriveTable.createDeviceEntry(IV, Nonce, null, deviceTypeName);

                                    acceptDevice = authorizeDevice(buf, deviceTypeName, deviceType, keyLabel, devId, WWN, false, true);

                                    if(audit.isOn(strings[13], strings[52])){
                                        Runtime_Event aeDEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]) + " " + messages.getFormattedString(strings[36], new Object[] {nonce, toHexString(IV)}), true);
                                        audit.record(aeDEvent);
                                    }
                                }
                            } catch (KLMException e) {
                                debug.trace(strings[0], logClass, strings[47], strings[39]);
                            }

                        } else {
                            String WWN = extractWwn(buf, (byte) 0xEF, (byte) 0x01);
                            String devId = TKLMUtil.byteArrayToHexString(IV);
                            String keyLabel = TKLMUtil.byteArrayToHexString(Nonce);

                            acceptDevice = authorizeDevice(buf, deviceTypeName, deviceType, keyLabel, devId, WWN, true, false);
                        }
                    } else {
                        // Same selection of authorizeDevice flags by base-family attribute as for
                        // the first message.
                        keyManager = EkmKeyManager.getInstance();
                        deviceType = device.getDeviceType();
                        deviceTypeName = keyManager.getDeviceTypeName(deviceType);
                        KLMDeviceType deviceTypeInfo = keyManager.getDeviceType(deviceTypeName);

                        baseDeviceFamily = deviceTypeInfo.getBaseDeviceFamily();
                        String authorizationType = keyManager.getDeviceTypeAttribute(deviceFamilyKey, baseDeviceFamily);

                        if ((authorizationType != null) && (authorizationType.equalsIgnoreCase(""))) {
                            String WWN = extractWwn(buf, (byte) 0xEF, (byte) 0x01);
                            String devId = TKLMUtil.byteArrayToHexString(IV);
                            String keyLabel = TKLMUtil.byteArrayToHexString(Nonce);

                            acceptDevice = authorizeDevice(buf, deviceTypeName, deviceType, keyLabel, devId, WWN, false, true);
                        } else if ((authorizationType != null) && (authorizationType.equalsIgnoreCase(""))) {
                            String WWN = extractWwn(buf, (byte) 0xEF, (byte) 0x01);
                            String devId = TKLMUtil.byteArrayToHexString(IV);
                            String keyLabel = TKLMUtil.byteArrayToHexString(Nonce);

                            acceptDevice = authorizeDevice(buf, deviceTypeName, deviceType, keyLabel, devId, WWN, true, true);
                        } else {
                            String WWN = extractWwn(buf, (byte) 0xEF, (byte) 0x01);
                            String devId = TKLMUtil.byteArrayToHexString(IV);
                            String keyLabel = TKLMUtil.byteArrayToHexString(Nonce);

                            acceptDevice = authorizeDevice(buf, deviceTypeName, deviceType, keyLabel, devId, WWN, true, false);
                        }
                    }

                    // In the loop there is no all-zero-nonce bypass: only stored, non-pending,
                    // authorized devices are routed.
                    if (((device != null) && ! device.isPending() && acceptDevice)) {

                        try {

                            // Here the WWN is filled in only when missing, and the drive-table
                            // attribute is not touched.
                            if (device.getWwn() == null) {
                                device.setWwn(new String(IV));
                            }
                        } catch (Exception e) {
                            debug.trace(strings[0], logClass, strings[47], strings[45] + e.getMessage());
                        }

                        EkmRequestHandler handler = (EkmRequestHandler) sessions.get(nonceString);

                        if (handler == null) {
                            handler = new EkmRequestHandler(transport, keyServer, this);
                            sessions.put(nonceString, handler);
                            handler.start();
                        }

                        LinkedList handlerQueue = handler.getQueue();
                        synchronized (handlerQueue) {
                            handlerQueue.addLast(buf);
                        }

                        if(audit.isOn(strings[13], strings[52])){
                            Runtime_Event respEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]), true);
                            audit.record(respEvent);
                        }
                    } else {
                        if(device != null)
                            debug.trace(strings[0], logClass, strings[47], strings[57] + device.getDeviceType());

                        debug.trace(strings[0], logClass, strings[47], strings[33]);

                        try{
                            if(audit.isOn(strings[13], strings[10])){
                                Runtime_Event respEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]) + " " + messages.getFormattedString(strings[35], new Object[] {nonce, toHexString(IV)}), false);
                                audit.record(respEvent);
                            }
                        }catch(KLMException ke){
                        }

                        sendError(buf, (byte) 0xEF, (byte) 0x01);
                    }
                }
            } else {

                if (device != null)
                    debug.trace(strings[0], logClass, strings[47], strings[57] + device.getDeviceType());

                debug.trace(strings[0], logClass, strings[47], strings[33]);

                if(audit.isOn(strings[13], strings[10])){
                    Runtime_Event respEvent = new Runtime_Event(this, strings[9], messages.getString(strings[31]) + " " + messages.getFormattedString(strings[35], new Object[] {nonce, toHexString(IV)}), false);
                    audit.record(respEvent);
                }

                sendError(buf, (byte) 0xEF, (byte) 0x01);
                try {
                    transport.close();
                } catch (IOException ioex) {
                    debug.trace(strings[0], logClass, strings[47], strings[38] + ioex.getMessage());
                }
            }
        } catch (KLMException ex) {

            Enumeration keys = sessions.elements();
            while (true) {
                if (!keys.hasMoreElements())
                    break;
                final EkmRequestHandler requestHandler = (EkmRequestHandler)keys.nextElement();
                requestHandler.shutdown();
            }

            try {
                if(audit.isOn(strings[13], strings[10])){
                    if(ex instanceof BadConnectionException){
                        BadConnectionException bex = (BadConnectionException)ex;

                        Runtime_Event kmsEvent = new Runtime_Event(this, strings[9], messages.getFormattedString(strings[34], new Object[] {bex.getDataSourceName()}), false);
                        audit.record(kmsEvent);
                    }else{

                        Runtime_Event kmsEvent = new Runtime_Event(this, strings[9], messages.getString(strings[37]), false);
                        audit.record(kmsEvent);
                    }

                }
            }catch(KLMException ke){
            }

            try {
                transport.close();
            } catch (IOException ioex) {
                debug.exit(strings[0], logClass, strings[47], strings[38] + ioex.getMessage());
            }
            debug.exit(strings[0], logClass, strings[47], strings[48] + ex.getMessage());
            return;
        } catch (IOException ex) {

            Enumeration keys = sessions.elements();
            while (true) {
                if (!keys.hasMoreElements())
                    break;
                final EkmRequestHandler requestHandler = (EkmRequestHandler)keys.nextElement();
                requestHandler.shutdown();
            }

            try{
                if(audit.isOn(strings[13], strings[10])){
                    Runtime_Event kmsEvent = new Runtime_Event(this, strings[55], messages.getString(strings[37]), true);
                    audit.record(kmsEvent);
                }
            }catch(KLMException ke){
            }

            try {
                transport.close();
            } catch (IOException ioex) {
                debug.trace(strings[0], logClass, strings[47], strings[38] + ioex.getMessage());
            }

            debug.exit(strings[0], logClass, strings[47], strings[41] + ex.getMessage());
            return;
        }
        debug.exit(strings[0], logClass, strings[47]);
    }

    /**
     * Parses the request again to find its record and key block header, then builds a
     * KeyBlobWriter that echoes them with three fixed bytes and the given major and minor codes.
     * The encoded blob is sent through sendMessage. If parsing or the writer fails, the error is
     * traced and nothing is sent.
     */
    void sendError(byte[] buf, byte major, byte minor) {
        debug.entry(strings[0], logClass, strings[6]);

        BlobReader reader = null;
        KeyHeader Header = null;
        EkmRecord record = null;
        KeyBlockHeader bh = null;
        KeyBlobWriter writer = null;

        try {
            reader = new BlobReader(buf);
            Header = reader.readKeyHeader();

            // Position right after the key header. Up to three optional delimiter fields are
            // skipped in a fixed order before the record.
            int position = reader.position();

            // skip optional plaintext delimiters before the record
            boolean hasPlaintextKB2Delim = (buf[position] == (byte) 0x21) & (buf[position + 1] == (byte) 0x00);
            if (hasPlaintextKB2Delim)
                position += 12;

            hasPlaintextKB2Delim = (buf[position] == (byte) 0x21) & (buf[position + 1] == 0xFE);
            if (hasPlaintextKB2Delim) {
                position += 4;
            }

            // Example: header ends at 40 and bytes 40..41 are 0x21 0x00, so position becomes 52.
            // If bytes 52..53 are 0x20 0x20, it becomes 84. The fixed 12-byte step then gives 96
            // as the record start.
            hasPlaintextKB2Delim = (buf[position] == (byte) 0x20) & (buf[position + 1] == (byte) 0x20);
            if (hasPlaintextKB2Delim) {
                position += 32;
            }

            position += 12;
            record = new EkmRecord(buf, position);
            // The record reports its own length, so the key block header starts right after it.
            position += record.getIntLength();
            bh = new KeyBlockHeader(buf, position);
        } catch (Exception ex) {
            debug.trace(strings[0], logClass, strings[6], strings[8] + ex.getMessage());
            debug.exit(strings[0], logClass, strings[6], strings[7]);
            return;
        }
        try {
            // The processor field is passed in so the writer can use the connection's crypto
            // helper.
            writer = new KeyBlobWriter(Header, record, bh, (byte) 0xFE, (byte) 0x70, (byte) 0x05, major, minor, processor);
        } catch (KLMException e) {
            debug.trace(strings[0], logClass, strings[6], strings[8] + e.getMessage());
            debug.exit(strings[0], logClass, strings[6], strings[7]);
            return;
        }

        sendMessage(writer.getEncoded());

        debug.exit(strings[0], logClass, strings[6]);
    }

    /**
     * Walks the buffer exactly as sendError does and returns the key block header payload in hex.
     * A parse failure returns null instead of throwing.
     */
    String extractWwn(byte[] buf, byte major, byte minor) {

        debug.entry(strings[0], logClass, strings[30]);

        BlobReader reader = null;
        KeyHeader Header = null;
        EkmRecord record = null;
        KeyBlockHeader bh = null;
        String wwn = null;

        try {
            reader = new BlobReader(buf);
            Header = reader.readKeyHeader();

            int position = reader.position();

            // skip optional plaintext delimiters before the record
            boolean hasPlaintextKB2Delim = (buf[position] == (byte) 0x21) & (buf[position + 1] == (byte) 0x00);
            if (hasPlaintextKB2Delim)
                position += 12;

            hasPlaintextKB2Delim = (buf[position] == (byte) 0x21) & (buf[position + 1] == 0xFE);
            if (hasPlaintextKB2Delim) {
                position += 4;
            }

            hasPlaintextKB2Delim = (buf[position] == (byte) 0x20) & (buf[position + 1] == (byte) 0x20);
            if (hasPlaintextKB2Delim) {
                position += 32;
            }

            position += 12;
            record = new EkmRecord(buf, position);
            position += record.getIntLength();
            bh = new KeyBlockHeader(buf, position);

            // The WWN is the hex text of the key block header payload.
            wwn = toHexString(bh.getPayload());
        } catch (Exception ex) {
            debug.trace(strings[0], logClass, strings[30], strings[8] + ex.getMessage());
            debug.exit(strings[0], logClass, strings[30], strings[29]);
            return null;
        }
        debug.exit(strings[0], logClass, strings[30]);
        return wwn;
    }

    /**
     * Wraps the bytes in a MessageHeader built from (1, 1, 0) and sends them. A send failure is
     * traced and not rethrown, so callers cannot tell whether the reply went out.
     */
    void sendMessage(byte[] buf) {

        debug.entry(strings[0], logClass, strings[1]);

        MessageHeader Header = new MessageHeader((byte) 1, (short) 1, (short) 0);
        TransportMessage resp = new TransportMessage(Header, buf);

        // Locking the transport keeps this send from interleaving with others made through the
        // same transport object.
        synchronized (transport) {
            try {
                transport.send(resp);

            } catch (IOException ex) {
                debug.exit(strings[0], logClass, strings[1], ex.getMessage());
                return;
            }
        }

        debug.exit(strings[0], logClass, strings[1]);

    }

    /**
     * Two digits per byte, high nibble first. Example: {0x0A, 0xFF} looks up digits 0, 10, 15 and
     * 15.
     */
    public static String toHexString(byte[] buf) {
        return (toHexRange(buf, 0, buf.length));
    }

    /**
     * Returns true as soon as any byte is non-zero, and false for an all-zero or empty array. The
     * callers use it to spot the all-zero 12-byte nonce.
     */
    public static boolean hasNonZeroByte(byte[] buf) {
        boolean hasNonZeros = false;

        for (int i = 0; i < buf.length; i++) {
            if (buf[i] != 0) {
                hasNonZeros = true;
                break;
            }
        }
        if (hasNonZeros)
            return true;
        else
            return false;
    }

    /**
     * Returns null for a null array. length is first clamped to the bytes remaining after start.
     * Example: start 0, length 3 on a 5-byte array gives 6 digits.
     */
    public static String toHexRange(byte[] buf, int start, int length) {
        if (buf == null)
            return null;

        String ref = hexDigits;
        StringBuffer result = new StringBuffer();

        if (length > (buf.length - start))
            length = buf.length - start;
        for (int i = start; i < length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 before it is split into
            // digit indexes.
            int p = 0x0FF & buf[i];
            char high = ref.charAt(p / HEX_RADIX);
            char low = ref.charAt(p % HEX_RADIX);
            result.append(high);
            result.append(low);
        }
        return result.toString();
    }

    /**
     * Writes val big-endian into exactly size bytes, padded with leading zero bytes. Example:
     * 0x1234 with size 4 gives "1234", start 2, result {0, 0, 0x12, 0x34}. A negative val gives 8
     * hex digits, so size must be at least 4.
     */
    public static byte[] intToBytesSized(int val, int size) throws KLMException {
        byte[] rc = new byte[size];

        String temp = Integer.toHexString(val);
        // An odd digit count gets a leading zero so the digits pair into whole bytes: 0x123
        // becomes "0123".
        if (temp.length() % 2 == 1)
            temp = "0" + temp;

        // More bytes than size is an error instead of truncation, for example 0x12345 with size 2.
        if (temp.length() / 2 > size)
            throw new KLMException(2, 0x63, strings[59]);

        int start = size - (temp.length() / 2);

        // Each pass uses two digits: charAt(i) gives the high nibble, and ++i moves to the low
        // one. Together with the loop's i++, i advances by 2.
        for (int i = 0; i < temp.length(); i++) {
            rc[start + (i / 2)] = (byte) (((Character.digit(temp.charAt(i), 16)) << 4) | (Character
                    .digit(temp.charAt(++i), 16)));
        }

        return rc;
    }

    /**
     * Turns pairs of characters into bytes by their index in hexDigits: characters i and i+1 form
     * byte i/2. A null string gives an empty array, and an odd length throws
     * IllegalArgumentException.
     */
    public static byte[] hexToBytes(String hex) {

        byte[] result = null;

        if (hex != null) {
            if ((hex.length() % 2) != 0)
                throw new IllegalArgumentException();

            result = new byte[hex.length() / 2];

            int j = 0;
            for (int i = 0; i < hex.length();) {
                int temp = (hexDigits.indexOf(hex.charAt(i)) << 4) | hexDigits.indexOf(hex.charAt(i + 1));
                result[j] = Integer.valueOf(temp).byteValue();
                i += 2;
                j += 1;
            }
        } else
            result = new byte[0];

        return result;
    }

    /**
     * Builds the 12-byte name form. Names of up to 12 characters are space-padded. Longer names
     * keep their first 3 characters as bytes and store the rest, read as hex, in the other 9
     * bytes. Example: "XYZ00000000010" becomes 'X', 'Y', 'Z', eight zero bytes and 0x10.
     */
    public static byte[] encodeDeviceName(String deviceName) throws KLMException {

        if (deviceName.length() <= 12)
            return encodePaddedName(deviceName);

        byte[] rc = new byte[12];
        byte[] ba = new byte[3];
        BigInteger number = null;
        long value = 0L;
        String nameStr = deviceName.substring(0, 3);

        try {
            // If the charset in strings[4] fails, ba stays as 3 zero bytes and the prefix is
            // written as zeros.
            ba = nameStr.getBytes(strings[4]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.arraycopy(ba, 0, rc, 0, ba.length);

        try {
            // The suffix is reduced to a long before packing. A suffix that does not fit is
            // truncated by longValue, and any parse failure becomes a KLMException.
            number = parseHexSuffix(deviceName);
            value = number.longValue();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new KLMException(ex);
        }

        try {
            // Nine bytes hold any long, since a negative value needs at most 16 hex digits, which
            // is 8 bytes.
            ba = longToBytesSized(value, 9);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new KLMException(ex);
        }

        System.arraycopy(ba, 0, rc, 3, ba.length);

        // Copies the array through a ByteArrayOutputStream; the result holds the same 12 bytes as
        // rc.
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(rc, 0, rc.length);

        return raw.toByteArray();
    }

    /**
     * Left-pads with spaces to 12 characters. Example: "DRV1" becomes eight spaces followed by
     * "DRV1". A name of exactly 12 is encoded as is, a null name throws, and a longer name yields
     * an empty array.
     */
    public static byte[] encodePaddedName(String deviceName) throws KLMException {

        byte[] raw = new byte[0];

        if (deviceName == null)
            throw new KLMException(strings[3]);

        if (deviceName.length() < 12) {
            StringBuffer temp = new StringBuffer();

            for (int i = 0; i < (12 - deviceName.length()); i++) {
                temp.append(' ');
            }

            temp.append(deviceName);

            try {
                raw = temp.toString().getBytes(strings[4]);
            } catch (Exception ex) {
                raw = temp.toString().getBytes();
            }
        } else if (deviceName.length() == 12) {
            try {
                raw = deviceName.getBytes(strings[4]);
            } catch (Exception ex) {
                raw = deviceName.getBytes();
            }
        }

        return raw;
    }

    /**
     * Reads everything after the first 3 characters as base 16. A name of 3 characters or fewer,
     * or a non-hex suffix, throws a KLMException wrapping the cause.
     */
    public static BigInteger parseHexSuffix(String deviceName) throws KLMException {

        String value = null;
        BigInteger number = null;

        try {
            value = deviceName.substring(3, deviceName.length());
            number = new BigInteger(value, 16);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new KLMException(ex);
        }

        return number;
    }

    /**
     * Same packing as intToBytesSized, for longs, but throws a plain Exception when the value
     * needs more than size bytes.
     */
    public static byte[] longToBytesSized(long val, int size) throws Exception {
        byte[] rc = new byte[size];

        String temp = Long.toHexString(val);
        if (temp.length() % 2 == 1)
            temp = "0" + temp;

        if (temp.length() / 2 > size)
            throw new Exception(strings[64]);

        int start = size - (temp.length() / 2);

        for (int i = 0; i < temp.length(); i++) {
            rc[start + (i / 2)] = (byte) (((Character.digit(temp.charAt(i), 16)) << 4) | (Character
                    .digit(temp.charAt(++i), 16)));
        }

        return rc;
    }

    /**
     * Reverses encodeDeviceName for a 12-byte nonce; any other length throws. Fully printable text
     * is returned trimmed. Otherwise the first 3 characters are kept and the last 9 bytes are
     * written as 18 hex digits. Example: 'X', 'Y', 'Z', eight zeros and 0x10 decode to
     * "XYZ000000000000000010".
     */
    public static String decodeDeviceName(byte[] nonce) throws KLMException {
        String deviceName = null;

        if (nonce.length != 12)
            throw new KLMException(strings[2] + nonce.length);

        final int printableAsciiRange_MIN = 32;
        final int printableAsciiRange_MAX = 126;

        String result = null;
        boolean hasBinaryData = false;

        // Decoded with the platform default charset, so the printable check runs on the resulting
        // characters.
        result = new String(nonce);

        for (int i = 0; i < result.length(); i++) {
            char temp = result.charAt(i);

            // The bounds are the printable ASCII range, 32 (space) to 126. One character outside
            // it marks the whole nonce as binary.
            if ((temp < printableAsciiRange_MIN) || (temp > printableAsciiRange_MAX)) {
                hasBinaryData = true;
                break;
            }
        }

        if (hasBinaryData == false) {
            deviceName = result.trim();
        } else {

            String prefix = result.substring(0, 3);
            byte[] remainder = new byte[nonce.length - 3];

            for (int i = 0; i < remainder.length; i++) {
                remainder[i] = nonce[i + 3];
            }

            String suffix = toHexString(remainder);
            deviceName = prefix + suffix;
        }

        return deviceName;
    }

    /**
     * Looks up the device name and family code from the wrapped key blob, then maps the family's
     * assignment attribute to the code processRequest branches on. It returns 0 when the attribute
     * is null or does not match.
     */
    public int validateDeviceFamily(byte[] buf, String wwpn, String devId) throws KLMException {

        int rc = 0;
        int deviceFamily = lookupDeviceFamily(buf, wwpn, devId);
        String deviceName = lookupDeviceId(buf, wwpn, devId);

        debug.trace(strings[0], logClass, strings[20], strings[19] + deviceName);
        debug.trace(strings[0], logClass, strings[20], strings[18] + deviceFamily);

        String assignmentType = EkmKeyManager.getInstance().getDeviceTypeAttribute(deviceFamilyKey, deviceFamily);

        debug.trace(strings[0], logClass, strings[20], strings[17] + assignmentType);

        // The reserved name in strings[16] triggers an audit and error 0xEE/0x03. The method still
        // goes on to return a family code, so the caller keeps processing.
        if (deviceName.equalsIgnoreCase(strings[16])) {

            if(audit.isOn(strings[13], strings[10])){
                Runtime_Event respEvent = new Runtime_Event(this, strings[9], strings[15] + wwpn + strings[14] + devId,
                        false);
                respEvent.setAuditMsg(strings[12] + EkmRequestHandler.toHexByte((byte) 0x03));
                audit.record(respEvent);
            }

            debug.trace(strings[0], logClass, strings[20], strings[11] + EkmRequestHandler.toHexByte((byte) 0x03));
            sendError(buf, (byte) 0xEE, (byte) 0x03);
        }

        if (assignmentType != null && assignmentType.equalsIgnoreCase("")) {
            rc = 1;
        }
        if (assignmentType != null && assignmentType.equalsIgnoreCase("")) {
            rc = 2;
        }

        return rc;
    }

    /**
     * Decides whether a device may be served. Only devices whose base family is
     * DefaultDeviceType.DS5K are checked, using machine records keyed by devId + WWN and their
     * affinity to the device; every other family returns true. isUpdate allows missing affinity to
     * be created or pending links to be accepted; isExisting is passed on to addDeviceAffinity.
     */
    public boolean authorizeDevice(byte[] buf, String deviceTypeName, int deviceType, String keyLabel, String devId,
            String WWN, boolean isExisting, boolean isUpdate) throws KLMException {

        debug.trace(strings[0], logClass, strings[82], strings[19] + deviceTypeName);
        debug.trace(strings[0], logClass, strings[82], strings[18] + deviceType);
        debug.trace(strings[0], logClass, strings[82], strings[85] + keyLabel);
        debug.trace(strings[0], logClass, strings[82], strings[65] + isExisting);
        debug.trace(strings[0], logClass, strings[82], strings[68] + isUpdate);

        // The bytes at the reader's start position are read only for the trace lines below and do
        // not affect the result.
        BlobReader break_reader = new BlobReader(buf);
        int position = break_reader.position();

        // a 0x21 0xFE delimiter marks a DES blob
        if (buf[position] == 0x21) {
            if (buf[position + 1] == (byte) 0xFE) {
                debug.trace(strings[0], logClass, strings[82], strings[71] + buf[position + 1]);
            } else {
                debug.trace(strings[0], logClass, strings[82], strings[74] + buf[position + 1]);
            }
        } else {
            debug.trace(strings[0], logClass, strings[82], strings[74] + buf[position] + buf[position + 1]);
        }

        EkmKeyManager keyManager = EkmKeyManager.getInstance();

        KLMDevice device = keyManager.getDevice(keyLabel, (Map) null);

        int baseDeviceTypeId = -1;
        int deviceTypeId = -1;

        // For a stored device, the base family and instance id come from the type registered under
        // deviceTypeName. Without one, the caller's deviceType serves as both.
        if (device != null) {
            deviceTypeId = device.getDeviceType();
            KLMDeviceType deviceTypeInfo = keyManager.getDeviceType(deviceTypeName);

            baseDeviceTypeId = deviceTypeInfo.getBaseDeviceFamily();
            deviceTypeId = deviceTypeInfo.getInstanceId();
        } else {

            baseDeviceTypeId = deviceType;
            deviceTypeId = deviceType;
        }

        if (baseDeviceTypeId == DefaultDeviceType.DS5K.ordinal()) {

            try {

                // A null attribute, or one equal to strings[81], selects the permissive path
                // below, which returns true on every branch once the machine record exists.
                String ds5Kauth = keyManager.getDeviceTypeAttribute(ds5kKey,
                        deviceTypeId);

                debug.trace(strings[0], logClass, strings[82], strings[77] + ds5Kauth);

                // The machine identifier is the device id hex followed by the WWN hex; the machine
                // record is created on first sight.
                String deviceTypeWWN = devId + WWN;

                debug.trace(strings[0], logClass, strings[82], strings[79] + deviceTypeWWN);

                if ((ds5Kauth == null) || ds5Kauth.equalsIgnoreCase(strings[81])) {
                    debug.trace(strings[0], logClass, strings[82], strings[84] + deviceTypeId);

                    KLMMachineIdentifier machineID = keyManager.getMachine(deviceTypeWWN,
                            DefaultDeviceType.DS5K.getDeviceTypeName());

                    if (machineID == null) {
                        debug.trace(strings[0], logClass, strings[82], strings[87]);

                        keyManager.addMachine(deviceTypeWWN, DefaultDeviceType.DS5K.getDeviceTypeName());

                        machineID = keyManager.getMachine(deviceTypeWWN,
                                DefaultDeviceType.DS5K.getDeviceTypeName());
                    }

                    KLMDevice pdevice = keyManager.getDevice(keyLabel, (Map) null);

                    if (pdevice != null) {
                        boolean hasAffinity = keyManager.isMachineAffinity(
                                pdevice.getDeviceUuid(), machineID.getMachineID(), null);

                        debug.trace(strings[0], logClass, strings[82], strings[67] + hasAffinity);

                        // Missing affinity is added only when updates are allowed; the result is
                        // true either way.
                        if (!hasAffinity && isUpdate) {
                            debug.trace(strings[0], logClass, strings[82], strings[70]);

                            keyManager.addDeviceAffinity(pdevice.getDeviceUuid(), machineID.getMachineID(), null, isExisting);
                        }
                        return true;

                    } else {
                        // For a device that is only pending, a pending machine link already counts
                        // as authorized. Otherwise affinity is added to the pending device when
                        // one exists.
                        if (keyManager.hasPendingMachineDevice(keyLabel)) {
                            device = keyManager.getPendingDevice(keyLabel, deviceTypeName);

                            if (device != null) {
                                boolean hasAffinity = keyManager.isMachineAffinity(
                                        device.getDeviceUuid(), machineID.getMachineID(), null);

                                debug.trace(strings[0], logClass, strings[82], strings[67] + hasAffinity);

                                if (!hasAffinity && isUpdate) {
                                    debug.trace(strings[0],
                                            logClass, strings[82], strings[73] + keyLabel);
                                    return true;
                                }
                            }
                            return true;
                        } else {
                            device = keyManager.getPendingDevice(keyLabel, deviceTypeName);
                            if (device != null) {
                                keyManager.addDeviceAffinity(device.getDeviceUuid(), machineID.getMachineID(),
                                        null, isExisting);
                            }
                            return true;
                        }
                    }
                }
                // Strict path: after the machine record is ensured, authorization depends on
                // existing or pending affinity.
                debug.trace(strings[0], logClass, strings[82], strings[75] + deviceTypeId);

                String deviceTypeNameTemp = DefaultDeviceType.DS5K.getDeviceTypeName();

                KLMMachineIdentifier machineID = keyManager.getMachine(deviceTypeWWN, deviceTypeNameTemp);

                if (machineID == null) {
                    debug.trace(strings[0], logClass, strings[82], strings[87]);

                    keyManager.addMachine(deviceTypeWWN, deviceTypeNameTemp);

                    machineID = keyManager.getMachine(deviceTypeWWN, deviceTypeNameTemp);
                }

                KLMDevice pdevice = keyManager.getDevice(keyLabel, (Map) null);

                if (pdevice != null) {
                    boolean hasAffinity = keyManager.isMachineAffinity(pdevice
                            .getDeviceUuid(), machineID.getMachineID(), null);

                    debug.trace(strings[0], logClass, strings[82], strings[67] + hasAffinity);

                    // Without affinity, a check-only call (isUpdate false) returns false; an
                    // update call adds the affinity and goes on.
                    if (!hasAffinity && isUpdate) {
                        debug.trace(strings[0], logClass, strings[82], strings[70]);

                        keyManager.addDeviceAffinity(pdevice.getDeviceUuid(), machineID.getMachineID(), null, isExisting);
                    } else if (!hasAffinity) {
                        return false;
                    }

                    boolean pendingAffinity = keyManager.isRelationshipPending(pdevice.getDeviceUuid(),
                            machineID.getMachineID(), null);

                    debug.trace(strings[0], logClass, strings[82], strings[76] + pendingAffinity);

                    // A pending relationship is accepted only for an update on a device that is
                    // not existing. Acceptance returning -1 fails, and any other pending case
                    // returns false.
                    if (pendingAffinity && isUpdate) {
                        debug.trace(strings[0], logClass, strings[82], strings[78]);

                        pendingAffinity = keyManager.isRelationshipPending(pdevice.getDeviceUuid(),
                                machineID.getMachineID(), null);

                        debug.trace(strings[0], logClass, strings[82], strings[80] + pendingAffinity + strings[83]
                                + isExisting);

                        if (pendingAffinity && !isExisting) {
                            debug.trace(strings[0], logClass, strings[82], strings[86]);

                            int rc = keyManager.acceptPendingMachineDevice(pdevice.getDeviceUuid(),
                                    machineID.getMachineID(), null);

                            debug.trace(strings[0], logClass, strings[82], strings[66] + rc);

                            if (rc == -1) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else if (pendingAffinity) {
                        return false;
                    }

                    return true;

                } else {
                    // No stored device: a pending device with a pending machine link passes only
                    // after the checks below. Without a pending machine link, affinity is added to
                    // the pending device, or false is returned when there is none.
                    if (keyManager.hasPendingMachineDevice(keyLabel)) {
                        device = keyManager.getPendingDevice(keyLabel, deviceTypeName);
                        if (device == null) {
                            return false;
                        }
                        boolean hasAffinity = keyManager.isMachineAffinity(device
                                .getDeviceUuid(), machineID.getMachineID(), null);

                        debug.trace(strings[0], logClass, strings[82], strings[67] + hasAffinity);

                        // Missing affinity on an update is added only when a pending relationship
                        // exists and the device is not existing; otherwise the result is false.
                        if (!hasAffinity && isUpdate) {
                            boolean hasConsent = keyManager.isRelationshipPending(device.getDeviceUuid(), machineID.getMachineID(),
                                    null);

                            if (hasConsent && !isExisting) {
                                keyManager.addDeviceAffinity(device.getDeviceUuid(), machineID.getMachineID(),
                                        null, isExisting);
                                return true;
                            }

                            debug.trace(strings[0], logClass, strings[82], strings[73] + keyLabel);

                            return false;
                        } else if (hasAffinity && isUpdate) {
                            debug.trace(strings[0], logClass, strings[82], strings[78]);

                            boolean pendingAffinity = keyManager.isRelationshipPending(
                                    device.getDeviceUuid(), machineID.getMachineID(), null);

                            debug.trace(strings[0], logClass, strings[82], strings[80] + pendingAffinity + strings[83]
                                    + isExisting);

                            if (pendingAffinity && !isExisting) {
                                debug.trace(strings[0], logClass, strings[82], strings[86]);

                                int rc = keyManager.acceptPendingMachineDevice(device.getDeviceUuid(),
                                        machineID.getMachineID(), null);
                                if (rc == -1)
                                    return false;
                            }
                        }
                        return true;
                    }
                    debug.trace(strings[0], logClass, strings[82], strings[69] + keyLabel);

                    device = keyManager.getPendingDevice(keyLabel, deviceTypeName);

                    if (device == null) {
                        return false;
                    }

                    keyManager.addDeviceAffinity(device.getDeviceUuid(),
                            machineID.getMachineID(), null, isExisting);

                    return true;
                }
            } catch (KLMException e) {
                e.printStackTrace();

                debug.trace(strings[0], logClass, strings[82], strings[72] + e.getMessage());

                throw e;
            }
        }

        return true;
    }

    /**
     * Parses the wrapped key blob with the connection's crypto helper and returns the payload's
     * alias, used as the device type name. A parse failure is mapped to an error reply before the
     * payload is read.
     */
    public String lookupDeviceId(byte[] buf, String wwpn, String devId) throws KLMException {

        debug.entry(strings[0], logClass, strings[27], new Object[] { wwpn, devId });

        WrappedKeyBlob wrappedKeyBlob = null;

        try {
            wrappedKeyBlob = new WrappedKeyBlob(buf, processor);
        } catch (KLMException ex) {
            debug.trace(strings[0], logClass, strings[27], ex);

            int minor = 0x0F;

            // The exception's minor code picks the reply code: 1 gives 0x2D, 2 gives 0x29, 20
            // gives 0x2E, 22 gives 0x03, and anything else gives 0x23. The reply uses major code
            // 0xEE.
            if (ex.getMinor() == 1) {
                minor = 0x2D;
            } else if (ex.getMinor() == 2) {
                minor = 0x29;
            } else if (ex.getMinor() == 20) {
                minor = 0x2E;
            } else if (ex.getMinor() == 22) {
                minor = 0x03;
            } else {
                minor = 0x23;
            }

            if(audit.isOn(strings[13], strings[10])){
                Runtime_Event respEvent = new Runtime_Event(this, strings[9], strings[15] + wwpn + strings[14] + devId,
                        false);
                respEvent.setAuditMsg(strings[12] + EkmRequestHandler.toHexByte((byte) minor));
                audit.record(respEvent);
            }

            debug.trace(strings[0], logClass, strings[27], strings[11] + EkmRequestHandler.toHexByte((byte) minor));
            sendError(buf, (byte) 0xEE, (byte) minor);
        }

        debug.trace(strings[0], logClass, strings[27],
                strings[26] + wrappedKeyBlob.getKeyInfo().getPayload().getKind() + strings[25]
                        + wrappedKeyBlob.getKeyInfo().getPayload().getLength());

        debug.exit(strings[0], logClass, strings[27]);

        return wrappedKeyBlob.getKeyInfo().getPayload().getAlias();
    }

    /**
     * Same parse and error mapping as lookupDeviceId, but returns the payload's numeric code, used
     * as the device family or type id.
     */
    public int lookupDeviceFamily(byte[] buf, String wwpn, String devId) throws KLMException {

        debug.entry(strings[0], logClass, strings[28], new Object[] { wwpn, devId });

        WrappedKeyBlob wrappedKeyBlob = null;

        try {
            wrappedKeyBlob = new WrappedKeyBlob(buf, processor);
        } catch (KLMException ex) {
            debug.trace(strings[0], logClass, strings[28], ex);

            int minor = 0x0F;

            if (ex.getMinor() == 1) {
                minor = 0x2D;
            } else if (ex.getMinor() == 2) {
                minor = 0x29;
            } else if (ex.getMinor() == 20) {
                minor = 0x2E;
            } else if (ex.getMinor() == 22) {
                minor = 0x03;
            } else {
                minor = 0x23;
            }

            if(audit.isOn(strings[13], strings[10])){
                Runtime_Event respEvent = new Runtime_Event(this, strings[9], strings[15] + wwpn + strings[14] + devId,
                        false);
                respEvent.setAuditMsg(strings[12] + EkmRequestHandler.toHexByte((byte) minor));
                audit.record(respEvent);
            }

            debug.trace(strings[0], logClass, strings[28], strings[11] + EkmRequestHandler.toHexByte((byte) minor));
            sendError(buf, (byte) 0xEE, (byte) minor);
        }

        debug.trace(strings[0], logClass, strings[28],
                strings[26] + wrappedKeyBlob.getKeyInfo().getPayload().getKind() + strings[25]
                        + wrappedKeyBlob.getKeyInfo().getPayload().getLength());

        debug.exit(strings[0], logClass, strings[28]);

        return wrappedKeyBlob.getKeyInfo().getPayload().getCode();
    }

    /**
     * Returns the magnitude of value as big-endian bytes. size < 0 returns it as is, a magnitude
     * longer than size returns null, and a shorter one is left-padded with zeros. Example: 255
     * with size 4 gives {0, 0, 0, 0xFF}.
     */
    public static byte[] toFixedBytes(BigInteger value, int size) {

        byte[] rawData = value.toByteArray();

        // correct for negative sign
        if ((value.bitLength() % 8) == 0) {
            byte[] tmp = new byte[value.bitLength() / 8];
            System.arraycopy(rawData, 1, tmp, 0, tmp.length);
            rawData = tmp;
        }

        if (size < 0) { // return variable sized array
            return (rawData);
        } else if (rawData.length > size) {
            return (null); // return null if size is smaller
        } else if (rawData.length == size) {
            return (rawData); // just return big integer if same size
        } else { // pad
            byte[] result = new byte[size];

            System.arraycopy(rawData, 0, result, result.length - rawData.length, rawData.length);

            return (result);
        }
    }

    /**
     * Same sign-byte removal as toFixedBytes without sizing. Example: 256 gives {0x01, 0x00}
     * unchanged, since bitLength 9 is not a multiple of 8.
     */
    public static byte[] toUnsignedBytes(BigInteger value) {

        byte[] rawData = value.toByteArray();

        // correct for negative sign
        if ((value.bitLength() % 8) == 0) {
            byte[] tmp = new byte[value.bitLength() / 8];
            System.arraycopy(rawData, 1, tmp, 0, tmp.length);

            rawData = tmp;
        }

        return (rawData);
    }

    /**
     * Big-endian decode of up to 4 bytes; longer input throws and an empty array gives 0. Example:
     * {0x01, 0x02} becomes 1 << 8 | 2 = 258.
     */
    public static int bytesToInt(byte[] val) throws Exception {
        if (val.length > 4)
            throw new Exception(strings[5] + val.length + "");
        int result = 0;
        for (int i = 0; i < val.length; i++) {
            result <<= 8;
            result |= (val[i] & 0xFF); // the 0xFF bytemask is because of sign error.
        }
        return result;
    }

    /**
     * Big-endian encode into 4 bytes, lowest byte last. Example: 258 gives {0, 0, 1, 2}. The
     * arithmetic shift does not matter because only 4 bytes are taken.
     */
    public static byte[] intToBytes(int val) {
        byte[] result = new byte[4];
        for (int i = 0; i < 4; i++) {
            result[3 - i] = (byte) (val & 0xFF);
            val >>= 8;
        }
        return result;
    }

    /**
     * 64-bit counterpart of bytesToInt for up to 8 bytes. Masking each byte keeps 0xFF from
     * sign-extending into the higher bits.
     */
    public static long bytesToLong(byte[] val) throws Exception {
        if (val.length > 8)
            throw new Exception(strings[5] + val.length + "");

        long result = 0;
        for (int i = 0; i < val.length; i++) {
            result <<= 8;
            result |= (val[i] & 0xFF); // the 0xFF bytemask is because of sign error.
        }

        return result;
    }

    /**
     * Big-endian encode of a long into 8 bytes, filled from the last index toward the first.
     */
    public static byte[] longToBytes(long val) {
        byte[] result = new byte[8];
        for (int i = 0; i < 8; i++) {
            result[7 - i] = (byte) (val & (long) 0xFF);
            val >>= 8;
        }
        return result;
    }

    /**
     * Constant table used throughout for debug component and method names, audit categories,
     * charset names, message keys and resource names. It is filled once by the static block below.
     */
    private static final String[] strings;
    /**
     * Attribute names passed to getDeviceTypeAttribute: the first holds the device family's
     * authorization or assignment type, the second the DS5K authorization setting.
     */
    private static final String deviceFamilyKey;
    private static final String ds5kKey;

    // string constants are decoded once when the class is loaded
    static {
        // Builds all 90 table entries with xorToString, then the two attribute keys, the hex
        // digits and the log class name. The two PropertyResource objects are created last, from
        // entries 88 and 89, so the table must be filled first.
        String[] a = new String[90];
        a[0] = xorToString(xorToChars(""));
        a[1] = xorToString(xorToChars(""));
        a[2] = xorToString(xorToChars(""));
        a[3] = xorToString(xorToChars(""));
        a[4] = xorToString(xorToChars(""));
        a[5] = xorToString(xorToChars(""));
        a[6] = xorToString(xorToChars(""));
        a[7] = xorToString(xorToChars(""));
        a[8] = xorToString(xorToChars(""));
        a[9] = xorToString(xorToChars(""));
        a[10] = xorToString(xorToChars(""));
        a[11] = xorToString(xorToChars(""));
        a[12] = xorToString(xorToChars(""));
        a[13] = xorToString(xorToChars(""));
        a[14] = xorToString(xorToChars(""));
        a[15] = xorToString(xorToChars(""));
        a[16] = xorToString(xorToChars(""));
        a[17] = xorToString(xorToChars(""));
        a[18] = xorToString(xorToChars(""));
        a[19] = xorToString(xorToChars(""));
        a[20] = xorToString(xorToChars(""));
        a[21] = xorToString(xorToChars(""));
        a[22] = xorToString(xorToChars(""));
        a[23] = xorToString(xorToChars(""));
        a[24] = xorToString(xorToChars(""));
        a[25] = xorToString(xorToChars(""));
        a[26] = xorToString(xorToChars(""));
        a[27] = xorToString(xorToChars(""));
        a[28] = xorToString(xorToChars(""));
        a[29] = xorToString(xorToChars(""));
        a[30] = xorToString(xorToChars(""));
        a[31] = xorToString(xorToChars(""));
        a[32] = xorToString(xorToChars(""));
        a[33] = xorToString(xorToChars(""));
        a[34] = xorToString(xorToChars(""));
        a[35] = xorToString(xorToChars(""));
        a[36] = xorToString(xorToChars(""));
        a[37] = xorToString(xorToChars(""));
        a[38] = xorToString(xorToChars(""));
        a[39] = xorToString(xorToChars(""));
        a[40] = xorToString(xorToChars(""));
        a[41] = xorToString(xorToChars(""));
        a[42] = xorToString(xorToChars(""));
        a[43] = xorToString(xorToChars(""));
        a[44] = xorToString(xorToChars(""));
        a[45] = xorToString(xorToChars(""));
        a[46] = xorToString(xorToChars(""));
        a[47] = xorToString(xorToChars(""));
        a[48] = xorToString(xorToChars(""));
        a[49] = xorToString(xorToChars(""));
        a[50] = xorToString(xorToChars(""));
        a[51] = xorToString(xorToChars(""));
        a[52] = xorToString(xorToChars(""));
        a[53] = xorToString(xorToChars(""));
        a[54] = xorToString(xorToChars(""));
        a[55] = xorToString(xorToChars(""));
        a[56] = xorToString(xorToChars(""));
        a[57] = xorToString(xorToChars(""));
        a[58] = xorToString(xorToChars(""));
        a[59] = xorToString(xorToChars(""));
        a[60] = xorToString(xorToChars(""));
        a[61] = xorToString(xorToChars(""));
        a[62] = xorToString(xorToChars(""));
        a[63] = xorToString(xorToChars(""));
        a[64] = xorToString(xorToChars(""));
        a[65] = xorToString(xorToChars(""));
        a[66] = xorToString(xorToChars(""));
        a[67] = xorToString(xorToChars(""));
        a[68] = xorToString(xorToChars(""));
        a[69] = xorToString(xorToChars(""));
        a[70] = xorToString(xorToChars(""));
        a[71] = xorToString(xorToChars(""));
        a[72] = xorToString(xorToChars(""));
        a[73] = xorToString(xorToChars(""));
        a[74] = xorToString(xorToChars(""));
        a[75] = xorToString(xorToChars(""));
        a[76] = xorToString(xorToChars(""));
        a[77] = xorToString(xorToChars(""));
        a[78] = xorToString(xorToChars(""));
        a[79] = xorToString(xorToChars(""));
        a[80] = xorToString(xorToChars(""));
        a[81] = xorToString(xorToChars(""));
        a[82] = xorToString(xorToChars(""));
        a[83] = xorToString(xorToChars(""));
        a[84] = xorToString(xorToChars(""));
        a[85] = xorToString(xorToChars(""));
        a[86] = xorToString(xorToChars(""));
        a[87] = xorToString(xorToChars(""));
        a[88] = xorToString(xorToChars(""));
        a[89] = xorToString(xorToChars(""));
        deviceFamilyKey = xorToString(xorToChars(""));
        ds5kKey = xorToString(xorToChars(""));
        hexDigits = xorToString(xorToChars(""));
        strings = a;

        logClass = xorToString(xorToChars(""));

        oemMessages = new PropertyResource(a[88]);
        messages = new PropertyResource(a[89]);

    }

    /**
     * Arrays shorter than 2 characters have their first character XORed with 23. The while body
     * ends in break, so it runs at most once. Longer input is returned unchanged.
     */
    private static char[] xorToChars(String data) {
        char[] a = data.toCharArray();

        while (a.length < 2) {
            a[0] ^= 23;
            break;
        }

        return a;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5: 98, 67, 20, 93, 23,
     * then repeating. Example: index 7 gives 7 % 5 = 2 and key 20. The result is interned.
     */
    private static String xorToString(char[] a) {
        int i = 0, count = a.length;

        while (i < count) {
            a[i] ^= (0 == i % 5 ? 98 : (1 == i % 5 ? 67 : (2 == i % 5 ? 20 : (
                    3 == i % 5 ? 93 : 23))));
            i++;
        }

        return new String(a).intern();
    }

}
