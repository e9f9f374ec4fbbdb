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
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTable;
import com.ibm.tklm.keyserver.ekm.km.DeviceStatusChecker;
import com.ibm.tklm.keyserver.ekm.logic.CryptoPolicy;
import com.ibm.tklm.keyserver.ekm.logic.CryptoUtil;
import com.ibm.tklm.keyserver.ekm.protocol.KeyExchangeHandler;
import com.ibm.tklm.keyserver.ekm.transport.MessageHeader;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.keyserver.ekm.transport.TransportMessage;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.security.auth.Subject;

/**
 *          The SpikeLogic class receives messages over a transport connection
 *          and hands them to one session per device.
 */
public class SpikeLogic extends Thread {

	Audit audit = null;

	Transport trans;

	EkmKeyServer params;

	Hashtable table = new Hashtable(10);

	boolean run = true;

	CryptoUtil crypto = null;

	private KMSDebug debug = KMSDebug.getInstance();

	private static String className;
	private static final String HEX;
	private final static int HIGHORDERMASK = 0x000000F0; 
	private final static int LOWORDERMASK  = 0x0000000F; 
	private final static int BASE = 0x10;
	private static boolean do_oem_audit_msg_once;
	private static PropertyResource vendorProperties;
    private static PropertyResource messageProperties;

	private static final String DEVICE_AutoPendAutoDisc;
	
	private KeyExchangeHandler spikeClientProcessor = null;
	private static final String[] stringTable;
	static {
		// encoded literals in decoding order: HEX, DEVICE_AutoPendAutoDisc, then the 57 table entries
		String[] encoded = {
			"", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] data = encoded[index].toCharArray();
			for (int i = 0; i < data.length; i++) {
				int code;
				switch (i % 5) {
					case 0: code = 69; break;
					case 1: code = 29; break;
					case 2: code = 70; break;
					case 3: code = 117; break;
					default: code = 60;
				}
				data[i] = (char) (data[i] ^ code);
			}
			decoded[index] = new String(data).intern();
		}
		HEX = decoded[0];
		DEVICE_AutoPendAutoDisc = decoded[1];
		String[] buf = new String[57];
		System.arraycopy(decoded, 2, buf, 0, 57);
		stringTable = buf;
		className = stringTable[13];
		do_oem_audit_msg_once = false;
		vendorProperties = new PropertyResource(stringTable[55]);
		messageProperties = new PropertyResource(stringTable[56]);
	}



	/**
	 *          Creates the message processing logic for one transport connection.
     * @param trans  Transport object for message exchange
     * @param params server configuration
     * @throws Exception when the key exchange handler cannot be created
	 */
	public SpikeLogic(Transport trans, EkmKeyServer params) throws Exception {
		audit = Audit.getInstance();
		debug.entry(stringTable[10], className, stringTable[13]);
		this.trans = trans;
		this.params = params;
	    try {
	    		 SpikeProvider spikeP = new SpikeProvider(this.crypto, params);
	             spikeClientProcessor = new KeyExchangeHandler(spikeP);
	    } catch (KLMException e){
	    		e.printStackTrace();
	    		throw e;
	    }
		debug.trace(stringTable[10], className, stringTable[12], stringTable[11]+this.trans.getInetAddress());
		debug.trace(stringTable[10], className, stringTable[12], stringTable[14]+this.trans.getPort());
		// setup the crypto util object
		try {
			crypto = new CryptoUtil(params);
		}
		catch (Exception e) {
			debug.trace(stringTable[10], className, stringTable[13], e);
			crypto = null;
		}
		debug.exit(stringTable[10], className, stringTable[13]);
	}


	/**
	 *          The run method runs the message processing as the server subject.
	 */
	@Override
	public void run() {
		debug.entry(stringTable[10], className, stringTable[50] + this.getName());
		Subject serverSubject;
		try {
			serverSubject = ContextManagerFactory.getInstance().getServerSubject();
			ContextManagerFactory.getInstance().runAsSpecified(serverSubject,
					new ServerSubjectAction(this));
		} catch (Exception ex) {
			debug.trace(stringTable[10], className, stringTable[49], ex);
		}
		debug.exit(stringTable[10], className, stringTable[50]
				+ this.getName());
	}

	/**
	 *          The dispose method disposes all sessions and stops the
	 *          message loop.
	 */
	public void dispose() {
		debug.entry(stringTable[10], className, stringTable[51]);
		Enumeration e = table.elements();
		while (e.hasMoreElements()) {
			SpikeSession ss = (SpikeSession) e.nextElement();
			ss.dispose();
		}
		run = false;
		debug.exit(stringTable[10], className, stringTable[51]);
	}

	/**
	 *          The LogicProcessMsg method receives the messages of the
	 *          connection and queues them to the device sessions.
	 */
	void LogicProcessMsg() {
		debug.entry(stringTable[10], className, stringTable[27]);
		byte[] msg = null;
		try {
			if (audit.isOn(stringTable[4], stringTable[32])) {
				Runtime_Event evt = new Runtime_Event(this, stringTable[35], new String(stringTable[38]), true);
				audit.record(evt);
			}
			// block waiting for first request
			TransportMessage tmsg = trans.receive();

			msg = tmsg.getMessageBody();
			if (debug.isOn(stringTable[10])) {
                debug.trace(stringTable[10], className, stringTable[27], msg);
            }
			// Parse the message into a MessageEnvelope object
			MessageEnvelope me = new MessageEnvelope(msg);

            debug.trace(stringTable[10], className, stringTable[27], stringTable[41]);
			// do we have the crypto services loaded and ready
			if (crypto == null) {
				// no we don't
				// we are just going to find the header and respond with an
				// unsuccessful
				// status message
				if (audit.isOn(stringTable[4], stringTable[1])) {
					Runtime_Event evt = new Runtime_Event(this, stringTable[0],
							messageProperties.getString(stringTable[25]), false);
					audit.record(evt);
				}
				statusMessage(msg, (byte) 5, (byte) -18, (byte) 0x0f);
				return;
			}
            debug.trace(stringTable[10], className, stringTable[27], stringTable[26]);
			// make this record available as a KeyBlobRecord
			KeyBlobRecord rec = me.getBody();
			byte[] wwn = rec.getNonce();
			byte[] dki = rec.getPayload();
			String hashKey = new String(wwn, stringTable[29]) + new String(dki, stringTable[29]);
			
			String dkiAlias = null;
			try {
				dkiAlias = new String((byte[]) dki, stringTable[31]);
			} catch (Exception e) {
				dkiAlias = new String((byte[]) dki);
			}

			//
			// validate that mode is supported by configuration
			//
			if (!EkmKeyServer.ConfigChecks.isSupported(rec.getMode(),null)) 
			{
				if (audit.isOn(stringTable[4], stringTable[1])) 
				{					
					Runtime_Event evt = new Runtime_Event(this, stringTable[0], new String(stringTable[38]), false);
					evt.setAuditMsg(messageProperties.getFormattedString(stringTable[34], new Object[] {rec.getMode()}));
					audit.record(evt);
				}

				statusMessage(msg, (byte) 5,
						(byte) -18, (byte) 0x02);
				return;
			}
			
			KLMDevice devObj = (KLMDevice)DriveTable.getDeviceEntry(dki, null);
			
			//
			// Check whether a device is enrolled, if not check for devicePending entry
			//
			if ((devObj == null) || (devObj != null && devObj.isPending())) {
				DeviceMessage deviceObj = getRoutingInfoFromMsg(msg, dkiAlias, this.byteArrayToHexString(wwn));
                String deviceTypeName = deviceObj.getDeviceTypeName();
                int deviceType = deviceObj.getDeviceType();
                // an unknown device type is taken as LTO
                if(deviceTypeName.equals(KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName())) {
                    deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
                    deviceType = KLMDeviceType.DefaultDeviceType.LTO.ordinal();

                }
                
                int validateFlag = validateDevice(msg, deviceType, deviceTypeName, dkiAlias, wwn);
                if (validateFlag == 0) {
                	debug.trace(stringTable[10], className, stringTable[27], stringTable[37]);
                	devObj = (KLMDevice)DriveTable.getDeviceEntry(dki, null);
                } else if (validateFlag == 1 || validateFlag == 2 || validateFlag == 4) {
                	try {
                		trans.close();
	            		debug.exit(stringTable[10], className, stringTable[40]);
	            		return;
	            	} catch (IOException x1) {
	            		debug.trace(stringTable[10], className, stringTable[27], stringTable[20]
	                            + x1.getMessage());
	            		return;
	            	}	
                }
			}
			
			if (devObj == null && DeviceStatusChecker.isAllZero(dki)) {
				// we don't have a record of this device
				// reject this device
               	debug.trace(stringTable[10], className, stringTable[27], stringTable[22]);

               	TKLMUtil.writeAuditRuntimeFailEvent(this, messageProperties.getString(stringTable[24])
						+ " " + messageProperties.getFormattedString(stringTable[28], new Object[] {dkiAlias, byteArrayToHexString(wwn)}), null);
				statusMessage(msg, (byte) 5,
						(byte) -17, (byte) 0x01);
               	// close the comm socket to client.
               	try {
               	trans.close();
               	} catch (IOException x1) {
               		debug.trace(stringTable[10], className, stringTable[27], stringTable[20]
                               + x1.getMessage());
               	}
			} else {
				if (devObj != null && wwn != null) {
					// make sure the wwn is set on the device
					devObj.setWwn(new String(wwn));
					DriveTable.setObject(dki, stringTable[30], wwn);
				}
				// do we know this drive
				SpikeSession session = (SpikeSession) table.get(hashKey);
				if (session == null) {
					session = new SpikeSession(trans, params, this);
					table.put(hashKey, session);
					session.start();
				}

				LinkedList ll = session.getInputQueue();
				// put the message into the session input queue
				synchronized (ll) {
					ll.addLast(msg);
				}
				// now wait for the next message
				if (audit.isOn(stringTable[4], stringTable[32])) {
					Runtime_Event evt = new Runtime_Event(this, stringTable[0], new String(stringTable[38]), true);
					audit.record(evt);
				}

				while (run) {
					try {
						tmsg = trans.receive();
						msg = tmsg.getMessageBody();
					}
					catch (KLMException ke) {
						// the client has disconnected
						
						// dispose all the session logic objects
						Enumeration e = table.elements();
						while (e.hasMoreElements()) {
							SpikeSession ss = (SpikeSession) e.nextElement();
							ss.dispose();
						}
						// close the comm socket to client.
                    	try {
                    		trans.close();
                    	}
                    	catch(IOException x1) {
                    		debug.exit(stringTable[10], className, stringTable[27], stringTable[20] + x1.getMessage());
                    	}
							debug.exit(stringTable[10], className, stringTable[27], stringTable[33] + ke.getMessage());
						return;
					}

					// Parse the message into a MessageEnvelope object
					me = new MessageEnvelope(msg);
					// make this record available as a KeyBlobRecord
					rec = me.getBody();
					wwn = rec.getNonce();
					dki = rec.getPayload();
					hashKey = new String(wwn, stringTable[29]) + new String(dki, stringTable[29]);

					dkiAlias = null;
					try {
						dkiAlias = new String((byte[]) dki, stringTable[31]);
					} catch (Exception e) {
						dkiAlias = new String((byte[]) dki);
					}
				   
                    // oem audit msgs
                    //
                    if (!do_oem_audit_msg_once)
                    {
                        if (EkmKeyServer.ConfigChecks.isPrimaryOem()) 
                        {
                            try 
                            {
                              	if (audit.isOn(stringTable[4], stringTable[32])) { 
                            			Runtime_Event evt = null;  
                            			evt = new Runtime_Event(this, stringTable[0], vendorProperties.getOemString(stringTable[36]) + messageProperties.getString(stringTable[39]),
                                    	                true);
                            			audit.record(evt); 
                        				}
                            } catch (KLMException ke) {}
                        } 
                        else 
                        {
                            if (EkmKeyServer.ConfigChecks.isSecondaryOem()) 
                            {
                                try 
                                {
                                 	if (audit.isOn(stringTable[4], stringTable[32])) {
                                  			Runtime_Event evt = null;
                                  			evt = new Runtime_Event(this, stringTable[0], 
                                  					new String(vendorProperties.getOemString(stringTable[36]) + messageProperties.getString(stringTable[19])
                                                                            + CryptoPolicy.validCipherSuiteNames),
                                         	                true);
                                  			audit.record(evt);
                                 	   		}
                                    } 
                                catch (KLMException ke) {}
                            }
                        }
                        do_oem_audit_msg_once = true;
                    }

					//
					// validate that mode is supported by configuration
					//
					if (!EkmKeyServer.ConfigChecks.isSupported(rec.getMode(),null)) 
					{
						if (audit.isOn(stringTable[4], stringTable[1])) 
						{
							Runtime_Event evt = new Runtime_Event(this, stringTable[0], new String(stringTable[38]),false);
							evt.setAuditMsg(messageProperties.getFormattedString(stringTable[34], new Object[] {rec.getMode()}));
							audit.record(evt);
						}

						statusMessage(msg,
								(byte) 5,
								(byte) -18,
								(byte) 0x02);
						return;
					}

						//
						// Check whether a device is enrolled, if not enroll a
						// device 
						//
						devObj = (KLMDevice)DriveTable.getDeviceEntry(dki, null);					
						if ((devObj == null) || (devObj != null && devObj.isPending())) {
			                DeviceMessage deviceObj = getRoutingInfoFromMsg(msg, dkiAlias, this.byteArrayToHexString(wwn));

			                String dName = deviceObj.getDeviceTypeName();
							int dType = deviceObj.getDeviceType();
		                    if(dName.equals(KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName())) {
						
		                    		// take LTO as the default
		                        dName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
		                        dType = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
		                            
			                }

							
							int validateFlag = validateDevice(msg, dType, dName,dkiAlias, wwn);
							
			                if (validateFlag == 0) {
			    	        		debug.trace(stringTable[10], className, stringTable[27], stringTable[37]);
			    	        		devObj = (KLMDevice)DriveTable.getDeviceEntry(dki, null);
			    	        } else if (validateFlag == 1 || validateFlag == 2 || validateFlag == 4) {
					            try {
					            	    trans.close();
								debug.exit(stringTable[10], className, stringTable[40]);
							            	return;
							    } catch (IOException x1) {
							    	    debug.trace(stringTable[10], className, stringTable[27], stringTable[20] + x1.getMessage());
								    return;
							     }					    
			                }else if(validateFlag != 3){
								debug.trace(stringTable[10], className, stringTable[27], stringTable[22]);
			            		try {
		        				trans.close();
								debug.exit(stringTable[10], className, stringTable[40]);
				                return;
						}
					   	 catch(IOException x1) {
					   		 debug.trace(stringTable[10], className, stringTable[27], stringTable[20] + x1.getMessage());
					   		 return;
					}
			                }
						}

						
						if (devObj == null && DeviceStatusChecker.isAllZero(dki)) {
							// we don't have a record of this device
							// reject this device
		                    debug.trace(stringTable[10], className, stringTable[27], stringTable[22]);

		                	TKLMUtil.writeAuditRuntimeFailEvent(this, messageProperties.getString(stringTable[24])
									+ " " + messageProperties.getFormattedString(stringTable[28], new Object[] {dkiAlias, byteArrayToHexString(wwn)}), null);
							statusMessage(msg, (byte) 5, (byte) -17, (byte) 0x01);
							continue;
						}else {
							if (devObj != null && wwn != null) {
								// make sure the wwn is set on the device
								devObj.setWwn(new String(wwn));
								DriveTable.setObject(dki, stringTable[30], wwn);						
							}
							// do we know this drive
							SpikeSession session2 = (SpikeSession) table.get(hashKey);
							if (session2 == null) {
								session2 = new SpikeSession(trans, params, this);
								table.put(hashKey, session2);
								session2.start();
							}
							
							ll = session2.getInputQueue();
							synchronized (ll) {
								ll.addLast(msg);
							}
						}
						// reset to wait for another msg
						// now wait for the next message
						if (audit.isOn(stringTable[4], stringTable[32])) {
							Runtime_Event evt = new Runtime_Event(this, stringTable[0], new String(stringTable[38]), true);
							audit.record(evt);
						}
	
				} // while loop here
			}
			
		} catch (BadConnectionException e) {
			// dispose all the session logic objects
			Enumeration n = table.elements();
			while (n.hasMoreElements()) {
				SpikeSession ss = (SpikeSession) n.nextElement();
				ss.dispose();
			}

			TKLMUtil
					.writeAuditRuntimeFailEvent(
							this, messageProperties.getFormattedString(stringTable[21], new Object[] {e.getDataSourceName()}),
							null);

			// close the comm socket to client.
			try {
				trans.close();
			} catch (IOException x1) {
				debug.exit(stringTable[10], className, stringTable[27], stringTable[20] + x1.getMessage());
			}
			
			statusMessage(msg, (byte) 5,
					(byte) -17, (byte) 0x33);
			debug.exit(stringTable[10], className, stringTable[27], stringTable[33] + e.getMessage());
			return;
		} catch (KLMException e) {
			// the client has disconnected
			// dispose all the session logic objects
			Enumeration n = table.elements();
			while (n.hasMoreElements()) {
				SpikeSession ss = (SpikeSession) n.nextElement();
				ss.dispose();
			}
			TKLMUtil.writeAuditRuntimeFailEvent(this, messageProperties.getString(stringTable[23]), null);
		
			// close the comm socket to client.
			try {
				trans.close();
			} catch (IOException x1) {
				debug.exit(stringTable[10], className, stringTable[27], stringTable[20] + x1.getMessage());
			}
			debug.exit(stringTable[10], className, stringTable[27], stringTable[33] + e.getMessage());
			return;
		} catch (IOException e) {
			// dispose all the session logic objects
			Enumeration n = table.elements();
			while (n.hasMoreElements()) {
				SpikeSession ss = (SpikeSession) n.nextElement();
				ss.dispose();
			}

			try {
				if (audit.isOn(stringTable[4], stringTable[1])) {
					Runtime_Event evt = new Runtime_Event(this, stringTable[0], messageProperties.getString(stringTable[23]), false);
					audit.record(evt);
				}
			} catch (KLMException e1) {
			}

			try {
				trans.close();
			} catch (IOException x1) {
				debug.trace(stringTable[10], className, stringTable[27], stringTable[20] + x1.getMessage());
			}

			debug.exit(stringTable[10], className, stringTable[27], stringTable[18] + e.getMessage());
			return;
		}
		debug.exit(stringTable[10], className, stringTable[40]);
	}

	/**
	 *          The statusMessage builds and sends a status message for the
	 *          given request.
     * @param msg byte[] of the request being answered
     * @param mainStatus byte indicating status of request processing
     * @param statCode byte status code
     * @param errCode byte error code
	 */
	void statusMessage(byte[] msg, byte mainStatus, byte statCode,
			byte errCode) {
		debug.entry(stringTable[10], className, stringTable[52]);
		MessageEnvelope me = null;
		DeviceMessage dm = null;
		ResponseRecord rr = null;
		KeyBlobRecord kbr;
		try {
			me = new MessageEnvelope(msg);
			kbr = me.getBody();
			int dex = me.getLength();
			if (msg[dex] == (byte) 0x20 & msg[dex + 1] == (byte) 0x20) {
				dex += 38;
				dm = new DeviceMessage(msg, dex);
				dex += dm.getLengthInt();
				rr = new ResponseRecord(msg, dex);
			}
			else if (msg[dex] == (byte) 0x21 & msg[dex + 1] == (byte) 0xfe) {
				dex += 10;
				dm = new DeviceMessage(msg, dex);
				dex += dm.getLengthInt();
				rr = new ResponseRecord(msg, dex);
			}
		} catch (Exception e) {
			debug.trace(stringTable[10], className, stringTable[52],
					stringTable[54]
							+ e.getMessage());
			debug.exit(stringTable[10], className, stringTable[52],
					stringTable[53]);
			return;
		}
		try {
			SpikeMessage msg2 = new SpikeMessage(kbr, dm, rr,
					(byte) -2, mainStatus,
					statCode, errCode, crypto);
			byte data[] = msg2.toByteArray();
			sendMsg(data);
		} catch (KLMException e) {
			debug.trace(stringTable[10], className, stringTable[52],
					stringTable[54]
							+ e.getMessage());
			debug.exit(stringTable[10], className, stringTable[52],
					stringTable[53]);
			return;
		}
		debug.exit(stringTable[10], className, stringTable[52]);
	}

	/**
	 *          The sendMsg method sends the data as a transport message over
	 *          the connection.
     * @param data byte[] of data to be sent
	 */
	void sendMsg(byte[] data) {
		debug.entry(stringTable[10], className, stringTable[17]);
		TransportMessage tMsg;
		MessageHeader header;

		header = new MessageHeader((byte) 1,
				(short) 1,
				(short) 0);

		tMsg = new TransportMessage(header, data);

		synchronized (trans) {
			try {
				trans.send(tMsg);
			} // try
			catch (IOException e) {
				debug.exit(stringTable[10], className, stringTable[17], e.getMessage());
				return;
			}
		} // synchronized
		debug.exit(stringTable[10], className, stringTable[17]);
	}

	/**
	 *           Reads the key blob of the message and returns the routing
	 *           information it carries. A key blob that cannot be read is
	 *           audited and answered with a status message.
     * @param msg byte[] of the received message
     * @param dkiAlias String containing dkiAlias value
     * @param hexWWN String containing the wwn as hex
     * @return DeviceMessage object containing routing information
     * @throws KLMException thrown when processing exception occurs
	 */
	public DeviceMessage getRoutingInfoFromMsg(byte[] msg, String dkiAlias, String hexWWN) throws KLMException {
		debug.entry(stringTable[10], className, stringTable[9], new Object[] {dkiAlias, hexWWN});
		SpikeKeyBlob sb = null;
		try {
			sb = new SpikeKeyBlob(msg, crypto,spikeClientProcessor);		
		} catch (KLMException e) 
		{			
			int auditArg = 0x0f;
				debug.trace(stringTable[10], className, stringTable[9], e);
				int cat = 0;		
				if (e.getMinor() == 1)
				{
					cat = 0x2d;
					
				}				
				else if (e.getMinor() == 2){
					cat = 0x29;
				}
				else if (e.getMinor() == 20) {
					cat = 0x2e;
				}
				else if (e.getMinor() == 3){
					cat = 0x03;
				}
				else {
					cat = 0x23;
				}
			
				if (audit.isOn(stringTable[4], stringTable[1])) 
				{
					String auditMsg = stringTable[8] + dkiAlias+ stringTable[7] + hexWWN;
					Runtime_Event evt = new Runtime_Event(this, stringTable[0], auditMsg,false);
					evt.setAuditMsg(stringTable[6] + SpikeSession.describeStatus((byte) cat));
					audit.record(evt);
				}			

				debug.trace(stringTable[10], className, stringTable[9], stringTable[5] + SpikeSession.describeStatus((byte) cat));
				statusMessage(msg, (byte) 5, (byte) -18, (byte) cat);
			
		} 
		debug.trace(stringTable[10], className, stringTable[9], stringTable[3] + sb.getRecord().getDeviceMessage().getRoutingKey()
				+ stringTable[2] + sb.getRecord().getDeviceMessage().getRoutingValue());
		debug.exit(stringTable[10], className, stringTable[9]);
		return sb.getRecord().getDeviceMessage();
	}
		
	 
	/**
	 *           This method will validate the device type and register the device
     * @param msg byte[] of the received message
     * @param devType int value of devType
     * @param devTypeName String containing device type name
     * @param dkyAlias String containing dkyAlias value
     * @param dki byte[] containing dki value
     * @return integer value indicating validity; 4 when the device type is rejected,
     *         else the result of the registration
     * @throws KLMException thrown when processing exception occurs
	 */	 	
	public int validateDevice(byte[] msg, int devType, String devTypeName,String dkyAlias, byte[] dki) throws KLMException {
		String method = stringTable[48];
		debug.trace(stringTable[10], className, method, stringTable[47] + devType + stringTable[46] + devTypeName);	  		
	    if (devTypeName.equalsIgnoreCase(stringTable[45])) 
	    {
	   		if (audit.isOn(stringTable[4], stringTable[1])) 
	   		{
	       		String auditMsg = stringTable[8] + dkyAlias+ stringTable[7] +  TKLMUtil.byteArrayToHexString(dki);
	       		Runtime_Event evt = new Runtime_Event(this, stringTable[0], auditMsg,false);
	       		evt.setAuditMsg(stringTable[6] + SpikeSession.describeStatus((byte) 0x03));
		       	audit.record(evt);
		    }
        	debug.trace(stringTable[10], className, method, stringTable[5] + SpikeSession.describeStatus((byte) 0x03));
	  	    statusMessage(msg, (byte) 5,
		    		(byte) -18, (byte) 0x03);
	        return 4;
	    }
	    int deviceFlag = DeviceStatusChecker.getInstance().registerDevice(devTypeName,dkyAlias, dki,null, null,null);
	    if (deviceFlag == 0) {
	    	    debug.trace(stringTable[10], className, stringTable[27], stringTable[37]);
 	    }
	    else if (deviceFlag == 1) {
                statusMessage(msg, (byte) 5, (byte) -17, (byte) 0x01);         
            }
            else if (deviceFlag == 3) {
            }
            else {
        	    debug.trace(stringTable[10], className, stringTable[27], stringTable[22]);
        	    if (audit.isOn(stringTable[4], stringTable[1])) 
                    {   
            		    TKLMUtil.writeAuditRuntimeFailEvent(this, messageProperties.getString(stringTable[24])
                           	+ " " + messageProperties.getFormattedString(stringTable[28], new Object[] {dkyAlias, byteArrayToHexString(dki)}), null);
		    }
         
		    statusMessage(msg, (byte) 5, (byte) -17, (byte) 0x01);
	    }
	 
	    return deviceFlag;
    }
    
	 /* 
	 * This method is a utility routine to convert a byte array to a hex string,
	 * two digits of the HEX table per byte. A null array gives null.
	 * 
	 */
	public static String byteArrayToHexString (byte [] buf) {
		if (buf == null) return null;
		StringBuffer sv = new StringBuffer(); 
		for (int i=0; i<buf.length; i++) {
			int hbyte = (int)buf[i] & 0x000000FF;
			char byte1 = (char) HEX.charAt(hbyte / BASE);
			char byte2 = (char) HEX.charAt(hbyte % BASE);
			sv.append (byte1);
			sv.append (byte2);
		}
		return sv.toString();
	}	

	/**
	 * Converts the int value to a hex byte array of lenInBytes bytes, right aligned.
     * @param intToConvert int to be converted
     * @param lenInBytes desired length of byte array to be returned
     * @return byte[] representation of the integer
     * @throws KLMException thrown when requested length is less than the length of the hex equivalent of the int value
	 *
	 */
	public static byte[] IntToByteArray(int intToConvert, int lenInBytes)
	throws KLMException {
		// The resulting byte array is set to the right length
		byte [] hexBuf = new byte[lenInBytes];
		// Convert the int to a hex string
		String hexValue = Integer.toHexString(intToConvert);
		if (hexValue.length()%2 == 1) {
			hexValue = "0" + hexValue;
		}
		if ((hexValue.length()/2) > lenInBytes){
			throw new KLMException (2, 99, SpikeSession.getMessageResource().getString(stringTable[15]));
		} else {
			int index = lenInBytes - (hexValue.length()/2);
			for(int j = 0; j<hexValue.length(); j++) {
				hexBuf[index+(j/2)] = (byte) ((Character.digit(hexValue.charAt(j++), 16)<<4) | 
						(Character.digit(hexValue.charAt(j), 16)));
			}
		}
		return hexBuf;
	}
   
	/**
	 * Converts a hex string to a byte array using the HEX digit table.
	 * A null string gives an empty array.
     * @param s String value containing hex chars
     * @return byte[] containing the hex equivalent of the string
     * @throws IllegalArgumentException thrown when the string has an odd length
	 */	
	 public static byte[] hexStringToByteArray (String s) {
		 byte[] b = null;
		 if (s != null) {
		   if (s.length() % 2 != 0)
		      throw new IllegalArgumentException( );
		   b = new byte[s.length()/2];
		   int j=0;
		   for (int i=0; i<b.length; i++) {
		    byte byte1 = (byte) (HEX.indexOf(s.charAt(j++)) << 4);
		    byte byte2 = (byte) HEX.indexOf(s.charAt(j++) );
		    b[i] = new Integer(byte1 | byte2).byteValue();
		   }
		  } else {
		     b = new byte[0];
		  }
		  return b;
	}
   
	/**
	 * Convert the passed in alias string to a dki byte array.
	 * <p>
	 * An alias shorter than 12 characters is padded with leading blanks,
	 * a 12 character alias is used as it is, and a 21 character alias is
	 * taken as 3 characters followed by 18 hex digits.
     * @param alias String containing the alias value
     * @return byte[] conversion of alias String
     * @throws KLMException when the alias is null or of any other length
	 */
	public static byte[] convertAliasToDki(String alias) throws KLMException {

		byte[] dki = new byte[] {};

		if (alias == null) {
			throw new KLMException(stringTable[44]);
		} // if
		else 
			if (alias.length() < 12) {
				// pad with front blanks to make 12 characters
				StringBuffer keySb = new StringBuffer();
				for (int i = 0; i < 12 - alias.length(); i++) {
					keySb.append(' ');
				} // for
				keySb.append(alias);

				try {
					dki = keySb.toString().getBytes(stringTable[31]);
				} catch (Exception e1) {
					dki = keySb.toString().getBytes();
				} // catch
			} // if
			else 
			if (alias.length() == 12) {
				// return simple 12 byte
				// String byte buffer representation
				try {
					dki = alias.getBytes(stringTable[31]);
				} catch (Exception e1) {
					dki = alias.getBytes();
				} // catch
			} // if
			else 
			if (alias.length() == 21) {
				// grab the first three bytes
				String temp = alias.substring(0, 3);

				byte[] initial = null;
				try {
					initial = temp.getBytes(stringTable[31]);
				} catch (Exception e1) {
					initial = temp.getBytes();
				} // catch
				// we pass it the remaining 18 characters
				byte[] remainder = hexStringToByteArray(alias.substring(3, alias.length()));

				dki = new byte[3 + remainder.length];

				// put back together
				for (int x = 0; x < 3; x++)
					dki[x] = initial[x];

				for (int x = 0; x < remainder.length; x++)
					dki[x + 3] = remainder[x];

			} // if
			else 
			{ // raise exception alias is not the right size
				throw new KLMException(stringTable[43] +alias.length() + stringTable[42] + alias);
			} // else

        return dki;
	} // convert alias to byte array dki


	/**
	 * Convert the passed in 12 byte dki to an alias string. A printable dki
	 * is returned trimmed, any other dki as its first 3 characters followed
	 * by the hex of the remaining bytes.
	 * @param byteDki byte[] containing the dki value
     * @return the alias String
     * @throws KLMException when the dki is not 12 bytes long
	 */
	public static String convertDkiToAlias(byte byteDki[]) throws KLMException {

		int lowLimitValid = 0x20;
		int upLimitValid  = 0x7E;
		boolean invalidCharsDetected = false;

		String tempAlias;

		if (byteDki.length != 12) {
			throw new KLMException(stringTable[16] + byteDki.length);
		} // if
		// do a byte[] to String conversion
		tempAlias = new String(byteDki);

		for (int x = 0; x < tempAlias.length(); x++)
		{
			if ( (tempAlias.charAt(x) < lowLimitValid )  ||
					(tempAlias.charAt(x) > upLimitValid ) )
			{
				invalidCharsDetected = true;
				break;
			} // if
		} // for x

		if (!invalidCharsDetected) {
			// the byte[] contained a printable alias
			// return it as alias after trimming the spaces
			return tempAlias.trim();
		} // if


			// the byte[] was not a printable alias
			// convert it parts into a 21 byte String
			String tempAliasLenStr = tempAlias.substring(0, 3);


			// put the remaining characters into a byte array
			// so we can hex to string
			byte[] remainderBa = new byte[byteDki.length - 3];
			for (int b = 0; b < remainderBa.length; b++)
				remainderBa[b] = byteDki[b+3];

			String tempRemainStr = byteArrayToHexString(remainderBa);

			tempAlias = tempAliasLenStr + tempRemainStr;

		return tempAlias;
	} // fix up the alias

 
}
