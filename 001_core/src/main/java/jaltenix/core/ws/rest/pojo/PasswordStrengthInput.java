/*
 * Holds a password and the username it is meant for, each stored and returned as given through a
 * plain getter and setter, with no checks.
 */
package jaltenix.core.ws.rest.pojo;

/**
 * POJO representing a password strength request
 */
public class PasswordStrengthInput {
    private String  mPassword;
    private String  mForUsername;
    public PasswordStrengthInput() {}
    
    public String getPassword() {return mPassword;}
    public void setPassword(String pPassword) {mPassword = pPassword;}
    public String getForUsername() {return mForUsername;}
    public void setForUsername(String pForUsername) {mForUsername = pForUsername;}
}
