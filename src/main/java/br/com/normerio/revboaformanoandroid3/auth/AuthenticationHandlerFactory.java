/*
 * Creates an AuthenticationHandler for a fragment and injects it through the application graph
 * before returning it.
 */
package br.com.normerio.revboaformanoandroid3.auth;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthenticationHandlerFactory {

    @Inject public AuthenticationHandlerFactory() { }

    public AuthenticationHandler createAuthenticationHandler(
            NativeAuthenticationFragment authFragment) {

        AuthenticationHandler handler = new AuthenticationHandler(authFragment);

        // Sets the handler's _authenticationModel and _threadUtils, which its constructor leaves
        // null.
        _applicationGraph.inject(handler);

        return handler;
    }

    @Inject ObjectGraph _applicationGraph;
}
