/*
 * Holds a signing result: an identifier string, the output bytes and, only when built with the
 * three-argument constructor, a correlation value.
 */
package com.ibm.tklm.common.vobjects.kmip;

public class SignResponse {
    private String uniqueIdentifier;
    private byte[] data;
    private byte[] correlationValue;

    //Without a correlationValue it stays null
    public SignResponse(String uniqueIdentifier, byte[] data){
        this.uniqueIdentifier = uniqueIdentifier;
        this.data = data;
    }

    public SignResponse(String uniqueIdentifier, byte[] data, byte[] correlationValue){
        this.uniqueIdentifier = uniqueIdentifier;
        this.data = data;
        this.correlationValue = correlationValue;
    }

    public String getUniqueIdentifier() {
        return this.uniqueIdentifier;
    }

    /**
     * Returns the stored array itself, not a copy, so the caller and this object share its
     * contents.
     */
    public byte[] getData() {
        return this.data;
    }

    public byte[] getCorrelationValue(){
        return this.correlationValue;
    }
}
