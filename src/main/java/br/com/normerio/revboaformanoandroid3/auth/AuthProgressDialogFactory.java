/*
 * A singleton factory that returns a new AuthProgressDialog on each createAuthProgressDialog call
 * and caches nothing.
 */
package br.com.normerio.revboaformanoandroid3.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthProgressDialogFactory {

    @Inject
    public AuthProgressDialogFactory() {
        
    }
    
    public AuthProgressDialog createAuthProgressDialog() {
        return new AuthProgressDialog();
    }

}
