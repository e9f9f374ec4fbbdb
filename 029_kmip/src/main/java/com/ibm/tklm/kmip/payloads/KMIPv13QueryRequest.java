/*
 * Carries a KMIP 1.3 Query request: the version 1.2 query request plus five more query-function
 * flags. Each flag is paired with a function number, from 8 for RNGs to 12 for client registration
 * methods. The flags are read from the parsed range with has and written back with add, after the
 * superclass functions.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;

import java.util.ArrayList;

/**
 * Query request payload of KMIP 1.3: adds the Query RNGs (8), Validations (9), Profiles (10),
 * Capabilities (11) and Client Registration Methods (12) functions.
 */
public class KMIPv13QueryRequest extends KMIPv12QueryRequest {

	/**
	 * Plain booleans, not data objects: their presence on the wire is decided only when the list
	 * is built.
	 */
	private boolean queryRngs;
	private boolean queryValidations;
	private boolean queryProfileInformation;
	private boolean queryCapabilities;
	private boolean queryClientRegistrationMethods;

	/**
	 * The first seven flags go to the superclass; the five new ones are only stored here.
	 */
	public KMIPv13QueryRequest(boolean operations, boolean objects, boolean serverInformation, boolean applicationNamespaces,
			boolean extensionList, boolean extensionMap, boolean attestationType, boolean rngs, boolean validations,
			boolean profiles, boolean capabilities, boolean clientRegistrationMethods) {
		super(operations, objects, serverInformation, applicationNamespaces, extensionList, extensionMap, attestationType);
		this.queryRngs = rngs;
		this.queryValidations = validations;
		this.queryProfileInformation = profiles;
		this.queryCapabilities = capabilities;
		this.queryClientRegistrationMethods = clientRegistrationMethods;
	}

	/**
	 * Each flag is set from has over the same v[index..size) range the superclass read, with its
	 * function number. For example, a function 11 in the range sets queryCapabilities.
	 */
	public KMIPv13QueryRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		super(context, v, index, size);
		queryRngs = has(v, index, size, 8);
		queryValidations = has(v, index, size, 9);
		queryProfileInformation = has(v, index, size, 10);
		queryCapabilities = has(v, index, size, 11);
		queryClientRegistrationMethods = has(v, index, size, 12);
	}

	/**
	 * Each flag is handed to add with its function number, in order 8 to 12, after the superclass
	 * functions.
	 */
	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> o = super.getKMIPDataTypeObjects();
		add(o, queryRngs, 8);
		add(o, queryValidations, 9);
		add(o, queryProfileInformation, 10);
		add(o, queryCapabilities, 11);
		add(o, queryClientRegistrationMethods, 12);
		return o;
	}

	public boolean queryRngs() {
		return queryRngs;
	}

	public boolean queryValidations() {
		return queryValidations;
	}

	public boolean queryProfileInformation() {
		return queryProfileInformation;
	}

	public boolean queryCapabilities() {
		return queryCapabilities;
	}

	public boolean queryClientRegistrationMethods() {
		return queryClientRegistrationMethods;
	}
}
