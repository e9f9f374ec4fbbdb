/*
 * Holds a Cancel response payload, made of an asynchronous correlation value and a cancellation
 * result, both required. One constructor wraps given values for sending. The other parses a
 * payload element list over the index range from start to end and rejects a result missing either
 * field. getKMIPDataTypeObjects returns both fields, correlation value first, for marshalling, and
 * getOperation reports 25, the same value the Cancel request uses.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPCancelResponse extends KMIPResponsePayload
{
	private static Logger logger = Logger.getLogger(KMIPCancelResponse.class.getName());

	private KMIPDataOctetString asynchronousCorrelationValue = null;
	private KMIPDataEnumeration cancellationResult = null;

	public KMIPCancelResponse(byte[] asynchronousCorrelationValue, int cancellationResult) throws KMIPException
	{
		// Only the correlation value is checked; cancellationResult is wrapped as given with no
		// range check.
		if (asynchronousCorrelationValue == null)
		{
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE"));
		}
		this.asynchronousCorrelationValue = new KMIPDataOctetString(4325382, asynchronousCorrelationValue);
		this.cancellationResult = new KMIPDataEnumeration(4325394, cancellationResult);
	}

	public KMIPCancelResponse(ArrayList<KMIPDataTypeObject> payloadList, int start, int end) throws KMIPException
	{
		logger.debug(KMIPText.getPayloadParsingLogText(getOperation(), isRequest()));

		int idx = start;
		// Walks start inclusive to end exclusive; null elements are logged and skipped, and
		// unknown tags go to handleUnrecognized.
		while (idx < end)
		{
			KMIPDataTypeObject object = payloadList.get(idx++);
			if (object == null)
			{
				logger.debug(KMIPText.getParsedObjectIsNullText());
			}else{
				int tag = object.getTag();
				switch (tag)
				{
				case 4325382:
					// the asynchronousCorrelationValue field is not allowed to occur more than once. 
					if (writeValue(asynchronousCorrelationValue, tag))
					{
						asynchronousCorrelationValue = object.getDataOctetString(tag);
					}
					break;
				case 4325394:
					if (writeValue(cancellationResult, tag))
					{
						cancellationResult = object.getDataEnum(tag);
					}
					break;
				default:
					handleUnrecognized(object);
				}
			}
		}
		
		// Both fields are checked after the loop, so element order does not matter, and either one
		// missing throws.
		if (asynchronousCorrelationValue == null)
		{
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_ASYNCHRONOUS_CORRELATION_VALUE"));
		}
		if (cancellationResult == null)
		{	
			throw new KMIPException(7, KMIPText.getErrorFieldIsNull("KMIPText.FIELD_CANCELLATION_RESULT"));
		}

	}

	public int getOperation()
	{
		return 25;
	}

	public byte[] getAsynchronousCorrelationValue()
	{
		// These getters assume both fields are set, which each constructor ensures or else throws.
		return asynchronousCorrelationValue.getValue();
	}

	public int getCancellationResult()
	{
		return cancellationResult.getValue();
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() throws KMIPException
	{
		ArrayList<KMIPDataTypeObject> list = new ArrayList<KMIPDataTypeObject>(1);
		list.add(asynchronousCorrelationValue);
		list.add(cancellationResult);
		return list;
	}

	@Override
	public String toOnelineString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("KMIPCancelResponse");
		builder.append(" { ");
		builder.append(Utilities.getVariableValueAsString(4325382, asynchronousCorrelationValue));
		builder.append(Utilities.getVariableValueAsString(4325394, cancellationResult));
		builder.append(" } ");
		return builder.toString();
	}
}
