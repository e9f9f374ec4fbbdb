package com.ibm.tklm.server.api;

/**
 * Common type of the services handed out by ServiceFactory.
 */
public interface KLMService {
}
