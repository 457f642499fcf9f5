/*
 * Supplies a new AppAuthenticator for each createAuthenticator call, so callers never share an
 * authenticator instance.
 */
package telrofen.admin.server;

import telrofen.util.AuthenticateInterface;
import telrofen.util.AuthenticatorFactory;

/**
 * Implementiong the AuthenticatorFactory.
 */
public class DefaultAuthenticatorFactory implements AuthenticatorFactory {
    public AuthenticateInterface createAuthenticator() {
        return new AppAuthenticator();
    }
}
