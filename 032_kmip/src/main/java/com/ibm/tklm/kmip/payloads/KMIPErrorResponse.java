/*
 * Carries a failed result for an operation code supplied by the caller, together with a reason and
 * a message; there is no parsing constructor. getResultStatus reports a fixed status and
 * getResultReason boxes the stored int. toOnelineString prints the operation and the reason in
 * hex, followed by the message.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.util.Utilities;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class KMIPErrorResponse extends KMIPResponsePayload {
	private static Logger logger = Logger.getLogger(KMIPErrorResponse.class.getName());
	
	private int operation, resultReason;
	private String resultMessage;
	
	public KMIPErrorResponse(int operation, int resultReason, String resultMessage) {
		this.operation = operation;
		this.resultReason = resultReason;
		this.resultMessage = resultMessage;
	}

	@Override
	public int getOperation() {
		return operation;
	}

	@Override
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		// Logs a warning and returns null, so callers that serialize payloads get no field objects
		// from this type.
		logger.warn(Messages.getString("KMIPErrorResponse.0"));  //$NON-NLS-1$
		return null;
	}
	
	@Override
	public int getResultStatus() {
		// Operation Failed
		return 1;
	}
	
	@Override
	public Integer getResultReason() {
		return this.resultReason;
	}
	
	public String getResultMessage() {
		return resultMessage;
	}

	@Override
	public String toOnelineString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("KMIPErrorResponse");
		sb.append(" { ");
		sb.append(KMIPText.getFieldName("KMIPText.FIELD_OPERATION"));  //$NON-NLS-1$
		sb.append(": ");
		sb.append(Utilities.intToHex(operation));
		sb.append(" - ");
		sb.append(KMIPText.getFieldName("KMIPText.FIELD_RESULT_REASON"));  //$NON-NLS-1$
		sb.append(": ");
		sb.append(Utilities.intToHex(resultReason));
		sb.append(" - ");
		sb.append(KMIPText.getFieldName("KMIPText.FIELD_RESULT_MESSAGE"));
		sb.append(": ");
		sb.append(resultMessage);
		sb.append(" - ");
		return sb.toString();
	}
}
