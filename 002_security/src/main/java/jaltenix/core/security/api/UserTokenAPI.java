/*
 * Issues, looks up, lists, deletes and purges API tokens for users, storing only a SHA-256 hex
 * hash of each token. A token value is made once in insertToken and returned to the caller, and
 * the row keeps only hashToken of it, so getUserDetailByToken and
 * updateLastAccessedOnTimeAndOrigin must hash or receive the hash before matching. Internal tokens
 * for calls to other applications are created on first request and then served from a static map
 * shared by every instance. Each public method opens its own transaction, commits its changes
 * itself and turns SQLException into the exception from handleException.
 */
package jaltenix.core.security.api;

import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.jdbc.UserDBAccess;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserTokenDBRow;
import jaltenix.core.security.jdbc.generated.queries.user.FlxUserByUserTokenQuery;
import jaltenix.core.security.jdbc.generated.queries.user.FlxUserByUserTokenQueryResultRow;
import jaltenix.core.security.pojo.FlxUserTokenDataObject;
import jaltenix.core.security.pojo.InternalUserTokenKeyDataObject;
import jaltenix.core.security.pojo.SecureStringDataObject;
import jaltenix.core.services.security.FlexAccessChecker;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * API tokens: a token is shown once when created; only its SHA-256 hash is stored, and logins look
 * the hash up.
 */
public class UserTokenAPI extends FlexCoreSecurityServicesAPI
{
    /**
     * One generator shared by all instances; insertToken draws the 32 bytes of each new token from
     * it.
     */
    private static final SecureRandom sRandom = new SecureRandom();
    /**
     * Holds one internal token per key for as long as the class is loaded; it is never removed
     * from, so a key gets its token created only once.
     */
    private static final Map<InternalUserTokenKeyDataObject, SecureStringDataObject> sInternalTokens = new ConcurrentHashMap<>();

    public UserTokenAPI()
    {
    }

    /**
     * The stored form of a token.
     */
    public static String hashToken(String pToken)
    {
        try
        {
            // HexFormat.of() gives lowercase hex, so any 32-byte digest becomes 64 characters, and
            // the same token always yields the same stored string for lookups; pToken must not be
            // null.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(pToken.getBytes(StandardCharsets.UTF_8)));
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must support SHA-256, so this is not expected; it is rethrown
            // unchecked so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user and active token that pToken is, optionally only of user pUserName; null if none.
     * Expired tokens are returned too; the realm refuses them.
     */
    public FlxUserByUserTokenQueryResultRow getUserDetailByToken(String pUserName, String pToken)
    {
        // Null or empty tokens return null before any transaction is opened.
        if (FlexCommonUtils.isEmpty(pToken))
        {
            return null;
        }
        try (var transaction = initiateTransaction("getUserDetailByToken"))
        {
            FlxUserByUserTokenQuery query = new FlxUserByUserTokenQuery();
            FlexDBQueryCriteria criteria = query.createQueryCriteria();
            // The raw token is never compared; it is hashed here exactly as insertToken hashed it
            // when storing.
            criteria.andEqual(FlxUserByUserTokenQueryResultRow.TOKENHASH_INDEX, hashToken(pToken));
            if (FlexCommonUtils.isNotEmpty(pUserName))
            {
                // The user name filter is optional and case-insensitive, so "Bob" matches a row
                // for "bob".
                criteria.andEqualIgnoreCase(FlxUserByUserTokenQueryResultRow.USERNAME_INDEX, pUserName);
            }
            // At most one row is read; with none the method returns null.
            List<FlxUserByUserTokenQueryResultRow> rows = query.selectAll(transaction, 1);
            return rows.isEmpty() ? null : rows.get(0);
        }
        catch (SQLException pE)
        {
            throw handleException(pE);
        }
    }

    /**
     * The internal user's API token for calls to other applications, made on first use and kept in
     * memory for the life of the server.
     */
    public SecureStringDataObject loadToken(InternalUserTokenKeyDataObject pKey)
    {
        // computeIfAbsent runs the lambda at most once per key while no mapping exists; if it
        // throws, nothing is recorded and the next call tries again.
        return sInternalTokens.computeIfAbsent(pKey, key -> {
            FlxUserTokenDataObject token = new FlxUserTokenDataObject();
            // The name carries the application owner and the current time in milliseconds, e.g. an
            // owner X at time 1000 gives "INTERNAL_X_1000".
            token.setTokenName("INTERNAL_" + key.getApplicationOwner() + "_" + System.currentTimeMillis());
            try (var transaction = initiateTransaction("loadToken"))
            {
                // Internal tokens always belong to the internal user found through UserDBAccess.
                token.setUserId(new UserDBAccess(transaction).getInternalUserId());
                String value = insertToken(transaction, token);
                // The insert is committed before the value goes into the map, so the cached value
                // always has a stored row behind it.
                transaction.commit();
                return new SecureStringDataObject(value);
            }
            catch (SQLException pE)
            {
                throw handleException(pE);
            }
        });
    }

    /**
     * Writes the current time and pOrigin to every token row whose hash equals pTokenHash, then
     * commits; a hash with no rows commits nothing.
     */
    public void updateLastAccessedOnTimeAndOrigin(String pUserName, String pOrigin, String pTokenHash)
    {
        try (var transaction = initiateTransaction("updateLastAccessedOnTimeAndOrigin"))
        {
            FlexDBQueryCriteria criteria = FlxUserTokenDBRow.getTableDef().createQueryCriteria();
            criteria.andEqual(FlxUserTokenDBRow.TOKENHASH_INDEX, pTokenHash);
            for (FlxUserTokenDBRow row : FlxUserTokenDBRow.getTableDef().selectAll(transaction, criteria))
            {
                // Each row gets its own timestamp taken in the loop.
                row.setLastAccessedOn(new Timestamp(System.currentTimeMillis()));
                row.setLastAccessedOrigin(pOrigin);
                row.update(transaction);
            }
            transaction.commit();
        }
        catch (SQLException pE)
        {
            throw handleException(pE);
        }
    }

    /**
     * Tokens of the current user; administrators see everyone's.
     */
    public PaginatedResponse<FlxUserTokenDataObject> getUserTokensByQueryAndOrderCriteria(FlexDBQueryCriteria pQuery,
        FlexDBOrderByCriteria pOrderBy, FlexPageInput pPageInput)
    {
        try (var transaction = initiateTransaction("getUserTokensByQueryAndOrderCriteria"))
        {
            // A null pQuery means all tokens; a given criteria object has the user filter added to
            // it directly.
            FlexDBQueryCriteria criteria = pQuery != null ? pQuery : FlxUserTokenDBRow.getTableDef().createQueryCriteria();
            // Non-administrators are limited to their own tokens by adding the current user's id
            // to the criteria.
            if (!FlexAccessChecker.isAdministrator())
            {
                criteria.andEqual(FlxUserTokenDBRow.USERID_INDEX, currentUserId(transaction));
            }
            PaginatedResponse<FlxUserTokenDBRow> rows =
                FlxUserTokenDBRow.getTableDef().selectAll2(transaction, criteria, pOrderBy, pPageInput);
            List<FlxUserTokenDataObject> items = new ArrayList<>();
            rows.getItems().forEach(r -> items.add(r.toDataObject()));
            // The response is built from the row response and then given the converted data
            // objects as its items.
            PaginatedResponse<FlxUserTokenDataObject> result = new PaginatedResponse<>(rows);
            result.setItems(items);
            return result;
        }
        catch (SQLException pE)
        {
            throw handleException(pE);
        }
    }

    /**
     * Prefers the internal id in the user profile and looks the id up by user name only when that
     * is null.
     */
    private Long currentUserId(FlexTransaction pTransaction)
    {
        Long id = FlexContext.singleton().getUserProfile().getUserInternalId();
        return id != null ? id : getUserIdFromName(FlexContext.singleton().getUserProfile().getUserName(), pTransaction);
    }

    /**
     * Passes when the token belongs to the current user or the caller is an administrator;
     * otherwise throws FlexSecurityViolationException with code FSEC-26400.
     */
    private void checkOwner(Long pTokenUserId, FlexTransaction pTransaction)
    {
        if (!Objects.equals(pTokenUserId, currentUserId(pTransaction)) && !FlexAccessChecker.isAdministrator())
        {
            throw new FlexSecurityViolationException("FSEC-26400");
        }
    }

    public Long deleteUserToken(Long pTokenId)
    {
        try (var transaction = initiateTransaction("deleteUserToken"))
        {
            // The row is read with selectByPrimaryKeyForUpdate before the owner check and delete.
            FlxUserTokenDBRow row = FlxUserTokenDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, pTokenId);
            if (row == null)
            {
                // An unknown id fails with FlexRowNotFoundException instead of silently doing
                // nothing.
                throw new FlexRowNotFoundException(pTokenId, "User Token");
            }
            // Ownership is checked before the delete, so a refused call deletes nothing.
            checkOwner(row.getUserId(), transaction);
            row.delete(transaction);
            transaction.commit();
            return pTokenId;
        }
        catch (SQLException pE)
        {
            throw handleException(pE);
        }
    }

    /**
     * Creates a token for pPojo's user (the current user when none is given) and returns its value,
     * which is not stored.
     */
    public String createUserToken(FlxUserTokenDataObject pPojo)
    {
        // A null data object or an empty token name is rejected before a transaction is opened.
        if (pPojo == null || FlexCommonUtils.isEmpty(pPojo.getTokenName()))
        {
            throw new FlexMissingRequiredInputException("TokenName");
        }
        try (var transaction = initiateTransaction("createUserToken"))
        {
            if (pPojo.getUserId() == null)
            {
                // Without a user id the token goes to the current user; checkOwner then stops
                // non-administrators from naming another user.
                pPojo.setUserId(currentUserId(transaction));
            }
            checkOwner(pPojo.getUserId(), transaction);
            // The plain value exists only in this return; the stored row holds its hash.
            String value = insertToken(transaction, pPojo);
            transaction.commit();
            return value;
        }
        catch (SQLException pE)
        {
            throw handleException(pE);
        }
    }

    private String insertToken(FlexTransaction pTransaction, FlxUserTokenDataObject pPojo) throws SQLException
    {
        // The owning user must exist, otherwise FlexRowNotFoundException is thrown before a value
        // is generated.
        FlxUserDBRow user = FlxUserDBRow.getTableDef().selectByPrimaryKey(pTransaction, pPojo.getUserId());
        if (user == null)
        {
            throw new FlexRowNotFoundException(pPojo.getUserId(), "User");
        }
        // 32 random bytes encode to 43 URL-safe Base64 characters without padding (256 bits / 6
        // bits per character, rounded up).
        byte[] bytes = new byte[32];
        sRandom.nextBytes(bytes);
        String value = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        FlxUserTokenDBRow row = FlxUserTokenDBRow.getTableDef().createNewRow(pTransaction);
        // Fields are copied from the data object first, so the active flag and hash set next
        // always override whatever it carried.
        row.fromDataObject(pPojo);
        // A null flag counts as active: null gives "Y", true gives "Y", false gives "N".
        row.setIsActive(pPojo.getIsActive() == null || pPojo.getIsActive() ? "Y" : "N");
        row.setTokenHash(hashToken(value));
        row.insert(pTransaction);
        return value;
    }

    /**
     * Deletes the tokens whose expiration date has passed.
     */
    public int purgeExpiredTokens()
    {
        try (var transaction = initiateTransaction("purgeExpiredTokens"))
        {
            FlexDBQueryCriteria criteria = FlxUserTokenDBRow.getTableDef().createQueryCriteria();
            // Picks rows whose expiration date is earlier than now; rows without a date are left
            // to the database's comparison rules.
            criteria.andBefore(FlxUserTokenDBRow.TOKENEXPIRATIONDATE_INDEX, new Timestamp(System.currentTimeMillis()));
            List<FlxUserTokenDBRow> rows = FlxUserTokenDBRow.getTableDef().selectAll(transaction, criteria);
            for (FlxUserTokenDBRow row : rows)
            {
                row.delete(transaction);
            }
            transaction.commit();
            // Returns how many rows were deleted in this transaction.
            return rows.size();
        }
        catch (SQLException pE)
        {
            throw handleException(pE);
        }
    }
}
