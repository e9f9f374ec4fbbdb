// Stand-in for the application server's WSLogin login module: checks the name and password the
// callback handler gives against the file user registry and, on commit, adds the
// user's principal to the subject.
package com.ibm.ws.security.registry;

import com.ibm.ws.security.common.auth.WSPrincipalImpl;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class RegistryLoginModule implements LoginModule {

	private Subject subject;
	private CallbackHandler handler;
	private String user;

	public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
		this.subject = subject;
		this.handler = handler;
	}

	public boolean login() throws LoginException {
		NameCallback name = new NameCallback("user");
		PasswordCallback password = new PasswordCallback("password", false);
		try {
			handler.handle(new Callback[] { name, password });
			char[] pw = password.getPassword();
			if (name.getName() == null || pw == null || !new FileRegistry().checkPassword(name.getName(), new String(pw))) {
				throw new FailedLoginException("wrong user or password");
			}
		} catch (LoginException e) {
			throw e;
		} catch (Exception e) {
			throw (LoginException) new LoginException(e.getMessage()).initCause(e);
		}
		user = name.getName();
		return true;
	}

	public boolean commit() {
		if (user != null && subject != null && !subject.isReadOnly()) {
			subject.getPrincipals().add(new WSPrincipalImpl(user));
		}
		return user != null;
	}

	public boolean abort() {
		user = null;
		return true;
	}

	public boolean logout() {
		user = null;
		return true;
	}
}
