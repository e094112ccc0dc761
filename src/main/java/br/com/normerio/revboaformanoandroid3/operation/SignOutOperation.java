/*
 * Signs out as an operation by calling logout on the injected authentication provider in doWork.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignOutOperation extends Operation<Void> {
	@Inject AuthenticationProvider _authenticationProvider;
	
	protected SignOutOperation() {
		super(true);
	}

	@Override
	protected void doWork() throws Throwable {
		_authenticationProvider.logout();
	}
}
