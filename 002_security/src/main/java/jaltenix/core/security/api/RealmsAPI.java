/*
 * Reads realm rows and turns each into a data object: LDAP and SSO rows get their own subclasses,
 * filled with kind-specific fields plus the common ones, while any other class keeps the plain
 * object from the row. For SSO realms only the current application's section of the stored config
 * is handed out. ensureSSORealmConfigsPerApplicationOwner rewrites stored SSO configs into
 * per-application sections and writes back only the rows whose config changed, all in one
 * transaction.
 */
package jaltenix.core.security.api;

import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.jdbc.FlxSSORealmConfigUtils;
import jaltenix.core.security.jdbc.RealmsDBAccess;
import jaltenix.core.security.jdbc.entities.FlxRealmDBRow;
import jaltenix.core.security.pojo.FlxRealmDataObject;
import jaltenix.core.security.pojo.LDAPRealmDataObject;
import jaltenix.core.security.pojo.SSORealmDataObject;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The security realms in their order: LDAP and SSO rows come as their own data object kinds, and
 * an SSO realm's config is the section of this application.
 */
public class RealmsAPI extends FlexCoreSecurityServicesAPI
{
    public RealmsAPI()
    {
    }

    public List<FlxRealmDataObject> getAllRealms()
    {
        // Read-only: the transaction is never committed, and an SQLException becomes the exception
        // handleException returns.
        try (var transaction = initiateTransaction("getAllRealms"))
        {
            List<FlxRealmDataObject> realms = new ArrayList<>();
            for (FlxRealmDBRow row : new RealmsDBAccess(transaction).getAllRealmRows())
            {
                realms.add(toDataObject(row));
            }
            return realms;
        }
        catch (SQLException pE)
        {
            throw handleException(pE);
        }
    }

    private FlxRealmDataObject toDataObject(FlxRealmDBRow pRow)
    {
        FlxRealmDataObject base = pRow.toDataObject();
        FlxRealmDataObject realm;
        if (FlexCoreSecurityServicesConstants.LDAP_SHIRO_REALM_CLASS.equals(pRow.getRealmClass()))
        {
            LDAPRealmDataObject ldap = new LDAPRealmDataObject();
            ldap.setUserSearchBase(pRow.getUserSearchBase());
            ldap.setUserSearchFilter(pRow.getUserSearchFilter());
            ldap.setUrl(pRow.getUrl());
            ldap.setSystemUserName(pRow.getSystemUserName());
            ldap.setSystemPasswordInternal(pRow.getSystemPassword());
            ldap.setConnectTimeout(pRow.getConnectTimeout());
            ldap.setReadTimeout(pRow.getReadTimeout());
            // Follow referrals stays three-valued: null stays null, 'Y' gives true and any other
            // value false; group mapping, by contrast, is true only for 'Y' and false for null.
            ldap.setFollowReferrals(pRow.getFollowReferrals() == null ? null : "Y".equals(pRow.getFollowReferrals()));
            ldap.setIsGroupMappingEnabled("Y".equals(pRow.getIsGroupMappingEnabled()));
            realm = ldap;
        }
        else if (FlexCoreSecurityServicesConstants.SSO_REALM_CLASS.equals(pRow.getRealmClass()))
        {
            SSORealmDataObject sso = new SSORealmDataObject();
            sso.setIsGroupMappingEnabled("Y".equals(pRow.getIsGroupMappingEnabled()));
            sso.setGroupAttributeName(pRow.getGroupAttributeName());
            realm = sso;
        }
        else
        {
            // Other realm classes get no extra fields and keep the full stored config.
            return base;
        }
        realm.setRealmId(base.getRealmId());
        realm.setRealmName(base.getRealmName());
        realm.setRealmClass(base.getRealmClass());
        realm.setIsActive(base.getIsActive());
        realm.setRealmOrder(base.getRealmOrder());
        // An SSO realm sees only the part of the config for the configured application owner; an
        // LDAP realm keeps the whole stored text.
        realm.setRealmConfig(realm instanceof SSORealmDataObject
            ? FlxSSORealmConfigUtils.extractConfigForApplicationOwner(base.getRealmConfig(),
                FlexSettingsProviderFactory.getInstance().getApplicationOwner())
            : base.getRealmConfig());
        realm.setCreatedOn(base.getCreatedOn());
        realm.setCreatedBy(base.getCreatedBy());
        realm.setUpdatedOn(base.getUpdatedOn());
        realm.setUpdatedBy(base.getUpdatedBy());
        return realm;
    }

    /**
     * Splits every SSO realm config that is not yet per application into one section per
     * application.
     */
    public void ensureSSORealmConfigsPerApplicationOwner()
    {
        try (var transaction = initiateTransaction("ensureSSORealmConfigsPerApplicationOwner"))
        {
            for (FlxRealmDBRow row : new RealmsDBAccess(transaction).getAllRealmRows())
            {
                if (FlexCoreSecurityServicesConstants.SSO_REALM_CLASS.equals(row.getRealmClass()))
                {
                    String config = FlxSSORealmConfigUtils.ensureSSORealmConfigsPerApplicationOwner(row.getRealmConfig());
                    // Only rows whose config actually changed are updated.
                    if (FlxSSORealmConfigUtils.storedConfigChanged(row.getRealmConfig(), config))
                    {
                        row.setRealmConfig(config);
                        row.update(transaction);
                    }
                }
            }
            // A single commit, made only after every SSO row has been checked.
            transaction.commit();
        }
        catch (SQLException pE)
        {
            throw handleException(pE);
        }
    }
}
