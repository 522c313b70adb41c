/*
 * Defines storage for a login token, email and password, plus login-state checks and clearing.
 */
package net.solnora.app.buyer.api;

public interface Session {

    void saveToken(String token);

    String getToken();

    void saveEmail(String email);

    String getEmail();

    void savePassword(String password);

    String getPassword();

    boolean isLoggedIn();

    void invalidate();
}
