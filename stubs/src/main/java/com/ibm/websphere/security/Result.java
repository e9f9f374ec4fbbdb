// Stand-in for the application server's user-registry search result: the names found.
package com.ibm.websphere.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	private List list = new ArrayList();

	public List getList() {
		return list;
	}
}
