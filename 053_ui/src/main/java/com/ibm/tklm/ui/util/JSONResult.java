package com.ibm.tklm.ui.util;

import com.ibm.json.java.JSONObject;

/**
 * This class will  store the REST result code,  content and message in JSON format
 *
 */
public class JSONResult {

    public static final String RESULT_CODE="ResultCode";
    public static final String RESULT_CONTENT="ResultContent";
    public static final String RESULT_MESSAGE="ResultMessage";

    /**
     * These codes are sent to the client as 0 for success, 1 for failure and 2 for warning.
     */
    public static final int RESULT_CODE_SUCCESS=0;
    public static final int RESULT_CODE_FAILURE=1;
    public static final int RESULT_CODE_WARNING=2;

    public static final String MESSAGE_ID="MessageId";
    public static final String MESSAGE="Message";

    private int resultCode;
    
    private String resultContent;
    private String resultMessage;


    /**
     * This method will create the <code>JSONResult</code> with result code
     *
     * @param resultCode The result code to be added to the <code>JSONResult</code>
     */
    public JSONResult(int resultCode,String errorValue,String messageID,String message){

        // errorValue becomes the content, while messageID and message are wrapped into a separate
        // JSON object.
        setResultCode(resultCode);
        setResultContent(errorValue);
        setResultMessage(messageID,message);

    }    
    
    /**
     * This method will set the result code of the <code>JSONResult</code> to the specified value
     *
     * @param code The result code for rest request
     */
    public void setResultCode(int code) {
        this.resultCode = code;
    }

    /**
     * This method will return result code of the <code>JSONResult</code>
     *
     * @return result code
     */
    public int getResultCode() {
        return resultCode;
    }

    /** 
     * This method will set the result content of the <code>JSONResult</code> to the specified value
     *
     * @param contents The result content for rest request
     */
    public void setResultContent(String contents) {
        this.resultContent = contents;
    }

    /** 
     * This method will return result content of the <code>JSONResult</code>
     *
     * @return result content
     */
    public String getResultContent() {
        return resultContent;
    }

    /**
     * This method will set the result message of the <code>JSONResult</code> as a JSON object
     * holding the message id and the message text
     *
     * @param messageID The message id
     * @param message   The message text
     */
    public void setResultMessage(String messageID,String message) {
        JSONObject messageObj=new JSONObject();
        messageObj.put(MESSAGE_ID, messageID);
        messageObj.put(MESSAGE, message);
        // The message is kept as serialized JSON text, so toString nests it as an escaped string
        // and clients must parse it a second time.
        this.resultMessage = messageObj.toString();
    }
    
    /**
     * This method will return result message of the <code>JSONResult</code>
     *
     * @return result message
     */
    public String getResultMessage(){
        return resultMessage;
    }

    /** 
     * This method will return the result code, content and message of the <code>JSONResult</code> as a JSON string
     * @return String 
     *
     */ 
    @Override
    public String toString(){

        // A new object is built on every call, so setter changes show up in the next string.
        JSONObject resultObject=new JSONObject();
        // Boxing the int lets JSONObject hold it as a number, e.g. 1 for a failure.
        resultObject.put(RESULT_CODE, (Integer)getResultCode());
        resultObject.put(RESULT_CONTENT, getResultContent());
        resultObject.put(RESULT_MESSAGE, getResultMessage());
        return resultObject.toString();
    }

}
