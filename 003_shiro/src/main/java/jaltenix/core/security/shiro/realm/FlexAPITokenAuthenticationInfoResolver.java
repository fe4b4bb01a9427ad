/*
 * Turns an API token into Shiro authentication info by looking up the token's user name and hash
 * in the database. The constructor fixes the data source and the realm name that every resulting
 * info carries. getFlexAPITokenAuthenticationInfo runs the token query once per call on its own
 * connection, which both try blocks close. It reports a missing row and a database error as
 * different Shiro exceptions.
 */
package jaltenix.core.security.shiro.realm;

import jaltenix.core.security.shiro.token.FlexAPIToken;
import jaltenix.core.security.shiro.token.FlexAPITokenAuthenticationInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.IncorrectCredentialsException;

/**
 * Looks an API token up with FlexJdbcRealm.tokenAuthenticationQuery.
 */
public class FlexAPITokenAuthenticationInfoResolver
{
    private final DataSource mDataSource;
    private final String mRealmName;

    public FlexAPITokenAuthenticationInfoResolver(DataSource pDataSource, String pRealmName)
    {
        mDataSource = pDataSource;
        mRealmName = pRealmName;
    }

    /**
     * @throws IncorrectCredentialsException when no active token of an active user matches
     */
    public FlexAPITokenAuthenticationInfo getFlexAPITokenAuthenticationInfo(AuthenticationToken pToken)
    {
        // The caller must pass a FlexAPIToken; any other token type fails here with a
        // ClassCastException.
        FlexAPIToken token = (FlexAPIToken) pToken;
        try (Connection connection = mDataSource.getConnection();
             PreparedStatement ps = connection.prepareStatement(FlexJdbcRealm.tokenAuthenticationQuery))
        {
            // The placeholder order of tokenAuthenticationQuery is user name first, then token
            // hash.
            ps.setString(1, token.getUsername());
            ps.setString(2, token.getTokenHash());
            try (ResultSet rs = ps.executeQuery())
            {
                // No row means no match, so the credentials are rejected rather than reported as
                // an error.
                if (!rs.next())
                {
                    throw new IncorrectCredentialsException("No active API token matches for user [" + token.getUsername() + "]");
                }
                // Only the first row is read: its first column becomes the token name and its
                // second the expiry.
                return new FlexAPITokenAuthenticationInfo(token.getUsername(), token.getTokenHash(), mRealmName, rs.getString(1),
                    rs.getTimestamp(2));
            }
        }
        catch (SQLException e)
        {
            // A database failure is wrapped as a plain AuthenticationException with the cause
            // kept, so callers can tell it apart from a non-matching token.
            throw new AuthenticationException("API token lookup failed for user [" + token.getUsername() + "]", e);
        }
    }
}
