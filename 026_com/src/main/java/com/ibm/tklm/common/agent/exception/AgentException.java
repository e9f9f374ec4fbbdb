/*
 * Exception type for agent code with no state or behavior of its own. Each constructor passes its
 * arguments unchanged to the matching KLMException constructor, so message IDs, argument arrays,
 * causes, major and minor codes, byte input with an encoding, and the string-and-flag form are all
 * handled there.
 */
package com.ibm.tklm.common.agent.exception;

import com.ibm.tklm.common.exception.KLMException;

public class AgentException extends KLMException {

	private static final long serialVersionUID = 1L;

	public AgentException() {
		super();
	}
	
	public AgentException(String messageID) {
		super(messageID);
	}
	
	public AgentException(String messageID, Object obj[]) {
		super(messageID, obj);
	}
	
	public AgentException(String messageID, Throwable cause){
		super(messageID, cause);
	}
	
	public AgentException(String messageID, Object obj[], Throwable cause) {
		super(messageID, obj, cause);
	}
	
	public AgentException(Throwable cause) {
		super(cause);
	}
	
	public AgentException(int major) {
		super(major);
	}
	
	public AgentException(int major, int minor, String extra_info) {
		super(major, minor, extra_info);
	}
	
	public AgentException(int major, int minor, String messageID, Object obj[]) {
		super(major, minor, messageID, obj);
	}
	
	public AgentException(byte bytes[], String encoding) {
		super(bytes, encoding);
	}
	
	public AgentException(String string, boolean flag) {
		super(string, flag);
	}
}
