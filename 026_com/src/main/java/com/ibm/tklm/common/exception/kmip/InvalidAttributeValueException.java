/*
 * Reports a bad attribute value as an InvalidFieldException. Both constructors use the fixed
 * VALUE_OUT_OF_RANGE code, with the attribute name and the value as message arguments.
 */
package com.ibm.tklm.common.exception.kmip;

public class InvalidAttributeValueException extends InvalidFieldException {
	private static final long serialVersionUID = 4297509273935845609L;

	private static final String VALUE_OUT_OF_RANGE = "CTGKM1557E";


	/**
	 * Argument order is fixed: index 0 holds the attribute name and index 1 the value.
	 */
	public InvalidAttributeValueException(String attributeName, String value) {
		super(VALUE_OUT_OF_RANGE, new Object[]{attributeName, value});
	}

	public InvalidAttributeValueException(String attributeName, String value, Throwable cause)
	{
	   super(VALUE_OUT_OF_RANGE, new Object[]{attributeName, value}, cause);
	}
}
