/*
 * Carries the set of query functions a KMIP 1.1 Query request asks for, as booleans, and converts
 * that set to and from a list of Query Function enumerations. Building adds the two 1.1 flags
 * after the list the parent class produces. Parsing scans the range once per function through
 * has(), then scans it again and sends every element whose tag is not the query-function tag to
 * handleUnrecognized. Subclasses extend both directions by calling has() and add() with further
 * function numbers.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataEnumeration;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;

import java.util.ArrayList;

/**
 * Query request payload of KMIP 1.1: adds the Query Extension List (5) and Query Extension Map (6)
 * functions.
 */
public class KMIPv11QueryRequest extends KMIPQueryRequest {

	/**
	 * Tag shared by every query-function enumeration; has(), add() and the foreign-tag filter in
	 * the parsing constructor all key on it.
	 */
	protected static final int QUERY_FUNCTION = 0x420074;

	private boolean queryExtensionList;
	private boolean queryExtensionMap;

	public KMIPv11QueryRequest(boolean operations, boolean objects, boolean serverInformation, boolean applicationNamespaces,
			boolean extensionList, boolean extensionMap) {
		super(operations, objects, serverInformation, applicationNamespaces);
		this.queryExtensionList = extensionList;
		this.queryExtensionMap = extensionMap;
	}

	/**
	 * Each level reads the query functions it knows from the list; other tags go to
	 * handleUnrecognized.
	 */
	public KMIPv11QueryRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		// Each flag costs a separate pass over v. A function listed twice still reads as true, and
		// an absent one reads as false.
		super(has(v, index, size, 1), has(v, index, size, 2), has(v, index, size, 3), has(v, index, size, 4));
		queryExtensionList = has(v, index, size, 5);
		queryExtensionMap = has(v, index, size, 6);
		// Only the tag is checked here, so a query-function element whose value no level knows is
		// never passed to handleUnrecognized.
		for (int i = index; i < size; i++) {
			KMIPDataTypeObject o = v.get(i);
			if (o != null && o.getTag() != QUERY_FUNCTION)
				handleUnrecognized(context, o);
		}
	}

	/**
	 * @return whether v[index..size) holds the query function
	 */
	protected static boolean has(ArrayList<KMIPDataTypeObject> v, int index, int size, int function) throws KMIPException {
		for (int i = index; i < size; i++) {
			KMIPDataTypeObject o = v.get(i);
			// getDataEnum is only reached once the tag matches, so elements with other tags are
			// never read as enumerations. Example: v = [Function 5] gives has(...,5) true and
			// has(...,6) false.
			if (o != null && o.getTag() == QUERY_FUNCTION && o.getDataEnum(QUERY_FUNCTION).getValue() == function)
				return true;
		}
		return false;
	}

	/**
	 * Appends to o in place, and a false flag adds nothing, so the output order follows the order
	 * of the add calls.
	 */
	protected static void add(ArrayList<KMIPDataTypeObject> o, boolean query, int function) {
		if (query) o.add(new KMIPDataEnumeration(QUERY_FUNCTION, function));
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		// Parent functions come first, then 5, then 6; subclasses append after these.
		ArrayList<KMIPDataTypeObject> o = super.getKMIPDataTypeObjects();
		add(o, queryExtensionList, 5);
		add(o, queryExtensionMap, 6);
		return o;
	}

	public boolean queryExtensionList() {
		return queryExtensionList;
	}

	public boolean queryExtensionMap() {
		return queryExtensionMap;
	}
}
