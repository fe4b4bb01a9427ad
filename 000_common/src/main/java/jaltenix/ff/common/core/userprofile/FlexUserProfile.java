/*
 * Mutable, serializable holder for a user's name, internal id, personal details and roles, filled
 * through setters. Every field starts out null.
 */
package jaltenix.ff.common.core.userprofile;

import java.io.Serializable;
import java.util.Collection;

/**
 * The signed-in user of the current request.
 */
public class FlexUserProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mUserName;
    private Long mUserInternalId;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    /**
     * The collection is stored and returned as given, so a caller's later changes through either
     * reference show up in the profile.
     */
    private Collection<String> mRoles;

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String pUserName) {
        mUserName = pUserName;
    }

    public Long getUserInternalId() {
        return mUserInternalId;
    }

    public void setUserInternalId(Long pUserInternalId) {
        mUserInternalId = pUserInternalId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String pFirstName) {
        mFirstName = pFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String pLastName) {
        mLastName = pLastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String pEmail) {
        mEmail = pEmail;
    }

    public Collection<String> getRoles() {
        return mRoles;
    }

    public void setRoles(Collection<String> pRoles) {
        mRoles = pRoles;
    }

    @Override
    public String toString() {
        // Only user name, internal id and roles are printed; first name, last name and email are
        // left out.
        return "FlexUserProfile[userName=" + mUserName + ", userInternalId=" + mUserInternalId + ", roles=" + mRoles
                + "]";
    }
}
