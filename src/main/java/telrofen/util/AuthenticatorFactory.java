package telrofen.util;

/*
    Interface for authenticator factories
*/
public interface AuthenticatorFactory {
    public AuthenticateInterface createAuthenticator();
}
