/*
 * Runs as a thread that serves key requests arriving on one Transport connection. run hands this
 * object to a LogicAction executed under the server subject. LogicProcessMsg parses each request
 * as a SpikeMessage3 and checks that crypto exists and that the request's flag is enabled. It
 * looks up the device by the payload's dki, registering unknown or pending devices through
 * getRoutingInfoFromMsg and validateDevice. It then queues the request on a MessageCatalog chosen
 * per nonce and dki pair. Rejections are answered through statusMessage and sendMsg, and the
 * static helpers convert between hex text, byte arrays, drive serials and dkis.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.BadConnectionException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveDeviceUtil;
import com.ibm.tklm.keyserver.ekm.handshake.ProtocolSession;
import com.ibm.tklm.keyserver.ekm.km.EkmDriveRegistrar;
import com.ibm.tklm.keyserver.ekm.logic.EkmCrypto;
import com.ibm.tklm.keyserver.ekm.transport.MessageHeader;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportMessage;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.security.auth.Subject;

public class SpikeLogic extends Thread {
	Audit audit = null;

	Transport trans;

	EkmManager params;

	/**
	 * Maps the nonce-plus-dki key built in LogicProcessMsg to its MessageCatalog; entries are
	 * never removed, and every exit path shuts all of them down.
	 */
	Hashtable table = new Hashtable(10);

	/**
	 * Cleared only by dispose; the receive loop in LogicProcessMsg tests it before each receive,
	 * so a receive already blocked is not cut short.
	 */
	boolean run = true;

	/**
	 * Stays null when EkmCrypto construction fails, and LogicProcessMsg then answers the first
	 * request with a status reply instead of serving it.
	 */
	EkmCrypto crypto = null;
	
	private KMSDebug debug = KMSDebug.getInstance();
 	private static String className;

 	/**
 	 * Digit alphabet indexed by nibble value in byteArrayToHexString and searched with indexOf in
 	 * hexStringToByteArray, so both conversions depend on its order.
 	 */
 	private static final String HEX;
 	private static final int HIGHORDERMASK = 0xF0;
 	private static final int LOWORDERMASK = 0x0F;
 	private static final int BASE = 16;	
 	/**
 	 * Static, so it is shared by every SpikeLogic instance; once set, the OEM audit record in the
 	 * receive loop is never written again by any connection.
 	 */
 	private static boolean do_oem_audit_msg_once;	 	
	private static PropertyResource vpr;
	private static PropertyResource pr;
	private static final String DEVICE_AutoPendAutoDisc;
	
	/**
	 * Passed to SpikeResponseParser when a request's certificate header is read in
	 * getRoutingInfoFromMsg.
	 */
	private ProtocolSession spikeClientProcessor = null;

	/**
	 * Decoded messages, trace names and property keys addressed by position throughout the class,
	 * so reordering the encoded array changes every lookup.
	 */
	private static final String[] strings;

	static {
		// The string table is stored XOR-encoded
		HEX = decode("");
		DEVICE_AutoPendAutoDisc = decode("");
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "" };
		// Each entry is decoded once at class load, and the decoded array replaces the encoded
		// one.
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		strings = decoded;
		className = strings[17];
		do_oem_audit_msg_once = false;
		vpr = new PropertyResource(strings[55]);
		pr = new PropertyResource(strings[56]);
	}

	/**
	 * XORs each character with a key chosen by its position modulo 5, so the keys repeat every
	 * five characters; for example, index 6 gives 6 % 5 = 1 and uses key 80. Since XOR undoes
	 * itself, applying it twice returns the input. The result is interned.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 5;
				break;
			case 1:
				key = 80;
				break;
			case 2:
				key = 113;
				break;
			case 3:
				key = 58;
				break;
			default:
				key = 70;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Builds the ProtocolSession before EkmCrypto, so the EkmSpikeService receives the crypto
	 * field as it stands at that point. A KLMException from the service is printed and rethrown,
	 * which aborts construction, while an EkmCrypto failure is only traced.
	 */
	public SpikeLogic(Transport t, EkmManager params) throws Exception {
		
		audit = Audit.getInstance();
		debug.entry(strings[8], className,
				strings[17]);
		trans = t;
		this.params = params;
		try {
		EkmSpikeService service = new EkmSpikeService(crypto, params);
		spikeClientProcessor = new ProtocolSession(service);	
     	} catch (KLMException e)  {		
		 e.printStackTrace();
		 throw e;
     	}
		debug.trace(strings[8], className,
				strings[16], strings[19]
						+ trans.getInetAddress());
		debug.trace(strings[8], className,
				strings[16], strings[18]
						+ trans.getPort());
		try {
			crypto = new EkmCrypto(params);
		} catch (Exception e) {
			debug.trace(strings[8], className,
					strings[17], e);
			crypto = null;
		}
		debug.exit(strings[8], className,
				strings[17]);
	}

	@Override
	public void run() {
		debug.entry(strings[8], className,
				strings[21] + SpikeLogic.this.getName());
		final SpikeLogic thisSpikeLogic = this;
		Subject SERVER_Subject = null;
		try {
			 SERVER_Subject = ContextManagerFactory.getInstance().getServerSubject();
		         ContextManagerFactory.getInstance().runAsSpecified(SERVER_Subject, new LogicAction(thisSpikeLogic));
		} catch (Exception e) {
			debug.trace(strings[8], className,
					strings[20], e);
		}
		debug.exit(strings[8], className,
				strings[21] + SpikeLogic.this.getName());
	}

	/**
	 * Shuts down every catalog before clearing run, so no catalog keeps working after the receive
	 * loop stops.
	 */
	public void dispose() {
		debug.entry(strings[8], className,
				strings[53]);
		MessageCatalog mc;
		Enumeration e = table.elements();
		while (e.hasMoreElements()) {
			mc = (MessageCatalog) e.nextElement();
			mc.shutdown();
		}
		run = false;
		debug.exit(strings[8], className,
				strings[53]);
	}

    /**
     * Handles the first request inline and then serves later requests from the same connection in
     * a loop. Errors from the transport, the device table or the audit calls end in the catch
     * blocks below, each of which shuts down every catalog and closes the transport.
     */
    void LogicProcessMsg() {
 		debug.entry(strings[8], className,
			strings[23]);
 		byte[] msg = null;
		TransportMessage transMsg = null;
		SpikeMessage3 m = null;
		byte[] nonce = null;
		byte[] dki = null;
		String hashDki = null;
		String hashNonce = null;
		String tableHash = null;
		MessageCatalog mc;
		LinkedList list;
		try {

			if (audit.isOn(strings[7],
					strings[41]))
				audit.record(new Runtime_Event(this,
					strings[44],
					new String(strings[46]),
					true));

			// Blocks until the first request arrives on the connection.
			transMsg = trans.receive();
			msg = transMsg.getMessageBody();

			if (debug.isOn(strings[8])) {
				debug.trace(strings[8], className,
						strings[23], msg);
			}
			m = new SpikeMessage3(msg);
			debug.trace(strings[8], className,
					strings[23],
					strings[49]);
			// Without crypto, the request is answered with a status reply and the method returns
			// before any device lookup.
			if (crypto == null) {
				if (audit.isOn(strings[7],
						strings[4]))
					audit.record(new Runtime_Event(this,
							strings[3], pr
									.getString(strings[36]),
							false));

				statusMessage(msg, (byte) 5,
						(byte) 0xee, (byte) 15);

				return;

			}

			debug.trace(strings[8], className,
					strings[23],
					strings[38]);
			// The payload's IV serves as the dki; the nonce and dki strings are joined into
			// tableHash, so each distinct pair gets its own MessageCatalog.
			KeyBlock2 kb = m.getPayload();
			dki = kb.getIv();
			nonce = kb.getNonce();
			hashNonce = new String(nonce, strings[39]);
			hashDki = new String(dki, strings[39]);
			tableHash = hashNonce + hashDki;
			KLMDevice device=null;
			String deviceType=null;
			String driveSN = null;
			// Falls back to the platform default charset if decoding with the named charset
			// throws.
			try {
				driveSN = new String(dki, strings[13]);
			} catch (Exception e) {
				driveSN = new String(dki);
			}

			// A flag2 value that cryptoLogic does not enable is audited together with that value
			// and answered with result code 2, and the request is not queued.
			if (!EkmManager.cryptoLogic.isEnabled(kb.getFlag2(), null)) {
				if (audit.isOn(strings[7],
						strings[4])) {
					Runtime_Event ae = new Runtime_Event(this,
							strings[3], new String(
									strings[46]),
							false);
					ae.setAuditMsg(pr.getFormattedString(strings[43],
							new Object[] { kb.getFlag2() }));
					audit.record(ae);
				}
				statusMessage(msg, (byte) 5,
						(byte) 0xee, (byte) 2);
				return;
			}

			// Make sure the device has been registered before accepting key requests for it
			device = (KLMDevice) DriveDeviceUtil.getDeviceEntry(dki,null);
			// An unknown or pending device is identified from the certificate header in the
			// request, with an UNKNOWN type treated as LTO. In this first pass, codes 1, 2 and 4
			// close the connection, code 0 reloads the new entry, and any other code keeps the
			// device as first looked up.
			if(device==null||device.isPending()) {
				SpikeMessage4 spikeMsg4 = getRoutingInfoFromMsg(msg,driveSN,byteArrayToHexString(nonce));
				deviceType = spikeMsg4.getDeviceTypeName();
				int deviceSubType = spikeMsg4.getDeviceTypeOrdinal();
				if(deviceType.equals(KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName())){
					deviceType = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
					deviceSubType = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
				}
			    int messageReturnCode = validateDevice(msg,deviceSubType,deviceType,driveSN,nonce);
			    if(messageReturnCode==0) {
					debug.trace(strings[8], className,
							strings[23],
							strings[29]);
					//Now get the new KLMDevice entry
					device = (KLMDevice)DriveDeviceUtil.getDeviceEntry(dki, null);
			    }else if(messageReturnCode==1 || 
			    		 messageReturnCode==2 || 
			    		 messageReturnCode==4) {
			    	try {
						trans.close();
			    		debug.exit(strings[8], className,
								strings[48]);	
						return;
					} catch (IOException e) {		
						debug.trace(strings[8], className,
								strings[23],
								strings[51] + e.getMessage());			
						return;
					}
			    }			    
			}
			
			// If the device is still unregistered and the dki is all zeros, the request is
			// audited, answered with result 1 and the connection closed; control then skips the
			// loop and reaches the final exit trace.
			if (device == null && EkmDriveRegistrar.isAllZeros(dki)) {
				debug.trace(strings[8], className,
						strings[23],
						strings[26]);
				TKLMUtil.writeAuditRuntimeFailEvent(SpikeLogic.this,
				        pr.getString(strings[25]) + " " + pr.getFormattedString(strings[24],new Object[]{ driveSN, byteArrayToHexString(nonce)}),null);
				statusMessage(msg,(byte) 5,(byte)0xef, (byte) 1); //sends back message to the device
				try {						
			    	trans.close();
				} catch (IOException e) {
					debug.trace(strings[8], className,
							strings[23],
							strings[51] + e.getMessage());
				}
			} else {
				// Records the latest nonce both on the device object and in the device table
				// column named by strings[40].
				if (device != null && nonce != null){	
					//if device is KLMDevice (device added using the TKLM server),
					//then update nonce value.
					device.setWwn(new String(nonce));
					// Store the nonce value in the wwn column
					DriveDeviceUtil.setObject(dki,strings[40],nonce); 
				}						
				
				// A catalog is created, registered and started only the first time its key is
				// seen, and later requests with the same key reuse it. The request is appended
				// under the queue's own monitor, so any code reading that queue must lock the same
				// list.
				mc = (MessageCatalog) table.get(tableHash);
				if (mc == null) {
					mc = new MessageCatalog(trans, params, this);
					table.put(tableHash, mc);
					mc.start();
				}
				list = mc.getQueue();
				synchronized (list) {
					list.addLast(msg);
				}
				if (audit.isOn(strings[7],
						strings[41]))
					audit.record(new Runtime_Event(this,
						strings[3],
							new String(strings[46]),
							true));

				// Keep serving requests arriving on the same connection
				while (run) {
					// A failed receive ends the connection: all catalogs are shut down, the
					// transport is closed, and the method returns.
					try {
						msg = trans.receive().getMessageBody();
					} catch (KLMException ke) {
						Enumeration e = table.elements();
						while (e.hasMoreElements()) {
							mc = (MessageCatalog) e.nextElement();
							mc.shutdown();
						}
						try {
							trans.close();
						} catch (IOException ex) {
							debug.exit(strings[8], className,
									strings[23],
								strings[51] + ex.getMessage());
						}
						debug.exit(strings[8], className,
								strings[23], strings[42] + ke.getMessage());
						return;
					}
					// Each follow-up request is parsed again and can carry a different nonce or
					// dki, so it may go to a different catalog.
					kb = new SpikeMessage3(msg).getPayload();
					dki = kb.getIv();
					nonce = kb.getNonce();
					hashNonce = new String(nonce, strings[39]);
					hashDki = new String(dki, strings[39]);
					tableHash = hashNonce + hashDki;
					try {
						driveSN = new String(dki, strings[13]);
					} catch (Exception e) {
						driveSN = new String(dki);
					}

					// Without allow-all, the OEM string is audited with one message; with
					// allow-all and customisation, the allowed names are appended. The flag is set
					// even when neither record is written, and audit errors here are ignored.
					if (!do_oem_audit_msg_once) {
						if (!EkmManager.cryptoLogic.isAllowAll()) {
							try {
								if (audit.isOn(strings[7],
										strings[41]))
									audit.record(new Runtime_Event(this,
											strings[3],
											vpr.getOemString(strings[45]) + pr.getString(strings[47]),
											true));
							} catch (KLMException ke) {
							}
						} else if (EkmManager.cryptoLogic.isCustomized()) {
							try {
								if (audit.isOn(strings[7],
										strings[41]))
									audit.record(new Runtime_Event(this,
											strings[3],
											new String(vpr.getOemString(strings[45]) + pr.getString(strings[50])
													+ EkmManager.cryptoLogic.getAllowedNames()),
											true));
							} catch (KLMException ke) {
							}
						}
						do_oem_audit_msg_once = true;
					}

					// Unlike the all-zero case below, a disabled flag ends the whole loop after
					// the status reply.
					if (!EkmManager.cryptoLogic.isEnabled(kb.getFlag2(), null)) {
						if (audit.isOn(strings[7],
								strings[4])) {
							Runtime_Event ae = new Runtime_Event(this,
									strings[3], new String(
											strings[46]),
									false);
							ae.setAuditMsg(pr.getFormattedString(strings[43],
									new Object[] { kb.getFlag2() }));
							audit.record(ae);
						}
						statusMessage(msg, (byte) 5,
								(byte) 0xee, (byte) 2);
						return;
					}

					device = (KLMDevice) DriveDeviceUtil.getDeviceEntry(dki,null);
					// Stricter than the first pass: any nonzero code except 3 closes the
					// connection and returns, and code 3 continues with the device as looked up.
					if(device==null||device.isPending()) {
						SpikeMessage4 spikeMsg4 = getRoutingInfoFromMsg(msg,driveSN,byteArrayToHexString(nonce));
						deviceType = spikeMsg4.getDeviceTypeName();
						int deviceSubType = spikeMsg4.getDeviceTypeOrdinal();
						if(deviceType.equals(KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName())){
							deviceType = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
							deviceSubType = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
						}
					    int messageReturnCode = validateDevice(msg,deviceSubType,deviceType,driveSN,nonce);
					    if(messageReturnCode==0) {
							debug.trace(strings[8], className,
									strings[23],
									strings[29]);
							device = (KLMDevice)DriveDeviceUtil.getDeviceEntry(dki, null);
					    } else {
					    	if(messageReturnCode==1 || 
					    		 messageReturnCode==2 || 
					    		 messageReturnCode==4) {
						    	try {
									trans.close();
						    		debug.exit(strings[8], className,
											strings[48]);	
									return;
								} catch (IOException e) {		
									debug.trace(strings[8], className,
											strings[23],
											strings[51] + e.getMessage());			
									return;
								}
					    	}
					    	if(messageReturnCode!=3) {
								debug.trace(strings[8], className,
										strings[23],
										strings[26]);
						    	try {
									trans.close();
						    		debug.exit(strings[8], className,
											strings[48]);	
									return;
								} catch (IOException e) {		
									debug.trace(strings[8], className,
											strings[23],
											strings[51] + e.getMessage());			
									return;
								}
					    	}
					    }
					}

					// Inside the loop an unregistered all-zero dki is answered with result 1 and
					// skipped, and the connection stays open for the next request.
					if (device == null && EkmDriveRegistrar.isAllZeros(dki)) {
						debug.trace(strings[8], className,
								strings[23],
								strings[26]);
						TKLMUtil.writeAuditRuntimeFailEvent(SpikeLogic.this,
						        pr.getString(strings[25]) + " " + pr.getFormattedString(strings[24],new Object[]{ driveSN, byteArrayToHexString(nonce)}),null);
						statusMessage(msg,(byte) 5,(byte)0xef, (byte) 1); //sends back message to the device
						continue;
					}
					if (device != null && nonce != null){	
						device.setWwn(new String(nonce));
						DriveDeviceUtil.setObject(dki,strings[40],nonce); 
					}

					mc = (MessageCatalog) table.get(tableHash);
					if (mc == null) {
						mc = new MessageCatalog(trans, params, this);
						table.put(tableHash, mc);
						mc.start();
					}
					list = mc.getQueue();
					synchronized (list) {
						list.addLast(msg);
					}
					if (audit.isOn(strings[7],
							strings[41]))
						audit.record(new Runtime_Event(this,
							strings[3],
								new String(strings[46]),
								true));
				}
			}
 		} catch (BadConnectionException bce) {
			// For a database connection failure, all catalogs are shut down, the data source name
			// is audited, the transport is closed, and a status reply with result 51 is attempted.
			Enumeration e = table.elements();
			while (e.hasMoreElements()) {
				mc = (MessageCatalog) e.nextElement();
				mc.shutdown();
			}
			TKLMUtil.writeAuditRuntimeFailEvent(SpikeLogic.this,
			        pr.getFormattedString(strings[52], new Object[]{bce.getDataSourceName()}),null);
			try {
				trans.close();
			} catch (IOException ex) {
				debug.exit(strings[8], className,
						strings[23],
					strings[51] + ex.getMessage());
			}
			statusMessage(msg, (byte) 5,(byte) 0xef,(byte) 51);
			debug.exit(strings[8], className,
					strings[23], strings[42] + bce.getMessage());
			return;
		} catch (KLMException ke) {
			// For any other KLMException, all catalogs are shut down, the failure is audited and
			// the transport is closed; no status reply is sent.
			Enumeration e = table.elements();
			while (e.hasMoreElements()) {
				mc = (MessageCatalog) e.nextElement();
				mc.shutdown();
			}
			TKLMUtil.writeAuditRuntimeFailEvent(SpikeLogic.this,
			        pr.getString(strings[35]),null);
			try {
				trans.close();
			} catch (IOException ex) {
				debug.exit(strings[8], className,
						strings[23],
					strings[51] + ex.getMessage());
			}
			debug.exit(strings[8], className,
					strings[23], strings[42] + ke.getMessage());
			return;
		}  catch (IOException ioe) {
			// For an I/O failure, the catalogs are shut down and the failure is audited, with
			// audit errors ignored, before the transport is closed.
			Enumeration e = table.elements();
			while (e.hasMoreElements()) {
				mc = (MessageCatalog) e.nextElement();
				mc.shutdown();
			}
			try {
				if (audit.isOn(strings[7],
						strings[4]))
					audit.record(new Runtime_Event(this,
							strings[3],
							pr.getString(strings[35]),
							false));
			} catch (KLMException ke) {
			}
			try {
				trans.close();
			} catch (IOException ex) {
				debug.trace(strings[8], className,
						strings[23],
					strings[51] + ex.getMessage());
			}
			debug.exit(strings[8], className,
					strings[23], strings[37] + ioe.getMessage());
			return;
		}
		// Reached after the first request's all-zero dki closes the connection, or when dispose
		// clears run and the loop ends.
		debug.exit(strings[8], className,
				strings[48]);
  	}

	/**
	 * Builds a reply to the request msg that carries the given last-message, error and result
	 * codes. It re-parses the request to reuse its payload and to locate the empty SpikeMessage4
	 * and SpikeResponse2 that follow it. If parsing fails, the error is traced and no reply is
	 * sent.
	 */
	void statusMessage(byte[] msg, byte lastMsg, byte errCode, byte resCode) {
		debug.entry(strings[8], className,
				strings[33]);
		SpikeMessage3 recvM;

		SpikeResponse2 emptyMsg = null;
		SpikeMessage spikeMessage = null;
		SpikeMessage4 emptyMsg4 = null;
		KeyBlock2 payload = null;
		int dataOffset = 0;
		try {
			recvM = new SpikeMessage3(msg);
			payload = recvM.getPayload();
			// The search for trailing blocks starts right after the request, at the offset given
			// by its length.
			dataOffset = recvM.getLength();
			// Locate the empty message 4 and response that follow the request
			if ((((byte) 0x20 == msg[dataOffset])&(((byte)0x20) == msg[dataOffset + 1]))) {
				dataOffset += 5 + 33;
				emptyMsg4 = new SpikeMessage4(msg, dataOffset);
				dataOffset += emptyMsg4.getLength();
				emptyMsg = new SpikeResponse2(msg, dataOffset);
			} else if (!(((byte) 0x21 == msg[dataOffset])&(((byte)0x00) == msg[dataOffset + 1]))
					&& (((byte) 0x21 == msg[dataOffset])&(0xfe == msg[dataOffset + 1]))) {
				dataOffset += 10;
				emptyMsg4 = new SpikeMessage4(msg, dataOffset);
				dataOffset += emptyMsg4.getLength();
				emptyMsg = new SpikeResponse2(msg, dataOffset);
			}
		} catch (Exception e) {
			debug.trace(strings[8], className,
					strings[33],
				strings[32] + e.getMessage());
			debug.exit(strings[8], className,
					strings[33],
				strings[34]);
			return;

		}
		try {
			// The reply uses the fixed type byte -2 and the crypto field; a KLMException while
			// building or sending it is traced, and no reply goes out.
			spikeMessage = new SpikeMessage(payload, emptyMsg4, emptyMsg,
					(byte) -2, lastMsg, errCode, resCode, crypto);
			sendMsg(spikeMessage.getData());
		} catch (KLMException se) {
			debug.trace(strings[8], className,
					strings[33],
				strings[32] + se.getMessage());
			debug.exit(strings[8], className,
					strings[33],
				strings[34]);
			return;
		}
				
		debug.exit(strings[8], className,
				strings[33]);
	}

	/**
	 * Wraps msg in a TransportMessage with header values 1, 1 and 0. Sending while holding the
	 * transport's monitor serialises with any other code that locks the same transport, and a send
	 * failure is only traced.
	 */
	void sendMsg(byte[] msg) {

		debug.entry(strings[8], className,
				strings[22]);

		MessageHeader h = null;
		TransportMessage newMsg = null;
		h = new MessageHeader((byte) 1,(short) 1, 
					(short) 0);
		newMsg = new TransportMessage(h, msg);
		synchronized (trans) {
			try {
				trans.send(newMsg);
			} catch (IOException e) {
		debug.exit(strings[8], className,
						strings[22], e.getMessage());
				return;
			}
		}
		debug.exit(strings[8], className,
				strings[22]);
	}

	/**
	 * Parses msg with SpikeResponseParser and returns the header of its certificate, whose device
	 * type the callers use for registration.
	 */
	public SpikeMessage4 getRoutingInfoFromMsg(byte[] msg, String driveSN,	String certNonce) throws KLMException {
		final String FUNC = strings[6];
		debug.entry(strings[8], className,
			FUNC,new Object[]{driveSN,certNonce});

		SpikeResponseParser spikeResponse = null;
		try{
			spikeResponse = new SpikeResponseParser(msg, crypto, spikeClientProcessor);
		} catch (KLMException e) {
			debug.trace(strings[8], className,
				FUNC, e);
			// Maps the exception's minor code to a reply code: minor 1 gives 45, 2 gives 41, 20
			// gives 46 and 3 gives 3, with 35 for anything else. The failure is then audited and
			// traced with the catalog text for that code, and a status reply is sent.
			byte errCode = 35;
			if(e.getMinor() == 1) {
				errCode = 45;
			} else if(e.getMinor() == 2) {
				errCode = 41;
			} else if(e.getMinor() == 20){
				errCode = 46;
			} else if(e.getMinor() == 3){
				errCode = 3;
			}
			if (audit.isOn(strings[7],
					strings[4])) {
				Runtime_Event ae = new Runtime_Event(this,
						strings[3],
						strings[5] + driveSN + strings[2] + certNonce,
				false);
				ae.setAuditMsg(strings[1] + MessageCatalog.getMessage(errCode));
				audit.record(ae);
			}
			debug.trace(strings[8], className,
				FUNC, strings[11]
					+ MessageCatalog.getMessage(errCode));
			statusMessage(msg, (byte) 5,
			(byte) 0xee, errCode);
		}
		debug.trace(strings[8], className,
		 FUNC, strings[10]
					+ spikeResponse.getCertificate().getHeader().getDeviceCode()
					+ strings[9]
					+ spikeResponse.getCertificate().getHeader()
							.getDeviceSubCode());
			
		debug.exit(strings[8], className,
				FUNC);
		return spikeResponse.getCertificate().getHeader();
	}

    /**
     * A device type equal to strings[27] is rejected with status 3 and returns 4, which both
     * callers treat as a reason to close the connection. Other types are registered through
     * EkmDriveRegistrar, and its return code is passed back unchanged.
     */
    public int validateDevice(byte[] msg, int deviceSubType, String deviceType, String driveSN, byte[] nonce) throws KLMException {
    	final String FUNC = strings[31];
    	debug.trace(strings[8], className, 
    			FUNC, strings[30] + deviceSubType + strings[28] + deviceType);
		if (deviceType.equalsIgnoreCase(strings[27])) {
			if (audit.isOn(strings[7],
					strings[4])) {
				Runtime_Event ae = new Runtime_Event(this,
						strings[3],
						strings[5] + driveSN + strings[2] + TKLMUtil.byteArrayToHexString(nonce),
				false);
				ae.setAuditMsg(strings[1] + 
						MessageCatalog.getMessage((byte) 3));
				audit.record(ae);
			}
			debug.trace(strings[8], className,
				FUNC, strings[11]
					+ MessageCatalog.getMessage((byte) 3));
			statusMessage(msg, (byte) 5,
				(byte) 0xee, (byte) 3);
			return 4;
		}
	    // On the registrar's code, 0 is only traced and 3 gets no reply. Code 1 gets a result-1
	    // reply, and every other value is also audited before the same reply.
	    int statusMessage = EkmDriveRegistrar.getInstance().registerDevice(deviceType, driveSN, nonce, null, null, null);

        if (statusMessage == 0) {			
    		debug.trace(strings[8], className,
    				strings[23],
    				strings[29]);
        } else if(statusMessage==1){
            statusMessage(msg,(byte) 5,
            (byte)0xef, (byte) 1);
        } else if(statusMessage!=3){
    		debug.trace(strings[8], className,
    				strings[23],
    				strings[26]);
    		if (audit.isOn(strings[7],
    				strings[4])) {
    			TKLMUtil.writeAuditRuntimeFailEvent(SpikeLogic.this,
    			        pr.getString(strings[25]) + " "
    			                + pr.getFormattedString(
    			                        strings[24], new Object[] {
    			                                driveSN,
    			                                byteArrayToHexString(nonce) }),
    			        null);
    		}
    		statusMessage(msg,(byte) 5,
    				(byte)0xef, (byte) 1); //sends back message to the device
        }
	    return statusMessage;
    }

    
	/**
	 * Emits two HEX characters per byte, high nibble first. Masking with 0xFF keeps negative bytes
	 * in 0..255, so byte -1 becomes 255 and is written with HEX index 15 twice. A null input gives
	 * null and an empty array gives an empty string.
	 */
	public static String byteArrayToHexString(byte[] in) {
		if (in == null)
			return null;

		String pseudo = HEX;

		StringBuffer out = new StringBuffer();

		for (int i = 0; i < in.length; i++) {
			int ch = in[i] & 0xFF;
			out.append(pseudo.charAt(ch / 0x10));	// high nibble
			out.append(pseudo.charAt(ch % 0x10));	// low nibble
		}
		return out.toString();
	}

	/**
	 * Writes value big-endian into the low end of a size-byte array, leaving leading zeros. For
	 * example, 0x1234 with size 4 gives the hex text "1234" and offset 2, so the result is {0, 0,
	 * 0x12, 0x34}. A negative value yields eight hex digits and so needs size 4 or more; too few
	 * bytes throws a KLMException.
	 */
	public static byte[] IntToByteArray(int value, int size) throws KLMException {
    	byte[] array = new byte[size];
    	String strValue = Integer.toHexString(value);
    	if (strValue.length() % 2 == 1) {
    		strValue = "0" + strValue;
    	}
    	if (strValue.length()/2 > size) {
    		throw new KLMException(2, 99, 
    				MessageCatalog.getInstance().getString(strings[0]));
    	}
    	int offset = size - strValue.length()/2;
    	for (int i = 0; i < strValue.length(); i++,i++) {
    		array[offset + i/2] = (byte) ((Character.digit( strValue.charAt(i), BASE) << 4) | Character.digit(strValue.charAt(i +1), BASE));
    	}
     	return array;
	}

	/**
	 * Reads character pairs by their positions in HEX, high nibble first, so characters at indexes
	 * 4 and 5 fill b[2]. A null input gives an empty array, and an odd length throws
	 * IllegalArgumentException.
	 */
	public static byte[] hexStringToByteArray(String s) {
	    byte[] b = null;
	    if (s!=null) {
	    	if (s.length() % 2 != 0)
	    		throw new IllegalArgumentException();
	    	b = new byte[s.length() / 2];
			for (int i = 0,j=0; i < s.length(); i+=2,j++) {
			    int a = HEX.indexOf(s.charAt(i)) << 4;
			    int c = HEX.indexOf(s.charAt(i+1));
			    int d = (a | c) ;
			    Integer itg=new Integer(d);
		        b[j] =  itg.byteValue();
            }
	    } else {
	    	b = new byte[0];
	    }
	    return b;
	}
	
	/**
	 * Turns a drive serial into a 12-byte dki. A serial shorter than 12 characters is left-padded
	 * with spaces, so "ABC" becomes nine spaces and "ABC". A serial of exactly 12 characters is
	 * encoded as is. A 21-character serial gives 3 encoded bytes plus 9 bytes from its 18 hex
	 * digits. Null and any other length throw a KLMException.
	 */
	public static byte[] convertAliasToDki(String driveSN) throws KLMException {
		byte[] result = new byte[0];
		byte[] initials = null;
		byte[] remain = null;
		if (driveSN == null) {
			throw new KLMException(strings[12]);
		} else if (driveSN.length() < 12) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < 12 - driveSN.length(); i++) {
				buffer.append(' ');
			}
			buffer.append(driveSN);
			try {
				initials = buffer.toString().getBytes(strings[13]);
			} catch (Exception e) {
				initials = buffer.toString().getBytes();
			}
			result = initials;
		} else if (driveSN.length() == 12) {
			try {
				initials = driveSN.getBytes(strings[13]);
			} catch (Exception e) {
				initials = driveSN.getBytes();
			}
			result = initials;
		} else if (driveSN.length() == 21) {
			String initialsString = driveSN.substring(0, 3);
			try {
				initials = initialsString.getBytes(strings[13]);
			} catch (Exception e) {
				initials = initialsString.getBytes();
			}
			remain = SpikeLogic.hexStringToByteArray(driveSN.substring(3, driveSN.length()));
			result = new byte[3 + remain.length];
			for (int i = 0; i < 3; i++) {
				result[i] = initials[i];
			}
			for (int i = 0; i < remain.length; i++) {
				result[i + 3] = remain[i];
			}
		} else {
			throw new KLMException(strings[15] + driveSN.length() + strings[14] +  driveSN);
		}

		return result;
	}

   /**
    * Reverses convertAliasToDki for 12-byte input and throws for any other length. If every
    * character lies between space and tilde, the serial is trimmed, which removes the left
    * padding. Otherwise the result is the first 3 characters plus the hex of the remaining 9
    * bytes, giving the 21-character form.
    */
   public static String convertDkiToAlias(byte[] driveSN) throws KLMException {
        String result = null;
        String serial = null;
        String initialsString = null;
        byte[] remain = null;
        if (driveSN.length != 12) {
            throw new KLMException(strings[54] + driveSN.length);
        }
        boolean is_alias = true;
        serial = new String(driveSN);
        for(int i=0; i<serial.length() && is_alias; i++) {
            char c = serial.charAt(i);
            if (c < ' ' || c > '~') {
                // serial number contains non-printable or non-ASCII characters
                is_alias = false;
            }
        }
        if (is_alias) {
            result = serial.trim();
        } else {
           initialsString = serial.substring(0,
                   3);
           remain = new byte[driveSN.length
                   - 3];
           for (int i = 0; i < remain.length; i++) {
               remain[i] = driveSN[i
                       + 3];
           }
           serial = SpikeLogic.byteArrayToHexString(remain);
           result = initialsString + serial;
       }

       return result;
	}
}
