/*
 * Holds a signature-verification result: an identifier string, data bytes, an int validity
 * indicator and, only from the four-argument constructor, a correlation value.
 */
package com.ibm.tklm.common.vobjects.kmip;

public class SignVerifyResponse {
    private String uniqueIdentifier;
    private byte[] data;
    /**
     * Kept as the raw int passed in; no range or meaning is checked here.
     */
    private int validityIndicator;
    private byte[] correlationValue;

    //Without a correlationValue it stays null
    public SignVerifyResponse(String uniqueIdentifier, byte[] data, int validityIndicator){
        this.uniqueIdentifier = uniqueIdentifier;
        this.data = data;
        this.validityIndicator = validityIndicator;
    }

    public SignVerifyResponse(String uniqueIdentifier, byte[] data, int validityIndicator, byte[] correlationValue){
        this.uniqueIdentifier = uniqueIdentifier;
        this.data = data;
        this.validityIndicator = validityIndicator;
        this.correlationValue = correlationValue;
    }

    public String getUniqueIdentifier() {
        return this.uniqueIdentifier;
    }

    /**
     * Returns the stored array itself, so changes made by the caller also change this object's
     * data.
     */
    public byte[] getData() {
        return this.data;
    }

    public int getValidityIndicator() {
        return this.validityIndicator;
    }

    public byte[] getCorrelationValue(){
        return this.correlationValue;
    }
}
