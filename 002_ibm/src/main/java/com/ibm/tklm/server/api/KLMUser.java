package com.ibm.tklm.server.api;

/**
 * A user of the user service.
 */
public class KLMUser {
}
