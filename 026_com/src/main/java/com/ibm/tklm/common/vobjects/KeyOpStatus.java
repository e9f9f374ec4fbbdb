/*
 * Collects per-alias results of a batch key operation: the operation calls the add methods as each
 * alias finishes, and the caller reads the lists afterwards.
 */
package com.ibm.tklm.common.vobjects;

import com.ibm.tklm.common.exception.KLMException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a batch key operation: the aliases that succeeded, already existed or failed, and
 * the exceptions collected for the failures. All lists start empty.
 */
public class KeyOpStatus implements Serializable {

	private static final long serialVersionUID = -6083511204870612473L;

	private List<String> successfulAliasList = new ArrayList<String>();
	private List<String> duplicatedAliasList = new ArrayList<String>();
	private List<String> failedAliasList = new ArrayList<String>();
	private List<KLMException> exceptions = new ArrayList<KLMException>();

	/**
	 * Returns the live list, so the caller also sees aliases added later.
	 */
	public List<String> getSuccessfulAliasList() {
		return successfulAliasList;
	}

	/**
	 * Replaces the list by reference. It must be non-null and modifiable, because
	 * addSuccessfulAlias appends to whatever list is set here.
	 */
	public void setSuccessfulAliasList(List<String> successfulAliasList) {
		this.successfulAliasList = successfulAliasList;
	}

	public void addSuccessfulAlias(String alias) {
		successfulAliasList.add(alias);
	}

	public List<String> getDuplicatedAliasList() {
		return duplicatedAliasList;
	}

	/**
	 * Same rule as setSuccessfulAliasList: addDuplicatedAlias appends to this list.
	 */
	public void setDuplicatedAliasList(List<String> duplicatedAliasList) {
		this.duplicatedAliasList = duplicatedAliasList;
	}

	public void addDuplicatedAlias(String alias) {
		duplicatedAliasList.add(alias);
	}

	public List<String> getFailedAliasList() {
		return failedAliasList;
	}

	/**
	 * Same rule: addFailedAlias appends to this list.
	 */
	public void setFailedAliasList(List<String> failedAliasList) {
		this.failedAliasList = failedAliasList;
	}

	public void addFailedAlias(String alias) {
		failedAliasList.add(alias);
	}

	/**
	 * The list is returned as a raw List because callers read it both as a list of KLMException
	 * and as a list of Exception.
	 */
	@SuppressWarnings("rawtypes")
	public List getExceptions() {
		return exceptions;
	}

	/**
	 * There is no setter, so this list is always the one created with the object.
	 */
	public void addException(KLMException exception) {
		exceptions.add(exception);
	}

}
