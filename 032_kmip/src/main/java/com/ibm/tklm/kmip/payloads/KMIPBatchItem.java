/*
 * Represents one batch item of a KMIP message, holding the operation, unique message ID, result
 * status, reason and message, asynchronous correlation value, payload and message extension as
 * tagged data objects. Items are built for outgoing requests, for responses, for error responses,
 * or by parsing a struct read from a message. Parsing checks the required fields and hands the
 * payload element list to a payload parser. That parser is kept in static state shared by all
 * items and is created by name from KMIPConfig through init or setPayloadParserClass.
 * getKMIPDataTypeObject reassembles the fields into a struct for marshalling, and toString formats
 * that struct.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPConfig;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

public class KMIPBatchItem
{
	private static Logger logger = Logger.getLogger(KMIPBatchItem.class.getName());
	
	public static final String PARSEMETHOD = "parse";

	/**
	 * Shared by every instance; setPayloadParserClass replaces it each time it runs, and
	 * parsePayload delegates to it.
	 */
	private static KMIPPayloadParserInterface payloadParser = null;
	private static Method parseMethod = null;

	/**
	 * Holds the request payload, the success response payload or the parsed result; error, pending
	 * and missing response payloads leave it null.
	 */
	private KMIPPayload payload = null;
	private KMIPDataEnumeration operation = null;
	private KMIPDataOctetString uniqueMessageID = null;

	/**
	 * Result fields are filled only for responses, so they stay null in items built from a request
	 * payload.
	 */
	private KMIPDataEnumeration  resultStatus = null;
	private KMIPDataEnumeration  resultReason = null;
	private KMIPDataTextString   resultMessage = null;
	private KMIPDataOctetString  asynchCorrelationValue = null;

	private KMIPMessageExtension messageExtension = null;

	/**
	 * Only loads the shared payload parser; the properties argument is not read.
	 */
	public static void init(Properties props) throws KMIPException {
	  // setPayloadParserClass throws if the instance could not be obtained
		setPayloadParserClass();
	}
	// Sets the class for parsing KMIPPayloads
	private static void setPayloadParserClass() throws KMIPException {
		KMIPConfig config = null;
		try{
			config = KMIPConfig.getInstance();
		}catch(Exception e){
			logger.debug(e);
			if(config == null)
				throw new KMIPException(256, Messages.getString("KMIPBatchItem.100"));
		}
		
		// Covers getInstance returning null without throwing; a throw with config still null is
		// already handled in the catch.
		if(config == null)
			throw new KMIPException(256, Messages.getString("KMIPBatchItem.100"));

		String classname = config.getPayloadParsingClassname();
		if (classname == null)
		{
			throw new KMIPException(256, "Could not get classname of KMIPPayload class");
		}
		try {
			// The named class is instantiated reflectively through its no-argument constructor,
			// and the cast requires it to implement KMIPPayloadParserInterface; a cast or
			// instantiation failure lands in the catch.
			payloadParser = (KMIPPayloadParserInterface)Class.forName(classname).newInstance();
		} catch (Exception e) {
			if (payloadParser == null)
			{
				throw new KMIPException(256, "Error getting instance of KMIPPayload", e);
			}
		}
		if (payloadParser == null)
		{
			throw new KMIPException(256, "Could not get instance of KMIPPayload class");
		}
	}

	// This constructor is called when marshalling a request payload.
	public KMIPBatchItem(KMIPRequestPayload requestPayload, byte[] uniqueMessageID, byte[] asynchCorrelationValue ) throws KMIPException {
		if (requestPayload == null)
		{
			throw new KMIPException(7, Messages.getString("KMIPBatchItem.0"));
		}
		// The operation is copied from the payload so the two cannot disagree; a null message ID
		// or correlation value simply leaves that field unset.
		payload = requestPayload;
		setOperation(payload.getOperation());
		setUniqueMessageID(uniqueMessageID);
		setAsynchronousCorrelationValue(asynchCorrelationValue);
	}

	/**
	 * Chooses the result fields by the kind of response payload, and only the last branch keeps
	 * the payload itself, so isRequest is false and getPayload is null for error, pending or
	 * missing payloads.
	 */
	public KMIPBatchItem(int operation, byte[] messageId, KMIPResponsePayload responsePayload) throws KMIPException{
		if (messageId != null)
		{
			// Unlike the request constructor, the ID is wrapped here directly and only when given.
			uniqueMessageID = new KMIPDataOctetString(4325523, messageId);
		}
		boolean operationFromBatch = false;
		if (operation == 26) {
			// For operation 26 the operation is taken from the response payload.
			operationFromBatch = true;
		}
		setOperation(operation);

		if (responsePayload == null)
		{
			// A missing response payload is only accepted for operations 27 and 28, which then succeed.
			if ((operation != 28)
			&&  (operation != 27)){
				throw new KMIPException(256, Messages.getString("KMIPBatchItem.1"));
			}
			setResultStatus(0);
		}else if (responsePayload instanceof KMIPErrorResponse) {
			KMIPErrorResponse errorResp = (KMIPErrorResponse)responsePayload; 
			// Reason and message are copied only when non-null, because setResultReason and
			// setResultMessage ignore null.
			setResultStatus(errorResp.getResultStatus());
			setResultReason(errorResp.getResultReason());
			setResultMessage(errorResp.getResultMessage());
		}else if (responsePayload instanceof KMIPPendingResponse) {
			KMIPPendingResponse pendingResp = (KMIPPendingResponse)responsePayload;
			// Status 2 is the value the parsing constructor insists must come with a correlation
			// value, so the pending item stores both.
			setResultStatus(2);
			setAsynchronousCorrelationValue(pendingResp.getAsynchronousCorrelationValue());
		}else {
			// For operation 26 the payload's own operation replaces it, so a payload reporting
			// operation 5 yields an item whose getOperation returns 5.
			if(operationFromBatch) {
				logger.debug(MessageFormat.format(Messages.getString("KMIPBatchItem.2"), Utilities.intToHex(responsePayload.getOperation())));
				setOperation(responsePayload.getOperation());
			}
			int status = responsePayload.getResultStatus();
			resultStatus = new KMIPDataEnumeration(4325503, status );
			// A status of 1 must carry a reason; a null reason throws rather than producing an
			// item without one.
			if (status == 1){
				Integer reason = responsePayload.getResultReason(); 
				if (reason == null)
				{
					logger.debug(MessageFormat.format(Messages.getString("KMIPBatchItem.3"), responsePayload.toString()));
					throw new KMIPException(256, Messages.getString("KMIPBatchItem.4"));
				}
				setResultReason(reason);
			}
			payload = responsePayload;
		}
	}

	// This constructor is called when creating a error response.
	public KMIPBatchItem(Integer operation, byte[] messageID, int resultReason, String resultMessage)
	{
		// Status is fixed at 1 with the given reason, while operation, ID and message are
		// optional, so getOperation throws for an item built here with a null operation.
		if (operation != null)
			this.operation = new KMIPDataEnumeration(4325468, operation);
		if (messageID != null)
		{
			this.uniqueMessageID = new KMIPDataOctetString(4325523, messageID);
		}
		resultStatus = new KMIPDataEnumeration(4325503, 1);
		this.resultReason = new KMIPDataEnumeration(4325502, resultReason);
		if (resultMessage != null)
		{
			this.resultMessage = new KMIPDataTextString(4325501, resultMessage);
		}
	}

	// This constructor is called when parsing a batch item.
	public KMIPBatchItem(KMIPHeader header, boolean unique, KMIPDataTypeObject batchItem) throws KMIPException {
		// Decides below whether result status and its dependent fields are mandatory; request
		// headers skip those checks.
		boolean requestHeader = header.isRequest();

		//Check the DOM for the batch item
		if (batchItem.getTag() != 4325391)
		{
			throw new KMIPException(7, Messages.getString("KMIPBatchItem.5"));
		}
		if (batchItem.getType() != 1)
		{
			throw new KMIPException(7, Messages.getString("KMIPBatchItem.6"));
		}

		// The cast relies on the tag and type checks above having passed.
		KMIPDataStruct struct = (KMIPDataStruct)batchItem;

		// Keeps the raw payload struct so it is parsed only after the loop, once the operation is
		// known whatever order the elements arrived in.
		KMIPDataStruct temppayload = null;

		ArrayList<KMIPDataTypeObject> elements = struct.getValue();
		if (elements == null) 
		{ 
			throw new KMIPException(7, Messages.getString("KMIPBatchItem.7"));
		}
		int idx = 0;
		int listLen = elements.size();
		// Each element is dispatched by tag, and a field is assigned only when
		// Utilities.writeValue returns true; null elements are logged and skipped, and unknown
		// tags go to handleUnrecognized.
		while(idx < listLen) {
			KMIPDataTypeObject object = elements.get(idx++);
			if (object != null) {
				int tag = object.getTag();
				switch (tag) {
				case 4325468:
					if (Utilities.writeValue(operation, object.getTag())){
						operation = object.getDataEnum(tag);
					}
					break;
				case 4325523:
					if (Utilities.writeValue(uniqueMessageID, object.getTag())){
						uniqueMessageID = object.getDataOctetString(tag);
					}
					break;
				case 4325503:
					if (Utilities.writeValue(resultStatus, object.getTag())){
						resultStatus = object.getDataEnum(tag);
					}
					break;
				case 4325502:
					if (Utilities.writeValue(resultReason, object.getTag())){
						resultReason = object.getDataEnum(tag);
					}
					break;
				case 4325501:
					if (Utilities.writeValue(resultMessage, object.getTag())){
						resultMessage = object.getDataTextString(tag);
					}
					break;
				case 4325382:
					if (Utilities.writeValue(asynchCorrelationValue, object.getTag())){
						asynchCorrelationValue = object.getDataOctetString(tag);
					}
					break;
				// These are the same two tags getKMIPDataTypeObject writes for request and
				// non-request payloads, so either wrapper is accepted here.
				case 4325497:
				case 4325500:
					if (Utilities.writeValue(payload, object.getTag())){
						temppayload = object.getDataStruct(tag);
					}
					break;
				case 4325457:
					// The message extension carries information relative to the message and not the payload.
					if (Utilities.writeValue(messageExtension, object.getTag())){
						messageExtension = new KMIPMessageExtension(object.getDataStruct(tag));
					}
					break;
				default:
					Utilities.handleUnrecognized(object, KMIPText.getFieldName("KMIPText.FIELD_BATCH_ITEM"));
				}
			}else{
				logger.error(Messages.getString("KMIPBatchItem.8"));
			}
		}

		// The operation is mandatory because parsePayload needs its value to pick the payload
		// parse.
		if (operation == null)
		{
			throw new KMIPException(7, Messages.getString("KMIPBatchItem.9"));
		}
		if (unique)
		{
			// The unique message id is required here
			if (uniqueMessageID == null)
			{
				throw new KMIPException(7, Messages.getString("KMIPBatchItem.10"));
			}
		}
		// For responses, status is required; status 2 additionally needs a correlation value, any
		// other non-zero status needs a reason, and status 0 needs neither, e.g. status 1 without
		// a reason throws.
		if (!requestHeader)
		{
			if (resultStatus == null)
			{
				throw new KMIPException(7, Messages.getString("KMIPBatchItem.11"));
			}else if (resultStatus.getValue() == 2) {
				if (asynchCorrelationValue == null)
				{
					throw new KMIPException(7, Messages.getString("KMIPBatchItem.12"));
				}
			}else if ((resultStatus.getValue() != 0) && (resultReason == null))
			{
				throw new KMIPException(7, Messages.getString("KMIPBatchItem.13"));
			}
		}

		// A missing payload is only logged, leaving payload null; parsePayload's later checks then
		// never run.
		if (temppayload != null){

			ArrayList<KMIPDataTypeObject> structArray = temppayload.getValue();
			//if the payload structure is empty, call parsePayload without a list
			if (structArray == null)
			{
				// A payload struct with no element list is passed as null with the empty range 0
				// to 0.
				parsePayload(header, operation.getValue(), null, 0, 0);
			}else{
				int startIdx = 0;
				int endIdx = structArray.size();
				parsePayload(header, operation.getValue(), structArray, startIdx, endIdx);
			}
		}else{
			logger.warn(Messages.getString("KMIPBatchItem.14")); 
		}

	}

	private void parsePayload(KMIPHeader header, int operation, ArrayList<KMIPDataTypeObject> list, int start, int end) throws KMIPException
	{

		/*
		This method parses the payload of the given operation and stores it in the payload field.
		The list should not include the Payload Tag or type and length of payload. 
		It relies on the "parse" method implemented on the class returned by KMIPConfig.getPayloadParsingClassname().
		When parsing the payload, if an exception occurs, the unique message id (if present) is used for 
		the error message.
		This method calls methods that throw a KMIPException.
		*/

		if (parseMethod == null)
		{
			// Get the class that will parse the payload.
			setPayloadParserClass();
		}
		
		try {
			// On failure the header's protocol version is copied into the exception's response
			// header before it is rethrown.
			payload = payloadParser.parse(header, operation, list, start, end);
		} catch (KMIPException e) {
			e.getResponseHeader().setProtocolVersion(header.getProtocolVersion());
			if (this.uniqueMessageID != null)
			{
				// With a message ID present, a new exception keeps the result reason and adds the
				// operation name and hex ID to the message; otherwise the original exception is
				// rethrown.
				throw new KMIPException(e.getResultReason(), MessageFormat.format(Messages.getString("KMIPBatchItem.15"), Utilities.getOperationAsString(operation), Utilities.byteArrayToHexString(uniqueMessageID.getValue()), e.getMessage()));
			}
			throw e;
		}

		// After parsing, a status of 0 requires a payload, a non-zero status with a payload is
		// only logged, and request items, whose status is null, skip both checks.
		if (resultStatus != null)
		{
			if (resultStatus.getValue() == 0)
			{
				if (payload == null)
				{
					throw new KMIPException(7, Messages.getString("KMIPBatchItem.16"));
				}
			}else{
				if (payload != null)
				{
					logger.debug(MessageFormat.format(Messages.getString("KMIPBatchItem.17"), payload.toString()));
				}
			}
		}
	}

	protected void setOperation(int operation)
	{
		this.operation = new KMIPDataEnumeration(4325468, operation);
	}

	protected void setResultStatus(int status)
	{
		resultStatus = new KMIPDataEnumeration(4325503, status);
	}

	/**
	 * This setter, setResultMessage and setAsynchronousCorrelationValue ignore null, so a null
	 * argument leaves any earlier value in place.
	 */
	protected void setResultReason(Integer reason)
	{
		if (reason != null)
		{
			resultReason = new KMIPDataEnumeration(4325502, reason);
		}
	}

	protected void setResultMessage(String resultMessage)
	{
		if (resultMessage != null)
		{
			this.resultMessage = new KMIPDataTextString(4325501, resultMessage);
		}
	}

	protected void setAsynchronousCorrelationValue(byte[] value)
	{
		if (value != null)
		{
			asynchCorrelationValue = new KMIPDataOctetString(4325382, value);
		}
	}


	/**
	 * The error-response constructor may leave operation null. Then there is no value to
	 * return and this throws IllegalStateException.
	 */
	public int getOperation()
	{
		if (operation == null)
		{
			throw new IllegalStateException("KMIPBatchItem has no operation");
		}
		return operation.getValue();
	}

	public void setUniqueMessageID(byte[] uniqueMessageID)
	{
		// Unlike the other setters, null clears the ID here.
		if (uniqueMessageID == null)
		{
			this.uniqueMessageID = null;
		}else{
			this.uniqueMessageID = new KMIPDataOctetString(4325523, uniqueMessageID);
		}
	}

	public byte[] getUniqueMessageID()
	{
		if (uniqueMessageID == null)
		{
			return null;
		}
		return uniqueMessageID.getValue();
	}

	public boolean isRequest()
	{
		// True only while a request payload is held, so parsed items with error or missing
		// payloads report false.
		return ( (payload != null) && (payload instanceof KMIPRequestPayload) );
	}

	public boolean isAsynchronous()
	{
		// True for any item holding a correlation value, whether a pending response or a request
		// given one.
		return (asynchCorrelationValue != null);
	}

	public KMIPPayload getPayload()
	{
		return payload;
	}

	/**
	 * Items built from a request payload carry no status: null.
	 */
	public Integer getResultStatus()
	{
		if (resultStatus == null)
		{
			return null;
		}
		return resultStatus.getValue();
	}

	public Integer getResultReason()
	{
		if (resultReason == null)
		{
			return null;
		}
		return resultReason.getValue();
	}

	public String getResultMessage() 
	{
		if (resultMessage != null)
		{
			return resultMessage.getValue();
		}
		return null;
	}

	public byte[] getAsynchCorrelationValue()
	{
		if (asynchCorrelationValue != null)
		{
			return asynchCorrelationValue.getValue();
		}
		return null;
	}

	public void addMessageExtension(KMIPMessageExtension extension)
	{
		// Replaces any extension already parsed or added; null removes it from marshalled output.
		this.messageExtension = extension;
	}

	/**
	 * Checks the parsed payload.
	 */
	public void checkParsed() throws KMIPException {
		if (payload != null)
			payload.checkParsed();
	}

	public KMIPMessageExtension getMessageExtension()
	{
		return this.messageExtension;
	}

	/**
	 * Writes the fields in a fixed order: operation, ID, status, reason, message, correlation
	 * value, then payload and extension, passing null fields to add unchanged.
	 */
	public KMIPDataStruct getKMIPDataTypeObject() throws KMIPException {
		KMIPDataStruct dom = new KMIPDataStruct(4325391);

		dom.add(operation);
		dom.add(uniqueMessageID);
		dom.add(resultStatus);
		dom.add(resultReason);
		dom.add(resultMessage);
		dom.add(asynchCorrelationValue);

		if (payload != null) {
			if (payload instanceof KMIPRequestPayload) {
				// The wrapper tag is chosen by payload class, which the parsing constructor
				// accepts under either tag.
				dom.add(new KMIPDataStruct(4325497, payload.getKMIPDataTypeObjects()));
			}else{
				dom.add(new KMIPDataStruct(4325500, payload.getKMIPDataTypeObjects()));
			}
		}

		if (messageExtension != null)
		{
			dom.add(messageExtension.getKMIPDataTypeObject());
		}

		return dom;
	}

	// This method takes the payload objects and creates the batch items for them
	public static ArrayList<KMIPBatchItem> createBody(KMIPRequestPayload... requestPayload) {
		try {
			ArrayList<KMIPBatchItem> kmipItems = new ArrayList<KMIPBatchItem>(requestPayload.length);
			// With several payloads each item gets a fresh ID from KMIPMessage.getRandomID, while
			// a single payload gets none.
			if (requestPayload.length>1) {
			    for(int idx=0; idx < requestPayload.length; idx++) {
			    	kmipItems.add(new KMIPBatchItem(requestPayload[idx], KMIPMessage.getRandomID(), null));
			    }
			}else{
				kmipItems.add(new KMIPBatchItem(requestPayload[0], null, null));
			}
		    return kmipItems;
		} catch (KMIPException e) {
			// Converts the checked exception to an unchecked one, so callers need no throws
			// clause.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public String toString() {
		return this.toString(0);
	}

	public String toString(int indent) 
	{
		try
		{
			// If building or formatting the struct throws, the error is logged and toOnelineString
			// is returned instead.
			return Utilities.formatKMIPDataTypeObjectOutput(getKMIPDataTypeObject(), indent);
		}catch (Exception e){
			logger.error(Messages.getString("KMIPBatchItem.20"), e);
			return toOnelineString();
		}
	}

	public String toOnelineString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("KMIPBatchItem");
		builder.append(" { ");
		// The operation is always appended, with an empty default for null, while every other
		// field is appended only when set.
		builder.append(Utilities.getVariableValueAsString(4325468, operation, ""));
		if (uniqueMessageID != null)
		{
			builder.append(Utilities.getVariableValueAsString(4325523, uniqueMessageID));
		}
		if (resultStatus != null)
		{
			builder.append(Utilities.getVariableValueAsString(4325503, resultStatus));
		}
		if (resultReason != null)
		{
			builder.append(Utilities.getVariableValueAsString(4325502, resultReason));
		}
		if (resultMessage != null)
		{
			builder.append(Utilities.getVariableValueAsString(4325501, resultMessage));
		}
		if (asynchCorrelationValue != null)
		{
			builder.append(Utilities.getVariableValueAsString(4325382, asynchCorrelationValue));
		}

		if (payload != null)
		{
			builder.append(payload.toOnelineString());
		}
		
		if (messageExtension != null)
		{
			builder.append(messageExtension.toOnelineString());
		}
		
		builder.append(" } ");
		return builder.toString();
	}
}
