/*
 * Checked exception that the TTLV decoder throws for input it cannot decode, either with a message
 * alone or wrapping a cause.
 */
package com.ibm.tklm.kmip.decoder;

public class DecoderException extends Exception {

    
    private static final long serialVersionUID = -4185553860181951506L;

    public DecoderException(){
        super();
    }
    
    public DecoderException(String string){
        super(string);
    }
    
    public DecoderException(String string, Throwable cause){
    	super(string,cause);
    }
}
