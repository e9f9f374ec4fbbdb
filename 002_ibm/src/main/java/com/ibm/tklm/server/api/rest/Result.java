/*
 * Builds the GUI result envelope. The constructor turns the message ID and text into a small JSON
 * string at once, and toString places the code, the content and that string into an outer JSON
 * object.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.json.java.JSONObject;

/*
 * The result of a REST request for the GUI: result code (0 success, 1 failure, 2 warning),
 * content and message, written as a JSON string.
 */
public class Result {

	public static final String RESULT_CODE = "ResultCode";
	public static final String RESULT_CONTENT = "ResultContent";
	public static final String RESULT_MESSAGE = "ResultMessage";
	public static final String MESSAGE_ID = "MessageId";
	public static final String MESSAGE = "Message";

	private int resultCode;
	private String resultContent;
	private String resultMessage;

	public Result(int resultCode, String content, String messageID, String message) {
		this.resultCode = resultCode;
		this.resultContent = content;
		// The message is stored already serialized, so the outer object holds ResultMessage as a
		// quoted string such as {"MessageId":...,"Message":...}. A reader must parse that value a
		// second time.
		JSONObject messageObj = new JSONObject();
		messageObj.put(MESSAGE_ID, messageID);
		messageObj.put(MESSAGE, message);
		this.resultMessage = messageObj.toString();
	}

	public String getResultMessage() {
		return resultMessage;
	}

	@Override
	public String toString() {
		JSONObject resultObject = new JSONObject();
		// The int is boxed to Integer so the code is written as a JSON number rather than a
		// string.
		resultObject.put(RESULT_CODE, (Integer) resultCode);
		resultObject.put(RESULT_CONTENT, resultContent);
		resultObject.put(RESULT_MESSAGE, resultMessage);
		return resultObject.toString();
	}
}
