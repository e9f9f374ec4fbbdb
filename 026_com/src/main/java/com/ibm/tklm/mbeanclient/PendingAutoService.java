/*
 * Acts as a proxy for the PendingAutoService MBean, which lists, accepts and rejects devices and
 * machine-device relationships awaiting approval. As in the sibling services, one lazily built
 * instance holds the MBean found by the superclass. Each method builds an argument array plus a
 * parallel type-name array and calls the inherited invoke by operation name. It then casts the
 * reply to a collection or unboxes an Integer or Boolean.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineDevice;

import java.util.Collection;

public class PendingAutoService extends MBeanClient{

	private final static String SERVICE_NAME = "PendingAutoService";
	/* Members */
	private static PendingAutoService client;	
	
	/* Constructors */
	private PendingAutoService() throws KLMException {
		super(SERVICE_NAME);
	}
	
	public static PendingAutoService getInstance() throws KLMException {
		if(client == null) {
			client = new PendingAutoService();
		}

		return client;
	}	
	
	@SuppressWarnings("unchecked")
	public Collection<KLMDevice> listPendingDevices(String deviceType) throws KLMException{
		String Signature[] = {"java.lang.String"};
		
		Object pTag[]=new Object[1];
		pTag[0]=deviceType;
		 
		// The reply is cast to Collection<KLMDevice> without element checks, which the annotation
		// silences.
		return (Collection<KLMDevice>)
		invoke("listPendingDevices", pTag, Signature);
	}
	
	
	public int acceptPendingDevice( String deviceUUID, String deviceType, String deviceText ) throws KLMException{
		
		String Signature[] = 
		{"java.lang.String", "java.lang.String", "java.lang.String"};
		 
		Object pTag[] = new Object[3];
		pTag[0] = deviceUUID;
		pTag[1] = deviceType;
		pTag[2] = deviceText;
		
		Object result = invoke("acceptPendingDevice", pTag, Signature);
		
	   	// The integer status is unboxed from the reply; its meaning is defined by the MBean.
	   	return ((Integer) result).intValue();
	}
	
	public int rejectPendingDevice( String deviceUUID ) throws KLMException {
		
		String Signature[] = {"java.lang.String"};

		Object pTag[]=new Object[1];
		pTag[0]=deviceUUID;
		
		Object result = invoke("rejectPendingDevice", pTag, Signature);
		
		return ((Integer) result).intValue();
	    
	}

	public int setDevicePending(String deviceUUID, Boolean isPending ) throws KLMException {
		String Signature[] = {"java.lang.String", "java.lang.Boolean"};

		Object pTag[]=new Object[2];
		pTag[0]=deviceUUID;
		// isPending is already a Boolean, so it is stored without boxing and matches the
		// java.lang.Boolean type name. A null value is forwarded as is.
		pTag[1]=isPending;
				
		Object result = invoke("setDevicePending", pTag, Signature);
		
		return ((Integer) result).intValue();
	}

	/**
	 * Declares the broader Exception rather than KLMException, so callers must catch Exception
	 * even though invoke declares only KLMException.
	 */
	public boolean isDevicePending(String deviceUUID) throws Exception{
	
		String Signature[] = {"java.lang.String"};

		Object pTag[] = new Object[1];
		pTag[0] = deviceUUID;
		
		Object result = invoke("isDevicePending", pTag, Signature);
		
	    return ( (Boolean)result ).booleanValue();
	    

	}

	
	//pendingtable
	@SuppressWarnings("unchecked")
	public Collection<KLMMachineDevice> listPendingMachineDevices() throws KLMException{

		// Empty arrays are passed here for an operation that takes no arguments, where the
		// key-store client passes null.
		String Signature[] = new String[0];
		
		Object pTag[]=new Object[0];
	 
		
		return (Collection<KLMMachineDevice>)
		invoke("listPendingMachineDevices", pTag, Signature);

	}


	public int acceptPendingMachineDevice ( KLMMachineDevice relationship, String KLMMachineDeviceUUID) throws KLMException{

		// The first type name must be the fully qualified KLMMachineDevice class so the MBean can
		// match its operation signature.
		String Signature[] = {"com.ibm.tklm.common.vobjects.KLMMachineDevice", "java.lang.String" };
		
		Object pTag[]=new Object[2];
		pTag[0]=relationship;
		pTag[1]= KLMMachineDeviceUUID;
		
				
		Object result = invoke("acceptPendingMachineDevice", pTag, Signature);
    	return ((Integer) result).intValue();
    	
	}
	
	public int rejectPendingMachineDevice ( String KLMMachineDeviceUUID ) throws KLMException{
	
		String Signature[] = {"java.lang.String"};
		
		Object pTag[] = new Object[1];
		pTag[0] = KLMMachineDeviceUUID;

		
		Object result = invoke("rejectPendingMachineDevice", pTag, Signature);
    	return ((Integer) result).intValue();

	}

	public boolean isMachineDevicePending (KLMMachineDevice relationship , String KLMMachineDeviceUUID) throws KLMException{
		
		String Signature[] = {"com.ibm.tklm.common.vobjects.KLMMachineDevice", "java.lang.String" };
		
		Object pTag[]=new Object[2];
		pTag[0]=relationship;
		pTag[1]=KLMMachineDeviceUUID;
		
			
		Object result = invoke("isMachineDevicePending", pTag, Signature);
		
	    return ((Boolean) result).booleanValue();
	}
	
}
