package com.ibm.tklm.kmip.proxy;

import com.ibm.tklm.kmip.KMIPCheckException;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.util.Utilities;

/** The KMIP Server To Client Proxy. This class is used by the server to communicate with the 
 * client.
 * 
 * See- {@link KMIPProxy} for more details.
 * 
 */
public class KMIPServerToClientProxy extends KMIPProxy {


	/** Calls notify.
	 * 
	 * @param uid The uid.
	 * @param tags The tags.
	 * @return Whether the single batch item succeeded, or null if the response is empty while batching.
	 * @throws Exception
	 */
	public Boolean notify(String uid, KMIPAttribute... tags) throws Exception {
		
		// Returns Boolean rather than boolean so null can mean an empty response while batching.
		// Callers that unbox the result without a null check get a NullPointerException.
		KMIPMessage response = process(KMIPMessage.notify(uid, tags));
		
		if (responseEmptyAndBatching(response))
			return null;
		else {
			// 27 is the operation code checked for notify
			return Utilities.isStatusOfSingleBatchItemSuccess(27, response);			
		}
	}
	
	/** Calls put.
	 * 
	 * @param uid The uid.
	 * @param asynchronousCorrelationValue The asynchronous correlation value.
	 * @param uniqueBatchItemID The unique batch item id.
	 * @param managedObject The managed object to be transferred with this put.
	 * @param tags The tags.
	 * @return Whether the single batch item succeeded, or null if the response is empty while batching.
	 * @throws KMIPProxyException
	 * @throws KMIPPendingException
	 * @throws KMIPCheckException
	 */
	public Boolean put(String uid, int asynchronousCorrelationValue, String uniqueBatchItemID, KMIPManagedObject managedObject, KMIPAttribute...tags) throws KMIPProxyException, KMIPPendingException, KMIPCheckException {

		KMIPMessage sendMessage = KMIPMessage.put(uid, asynchronousCorrelationValue, uniqueBatchItemID, managedObject, tags);
		// Any failure while sending is left to propagate from process. Only a received response is
		// checked for the status of its single batch item.
		KMIPMessage response = process(sendMessage);
		
		if (responseEmptyAndBatching(response))
			return null;
		else {
			// 28 is the operation code checked for put
			return Utilities.isStatusOfSingleBatchItemSuccess(28, response);			
		}
 	}

}
