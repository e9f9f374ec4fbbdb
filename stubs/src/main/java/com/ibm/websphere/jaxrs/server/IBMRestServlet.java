// Stand-in for com.ibm.websphere.jaxrs.server.IBMRestServlet (the maker's JAX-RS servlet), handing on to the Jersey servlet container.
package com.ibm.websphere.jaxrs.server;

import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Serves the JAX-RS application named by the servlet's javax.ws.rs.Application init parameter.
 */
public class IBMRestServlet extends ServletContainer {

	private static final long serialVersionUID = 1L;
}
