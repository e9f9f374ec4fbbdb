/*
 * One-method contract: implementations return the seed as a long or fail with KLMException.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;

/**
 * Source of the seed the server instance id is calculated from.
 */
public interface ISeedGeneration {

	public long generateSeed() throws KLMException;
}
