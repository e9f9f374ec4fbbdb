/*
 * Holds the result of an audited action: a success flag, optional major and minor status codes and
 * an optional failure reason, all set at construction and rendered by toString as one
 * semicolon-separated string.
 */
package com.ibm.tklm.common.audit;

import java.io.Serializable;

public class AuditOutcomeType implements Serializable {

	private static final long serialVersionUID = -7949129263235244381L;

	private boolean result;

	/**
	 * Both codes start at STATUS_UNDEFINED, so the shorter constructors leave them unset and
	 * toString omits them.
	 */
	private int majorStatus = STATUS_UNDEFINED;
	private int minorStatus = STATUS_UNDEFINED;
	private String failureReason;
	
	// define STATUS_UNDEFINED
	public static final int  STATUS_UNDEFINED = 9999;
	
	/*
	 * Constructor
	 */
	public AuditOutcomeType(boolean result, int majorStatus, int minorStatus, String reason) {
		 this.result = result;
		 this.majorStatus = majorStatus;
		 this.minorStatus = minorStatus;
		 this.failureReason = reason;
	}
	
	/*
	 * Constructor with only result and reason as parameters.
	 */
	public AuditOutcomeType(boolean result, String reason) {
		this.result = result;
		this.failureReason = reason;
	}

	/*
	 * Constructor with only result as parameter.
	 */
	public AuditOutcomeType(boolean result) {
		this.result = result;
	}
	
	public int getMajorStatus() {
		 return this.majorStatus;
	}
	
	public int getMinorStatus() {
		return this.minorStatus;
	}
	
	public String getFailureReason() {
		return this.failureReason;
	}
	
	public boolean getResult() {
		return this.result;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (result) {
			sb.append("Success");
		} else {
			sb.append("Failure");
		}
		// Codes print only when the major code is set, e.g. a failure with major 3 and unset minor
		// gives "Failure;major status=3;minor status=undefined"; a minor code alone never prints.
		if (majorStatus != STATUS_UNDEFINED) {
			sb.append(";major status=" + majorStatus);
			if (minorStatus == STATUS_UNDEFINED ) {
				sb.append(";minor status=undefined");
			} else {
				sb.append(";minor status=" + minorStatus);
			}
		}
		if (failureReason != null) {
			sb.append(";failure reason=" + failureReason);
		}
		return sb.toString();
	}
}
