/*
 * A source of authentication state for AuthenticationModel, which listens on getChangedSignal for
 * single PropertyChange events named isAuthenticated and isAuthenticationEnabled; authenticate may
 * throw.
 */
package br.com.normerio.revboaformanoandroid3.auth;

import br.com.normerio.revboaformanoandroid3.signal.PropertyChange;
import br.com.normerio.revboaformanoandroid3.signal.Signal;

public interface AuthenticationProvider {
    public boolean isAuthenticated();
    public boolean isAuthenticationUsingWebView();
    public boolean isAuthenticationEnabled();
    public boolean authenticate(String authId, String password, String cookie) throws Exception;
    public void logout();
    public Signal<PropertyChange<AuthenticationProvider>> getChangedSignal();
}
