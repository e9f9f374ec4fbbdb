package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * This interface defines the generic template type and the supported
 * provider names.
 * 
 */
public interface KLMTemplate extends Serializable {

	/**
	 * Template type codes. The values must stay distinct so that a type can be told apart.
	 */
	public static final int TYPE_CERTIFICATE = 1;
	public static final int TYPE_UI = 2;
	public static final int TYPE_KEY = 3;
	
	/**
	 * Supported provider types
	 */
	public static final String PROVIDER_IBMJCE = "IBMJCE";
	public static final String PROVIDER_IBMJCECCA = "IBMJCECCA";
}
