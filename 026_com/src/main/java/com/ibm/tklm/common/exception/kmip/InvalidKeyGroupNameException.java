/*
 * Reports a rejected key group name as an InvalidFieldException. The name is wrapped as the single
 * message argument beside a fixed code, and there is no no-argument or free-message constructor.
 */
package com.ibm.tklm.common.exception.kmip;

public class InvalidKeyGroupNameException extends InvalidFieldException {
	private static final long serialVersionUID = 4297509273935845609L;

	private static final String invalidKeyGrpName = "CTGKM1537E";

	public InvalidKeyGroupNameException(String name) {
		super(invalidKeyGrpName, new Object[]{name});
	}
	
	public InvalidKeyGroupNameException(String name, Throwable cause) {
        super(invalidKeyGrpName, new Object[]{name}, cause);
    }
}
