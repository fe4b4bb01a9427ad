/*
 * A one-field data object whose getter and setter pass the password through unchanged.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

/**
 * The current user's password, given to confirm a sensitive change.
 */
public class ConfirmPasswordInput extends FlexDataObject
{
    private static final long serialVersionUID = 1L;

    private String mPassword;

    public String getPassword()
    {
        return mPassword;
    }

    public void setPassword(String pPassword)
    {
        mPassword = pPassword;
    }

    @Override
    public String toString()
    {
        // Returns fixed masked text and never reads mPassword, so printing or logging the object
        // shows no password.
        return "ConfirmPasswordInput[*****]";
    }
}
