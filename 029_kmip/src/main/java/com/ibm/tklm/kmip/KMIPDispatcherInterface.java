package com.ibm.tklm.kmip;

import com.ibm.tklm.kmip.baseobjects.KMIPCredential;

import java.util.Properties;

/**
 * The KMIPDispatcherInterface allows a client interface to implement a process method.
 */
public interface KMIPDispatcherInterface {

	/**
	 * Receives configuration properties. The signature lets any exception reach the caller.
	 */
	public void init(Properties props) throws Exception;

	/**
	 * This method processes the requestMessage.
	 * 
	 * @param requestMessage The request message to process
	 * @param clientIdentification The client that sent the request
	 * @return The response message for the requesting client
	 * @throws Exception When an unexpected error occurs
	 */
	public KMIPMessage process(KMIPMessage requestMessage,
			KMIPClientIdentification clientIdentification) throws Exception;

	/**
	 * What the returned int means is left to implementations.
	 */
	public int processDeviceGroupCreation(KMIPClientIdentification clientIdentification, KMIPCredential newCredential, KMIPMessage requestMessage) throws Exception;

	public boolean isDeviceExistWithGivenWWNN(KMIPClientIdentification clientIdentification, KMIPMessage requestMessage) throws Exception; 
}
