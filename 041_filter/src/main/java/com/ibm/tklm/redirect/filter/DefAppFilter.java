/*
 * Intercepts every request passing through the filter and sends logout requests to the
 * application's start page instead of letting them continue. When the request URI contains the
 * logout marker, it reads the logout parameters for tracing and has showPage issue a non-cached
 * redirect. Any other request is handed straight to the next filter in the chain.
 */
package com.ibm.tklm.redirect.filter;

import com.ibm.tklm.common.debug.KMSDebug;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefAppFilter implements Filter {
	
	private static final String CLASS_NAME = DefAppFilter.class.getName();
	private static final KMSDebug debug = KMSDebug.getDebug();

	
	public void destroy() {
	}

	
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
			FilterChain chain) throws IOException, ServletException {
		String method_name = "doFilter";

		@SuppressWarnings("unused")
		ServletContext sc = servletRequest.getServletContext();
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		String file = request.getRequestURI();
		debug.trace("server", CLASS_NAME, method_name, "page : " + file);		
		
		// Substring test on the whole URI, so "/app/x/ibm_security_logout" also matches; matching
		// requests never reach the chain, so later filters and the target resource do not run.
		if(file != null && file.contains("ibm_security_logout"))
		{			
			debug.trace("server", CLASS_NAME, method_name, "In Filter File : ibm_security_logout ");
			String pageUrl = null;

			// Both parameters are only written to the trace and do not affect where the redirect
			// goes.
			String exitPageparam = request.getParameter("logoutExitPage");
			String sessionStatus = request.getParameter("invalid");

			debug.trace("server", CLASS_NAME, method_name, "Exit page :  " + exitPageparam +" , sessionStatus : " + sessionStatus);
			showPage(request,response,"/index.jsp");			
		}
		else
		{
			debug.trace("server", CLASS_NAME, method_name, "chain.dofilter called");
			chain.doFilter(request, response);
		}
	}
	
	
	/**
	 * Redirects to a page inside this web application after marking the response as not cacheable.
	 */
	private void showPage(HttpServletRequest request, HttpServletResponse response,String page ) throws IOException, ServletException
	{
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control","no-store"); // HTTP 1.1
		response.setHeader("Pragma","no-cache"); // HTTP 1.0
		response.setDateHeader("Expires", 0); // Proxies.
		// Prefixing the context path keeps the redirect inside this application, e.g. "/app" plus
		// "/index.jsp" gives "/app/index.jsp".
		String urlredirect = request.getContextPath() + page;	
		response.sendRedirect(urlredirect);
	}

	
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

}
