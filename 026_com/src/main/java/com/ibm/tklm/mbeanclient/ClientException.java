/*
 * Carries either a numeric status code, whose text is looked up in StatusCode, or a message or
 * cause, in which case the code is UNDEFINED. getMessage chooses between these texts each time it
 * is called.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;

public class ClientException extends KLMException {
    
    /**
     * Set to UNDEFINED by the Throwable constructor, so getMessage then uses the text derived from
     * the cause.
     */
    private int code;
    /**
     * Integer.MIN_VALUE marks "no code", so this value is never treated as a real status code.
     */
    public static final int UNDEFINED = Integer.MIN_VALUE; 
    
    public ClientException(Throwable t) {
        super(t);
        this.code = UNDEFINED;
    }
    
    public ClientException(int code) {
        super(errorMessage(code));
        this.code = code;
    }
    
    public ClientException(String message) {
        super(message);
        this.code = UNDEFINED;
    }
    
    static String errorMessage(int code) {
        String result = "Unknown error";
        if (code != UNDEFINED)
            result = StatusCode.getMessage(code);
        return result;
    }

    @Override
    public String getMessage() {
        String result = null;
        if (code != UNDEFINED)
            result = StatusCode.getMessage(code);
        else {
            result = super.getMessage();
            // A cause-built exception with no text of its own still reports "Unknown error" rather
            // than null.
            if(result == null)
                result = "Unknown error";
        }
        return result;
    }
    
    public int getErrorCode() {
        return code;
    }

}
