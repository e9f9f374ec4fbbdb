package com.ibm.tklm.server.api;

/**
 * A role assigned to a user by the user service.
 */
public class KLMRole {
}
