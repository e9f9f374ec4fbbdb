/*
 * Acts as a client-side proxy for the MachineIdentityService MBean, covering machine records and
 * their links to devices. A lazily created single instance holds the MBean reference found by the
 * superclass constructor. Every method copies its arguments into an Object array, with a parallel
 * array of Java type names, and passes both to the inherited invoke under the operation's own
 * name. Void operations discard the reply, list operations cast it to a typed collection, and the
 * two checks unbox a Boolean.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMMachineIdentifier;

import java.util.Collection;

public class MachineIdentityService extends MBeanClient{

	/**
	 * Resolves to the MBean type MachineIdentityServiceMBean in the superclass query.
	 */
	private final static String SERVICE_NAME = "MachineIdentityService";
	/* Members */
	private static MachineIdentityService client;	
	
	/* Constructors */
	private MachineIdentityService() throws KLMException {
		super(SERVICE_NAME);
	}
	
	public static MachineIdentityService getInstance() throws KLMException {
		// The first call constructs the client, which fails with KLMException if no matching MBean
		// is registered. A failed attempt leaves client null, so a later call retries.
		if(client == null) {
			client = new MachineIdentityService();
		}

		return client;
	}	
	
	public void addMachine( String machineID, String machineText, String familyType) throws KLMException {
		
		// Type names and argument positions must stay aligned with the parameters of the
		// server-side addMachine operation.
		String Signature[] = {"java.lang.String", "java.lang.String", "java.lang.String"};
		
		Object pTag[]=new Object[3];
		 
		pTag[0]=machineID;
	    pTag[1]=machineText;
	    pTag[2]=familyType;

	    
	    invoke("addMachine", pTag, Signature);
		return;


}
	//aids in the modification of a machine name or machine number
	public void updateMachine(String machineID, String machineText, String familyType) throws KLMException{
		
		String Signature[] = {"java.lang.String", "java.lang.String", "java.lang.String"};
		
		Object pTag[]=new Object[3];
		 
		pTag[0]=machineID;
		pTag[1]=machineText;
		pTag[2]=familyType;		

		invoke("updateMachine", pTag, Signature);
		return;
	
	}
	
	//allows for the capability to delete a machine
	public void deleteMachine( String machineUuid, String machineID, String machineText) throws KLMException{
	
		// Identifies the machine by uuid as well as by ID and text, and forwards all three in this
		// order.
		String Signature[] = {"java.lang.String", "java.lang.String", "java.lang.String"};
		
    	Object pTag[]=new Object[3];
		
		pTag[0]=machineUuid;
		pTag[1]=machineID;
		pTag[2]=machineText;
		
		invoke("deleteMachine", pTag, Signature);
		 return;		
		
		}
	 
	//list machines
	@SuppressWarnings("unchecked")
	public Collection<KLMMachineIdentifier> listMachines(String familyType) throws KLMException{

		String Signature[] = {"java.lang.String"};
	
		Object pTag[]=new Object[1];
		pTag[0]=familyType;
	
		
		// The cast is unchecked: element types are not verified here, so a mismatched element
		// fails only when the caller reads it.
		return (Collection<KLMMachineIdentifier>)
		invoke("listMachines", pTag, Signature);
		

	}
	
	//list machine devices	
	@SuppressWarnings("unchecked")
	public Collection<KLMDevice> listDevices(String machineID, String machineText) throws KLMException {

		String Signature[] = {"java.lang.String","java.lang.String"};
	
		Object pTag[]=new Object[2];

		pTag[0]=machineID; 
		pTag[1]=machineText; 
		
		return (Collection<KLMDevice>)
		invoke("listDevices", pTag, Signature);

	}
	
     //adds machine device
	public void addDevice(String deviceUuid, String machineID, String machineText, boolean pendingAuto) throws KLMException{
		
		// The last type is java.lang.Boolean, not boolean, because the primitive pendingAuto is
		// autoboxed when stored in the Object array.
		String Signature[] = {"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.Boolean"};
		 
		 Object pTag[]=new Object[4];
		 pTag[0]=deviceUuid;
	     pTag[1]=machineID;
	     pTag[2]=machineText;
	     pTag[3]=pendingAuto;
	      
	     invoke("addDevice", pTag, Signature);
	     return;
	}
	
	
	
	//remove machine device
	public void removeDevice( String deviceUuid, String machineID, String machineText) throws KLMException{
		 
		String Signature[] = {"java.lang.String", "java.lang.String", "java.lang.String"};
		
	    Object pTag[]=new Object[3];
	    
	    pTag[0]=deviceUuid;
	    pTag[1]=machineID;
	    pTag[2]=machineText;

		invoke("removeDevice", pTag, Signature);
		return;		
	}
	

	//is machine and device a relationship?
	public boolean isMachineAffinity(String deviceUuid, String machineID, String machineText) throws KLMException{
		String Signature[] = {"java.lang.String", "java.lang.String", "java.lang.String"};
		
		Object pTag[]=new Object[3];
		pTag[0]=deviceUuid;
		pTag[1]=machineID;
		pTag[2]=machineText;

		
		// The reply is unboxed directly, so a null reply raises NullPointerException and a
		// non-Boolean reply raises ClassCastException.
		Object result = invoke("isMachineAffinity", pTag, Signature);
		return ((Boolean) result).booleanValue();
	}


	//is relationship in the pending state?
	public boolean isRelationshipPending(String deviceUuid, String machineID, String machineText) throws KLMException{
	
		String Signature[] = {"java.lang.String", "java.lang.String", "java.lang.String"};
		
		Object pTag[]=new Object[3];
		pTag[0]=deviceUuid;
		pTag[1]=machineID;
		pTag[2]=machineText;		
		
		Object result = invoke("isRelationshipPending", pTag, Signature);
		return ((Boolean) result).booleanValue();
	}

	
	@SuppressWarnings("unchecked")
	public Collection<KLMMachineIdentifier> listMachinesAffinities(String deviceUuid) throws KLMException{

		// Looks up machines by device uuid alone, the reverse direction of listDevices.
		String Signature[] = {"java.lang.String"};
	
		Object pTag[]=new Object[1];
		pTag[0]=deviceUuid;
	
		
		return (Collection<KLMMachineIdentifier>)
		invoke("listMachinesAffinities", pTag, Signature);
		
	}

		
}
