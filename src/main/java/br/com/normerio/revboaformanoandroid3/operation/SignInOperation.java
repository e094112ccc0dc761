/*
 * Signs in as a cancelable operation by passing the stored username and password to the injected
 * authentication provider in doWork.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignInOperation extends Operation<Void> {
	
	@Inject AuthenticationProvider _authenticationProvider;
	
	private final String _username;
	private final String _password;
	
	protected SignInOperation(String username, String password) {
		super(true);
		_username = username;
		_password = password;
		// Set after the super call, so this operation ends up with the inherited flag true.
		_isCancelable = true;
	}

	@Override
	protected void doWork() throws Throwable {
        _authenticationProvider.authenticate(_username, _password, null);
	}

}
