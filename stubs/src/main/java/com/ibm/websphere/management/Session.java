// Stand-in for the application server's admin session: identifies one client's workspace of
// configuration changes.
package com.ibm.websphere.management;

import java.io.Serializable;
import java.util.UUID;

public class Session implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String sessionId = UUID.randomUUID().toString();

	public String toString() {
		return sessionId;
	}
}
