package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/** This class implements the KMIP Cancel request.
 * It is used to send a request to attempt to cancel an outstanding asynchronous operation.
 */
public class KMIPCancelRequest extends KMIPRequestPayload
{
	private static Logger logger = Logger.getLogger(KMIPCancelRequest.class.getName());

	private KMIPDataOctetString asynchCorrelationValue = null;

	/** Constructs a Cancel request
	 * @param asynchronousCorrelationValue   The correlation value of the asynchronous operation to be canceled
	 * @throws IllegalArgumentException	 if the asynchCorrelationValue is missing
	 */
	public KMIPCancelRequest(byte[] asynchronousCorrelationValue)
	{
		if (asynchronousCorrelationValue == null)
		{
			throw new IllegalArgumentException(KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE"));
		}
		asynchCorrelationValue = new KMIPDataOctetString(4325382, asynchronousCorrelationValue);
	}

	/**
	 * Parses a Cancel request from payloadList entries start up to, but not including, end. Null
	 * entries are skipped, unknown tags go to handleUnrecognized, and the correlation value is
	 * required.
	 */
	public KMIPCancelRequest(ArrayList<KMIPDataTypeObject> payloadList, int start, int end) throws KMIPException
	{
		// getOperation returns a constant, so it can be used before any field is parsed.
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		int idx = start;
		while (idx < end)
		{
			// cycle through the payload object list and try to parse the Cancel payload.
			KMIPDataTypeObject object = payloadList.get(idx++);
			if (object == null)
			{
				logger.debug(KMIPText.getParsedObjectIsNullText());
			}else{
				int tag = object.getTag();
				switch (tag)
				{
				case 4325382:
					// the asynchCorrelationValue field is not allowed to occur more than once. 
					if (writeValue(asynchCorrelationValue, tag))
					{
						asynchCorrelationValue = object.getDataOctetString(tag);
					}
					
					break;
				default:
					handleUnrecognized(object);
				}
			}
		}

		// Checked after the loop, so the tag may appear anywhere in the range.
		if (asynchCorrelationValue == null)
		{
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE"));
		}
		
		logger.debug(KMIPText.getFieldName("KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE") + ": " + Utilities.byteArrayToHexString(asynchCorrelationValue.getValue()));
	}
	
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects()
	{
		ArrayList<KMIPDataTypeObject> list = new ArrayList<KMIPDataTypeObject>(1);
		list.add(asynchCorrelationValue);
		return list;
	}
	

	/** Returns the Cancel request correlation value
	 * @return byte[]   The asynchronous correlation value of the operation to be canceled
	 */
	public byte[] getAsynchronousCorrelationValue()
	{
		// Never null, because both constructors reject a missing correlation value.
		return asynchCorrelationValue.getValue();
	}

	public int getOperation()
	{
		// Same operation number as KMIPCancelResponse, so request and response pair up.
		return 25;
	}

	@Override
	public String toOnelineString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("KMIPCancelRequest");
		builder.append(" { ");
		builder.append(Utilities.getVariableValueAsString(4325382, asynchCorrelationValue, ""));
		builder.append(" } ");
		return builder.toString();
	}
}
