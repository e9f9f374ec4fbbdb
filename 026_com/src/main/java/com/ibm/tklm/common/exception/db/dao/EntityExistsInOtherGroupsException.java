/*
 * Marks a group membership conflict. It declares no constructor, so only the implicit no-argument
 * one exists.
 */
package com.ibm.tklm.common.exception.db.dao;

/**
 * An entity cannot be added to a group because it is already a member of another group.
 */
public class EntityExistsInOtherGroupsException extends TklmDataStoreException {

	private static final long serialVersionUID = 1L;
}
