/*
 * Caches credential rows and their secret values in two Guava caches keyed by the same credential
 * id, and on a miss reads either one from the database over a short-lived connection. getSecret
 * first goes through getCredential, so secret values are read only for an id that has a credential
 * row, and both entries then sit in the cache. The clear methods drop entries by id, by store or
 * all at once. Store-based clearing works from the cached Credential objects, since only they
 * carry the store id.
 */
package jaltenix.core.credential.cache;

import jaltenix.core.credential.integration.credstore.Credential;
import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.FlexCoreSecurityServicesMessages;
import jaltenix.core.services.secret.CredentialTypeEnum;
import jaltenix.core.services.secret.Secret;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.fd.model.integration.credstore.CredentialValue;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

/**
 * Credentials (ff.FLX_CREDENTIAL) and their secret values (ff.FLX_CREDENTIAL_VALUE) by credential
 * id, each kept for the credential cache timeout setting (not at all when it is 0) or until
 * cleared. The values are always held in the ff schema; a credential's store only groups it
 * (CREDENTIAL_STORE_ID), so clearing a store clears the credentials that belong to it.
 */
public class CredentialCache
{
    private static final String CLZ_NAM = CredentialCache.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private static CredentialCache sSingleton;

    /**
     * Keyed by the same credential id as mValues, so clearCredential can drop both entries of one
     * id together.
     */
    private final Cache<Long, Credential> mCredentials;
    private final Cache<Long, Secret> mValues;

    private CredentialCache(long pTimeoutMillis)
    {
        mCredentials = newCache(pTimeoutMillis);
        mValues = newCache(pTimeoutMillis);
    }

    private static <V> Cache<Long, V> newCache(long pTimeoutMillis)
    {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        // A positive timeout expires each entry that long after its put; zero or a negative value
        // builds a cache of maximum size 0, which keeps nothing, so every get reads the database.
        // Example: 60000 keeps an entry for one minute after it was loaded.
        return (pTimeoutMillis > 0 ? builder.expireAfterWrite(pTimeoutMillis, TimeUnit.MILLISECONDS) : builder.maximumSize(0)).build();
    }

    public static synchronized CredentialCache singleton()
    {
        if (sSingleton == null)
        {
            // The timeout setting is read only here, on first use; changing it afterwards does not
            // affect this instance.
            sSingleton = new CredentialCache(FlexSettingsProviderFactory.getInstance().getCredentialCacheTimeoutInMillis());
        }
        return sSingleton;
    }

    /**
     * The credential pCredentialId; FSEC-30062 when there is none.
     */
    public Credential getCredential(Long pCredentialId)
    {
        Credential credential = mCredentials.getIfPresent(pCredentialId);
        if (credential == null)
        {
            // The not-found exception propagates before the put, so absent ids are never cached
            // and each lookup of one reads the database again. Two threads missing at once may
            // both read; the later put replaces the earlier value.
            credential = load(pCredentialId, this::readCredential);
            mCredentials.put(pCredentialId, credential);
        }
        return credential;
    }

    /**
     * The secret values of credential pCredentialId; FSEC-30062 when there is no such credential.
     */
    public Secret getSecret(Long pCredentialId)
    {
        Secret secret = mValues.getIfPresent(pCredentialId);
        if (secret == null)
        {
            // Called for its check, not its value: readSecret returns an empty Secret for an id
            // without value rows, so without this an unknown id would give an empty secret instead
            // of the not-found exception.
            getCredential(pCredentialId);
            secret = load(pCredentialId, this::readSecret);
            mValues.put(pCredentialId, secret);
        }
        return secret;
    }

    public void clearCredential(Long pCredentialId)
    {
        mCredentials.invalidate(pCredentialId);
        mValues.invalidate(pCredentialId);
    }

    public void clearAllCredentials()
    {
        mCredentials.invalidateAll();
        mValues.invalidateAll();
    }

    public void clearCredentialStore(Long pCredentialStoreId)
    {
        clearCredentialsForStore(pCredentialStoreId);
    }

    public void clearCredentialsForStore(Long pCredentialStoreId)
    {
        // Objects.equals lets a null store id match the credentials that have no store.
        clearCredentialsIf(c -> Objects.equals(c.getCredentialStoreId(), pCredentialStoreId));
    }

    public void clearAllCredentialStores()
    {
        // Credentials whose store id is null are kept.
        clearCredentialsIf(c -> c.getCredentialStoreId() != null);
    }

    private void clearCredentialsIf(Predicate<Credential> pCondition)
    {
        // Only ids whose Credential is still cached can match; asMap is a live concurrent view, so
        // invalidating during the loop does not throw ConcurrentModificationException.
        for (Map.Entry<Long, Credential> entry : mCredentials.asMap().entrySet())
        {
            if (pCondition.test(entry.getValue()))
            {
                clearCredential(entry.getKey());
            }
        }
    }

    public void clearAll()
    {
        clearAllCredentials();
    }

    /**
     * Drops the cached secret values but keeps the credentials.
     */
    public void clearCredentialCacheValues()
    {
        mValues.invalidateAll();
    }

    @FunctionalInterface
    private interface Reader<T>
    {
        T read(Connection pConnection, Long pCredentialId) throws SQLException;
    }

    private <T> T load(Long pCredentialId, Reader<T> pReader)
    {
        final String methodName = "load";
        LOG.logFinerEntering(methodName, pCredentialId);
        // A null id could not be bound with setLong, so it is reported as not found before any
        // connection is opened.
        if (pCredentialId == null)
        {
            throw new FlexAPIException(FlexCoreSecurityServicesMessages.EXC_CREDENTIAL_NOT_FOUND, (Object) null);
        }
        try (Connection connection = FlexTransaction.openConnection())
        {
            T result = pReader.read(connection, pCredentialId);
            LOG.logFinerExiting(methodName, result);
            return result;
        }
        catch (SQLException e)
        {
            throw new FlexFrameworkException(e);
        }
    }

    private Credential readCredential(Connection pConnection, Long pCredentialId) throws SQLException
    {
        try (PreparedStatement ps = pConnection.prepareStatement(
            "SELECT CREDENTIAL_NAME, CREDENTIAL_TYPE, CREDENTIAL_STORE_ID FROM ff.FLX_CREDENTIAL WHERE CREDENTIAL_ID = ?"))
        {
            ps.setLong(1, pCredentialId);
            try (ResultSet rs = ps.executeQuery())
            {
                if (!rs.next())
                {
                    throw new FlexAPIException(FlexCoreSecurityServicesMessages.EXC_CREDENTIAL_NOT_FOUND, String.valueOf(pCredentialId));
                }
                // getObject with Long.class keeps SQL NULL as null instead of getLong's 0, which
                // the store-based clears rely on; valueOf throws IllegalArgumentException if the
                // stored type names no constant.
                return new Credential(pCredentialId, rs.getString(1), CredentialTypeEnum.valueOf(rs.getString(2)),
                    rs.getObject(3, Long.class));
            }
        }
    }

    private Secret readSecret(Connection pConnection, Long pCredentialId) throws SQLException
    {
        List<Serializable> values = new ArrayList<>();
        // VALUE_CODE breaks ties in VALUE_ORDER, so the values keep the same order on every load.
        try (PreparedStatement ps = pConnection.prepareStatement("SELECT VALUE_CODE, SECRET_VALUE FROM ff.FLX_CREDENTIAL_VALUE"
            + " WHERE CREDENTIAL_ID = ? ORDER BY VALUE_ORDER, VALUE_CODE"))
        {
            ps.setLong(1, pCredentialId);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    values.add(new CredentialValue(rs.getString(1), rs.getString(2)));
                }
            }
        }
        return new Secret(values);
    }
}
