/*
 * Exposes read-only server facts as getters: installation directories as absolute paths, the
 * version singleton, the JVM's default time zone, SSO and SaaS flags, startup time, and licence
 * details. Each value is read fresh from the CSSServer, CSSVersion or LicenseCache singletons on
 * every call, so nothing is cached here. getCredentialScopes passes the credential scope constants
 * through the private getEnumValues helper, which turns each constant into an EnumValue and lets a
 * mapper callback add extra fields.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.credential.enums.CredentialScopeEnum;
import jaltenix.core.dataaccess.graphql.pojo.EnumValue;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.CSSVersion;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ServerValuesGraph {
    public String getPluginsInstallRootDirectory() {
        return CSSServer.singleton().getPluginsInstallRootDirectory().getAbsolutePath();
    }

    public String getApplicationRootDirectory() {
        return CSSServer.singleton().getApplicationRootDirectory().getAbsolutePath();
    }

    public String getArtifactsRootDirectory() {
        return CSSServer.singleton().getArtifactsRootDirectory().getAbsolutePath();
    }

    public CSSVersion getCSSVersion() {
        return CSSVersion.singleton();
    }

    /**
     * Returns the ID of the JVM's default zone, such as "UTC", not the zone of any client.
     */
    public String getServerTimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Gives one entry per CredentialScopeEnum constant, in declaration order, each carrying the
     * constant name plus its display name.
     */
    public List<EnumValue> getCredentialScopes() {
        return getEnumValues(CredentialScopeEnum.values(), (val, enm) -> {
            val.setDisplayName(enm.getDisplayName());
            return val;
        });
    }

    public boolean isSSOEnabled() {
        return CSSServer.singleton().isSSOEnabled();
    }

    public Date getStartupTime() {
        return CSSServer.singleton().getStartupTime();
    }

    public boolean isSaasPlatform() {
        return CSSServer.singleton().isCSSSaaSPlatform();
    }

    public Map<CSSApplicationTypeEnum, List<String>> getLicensedPlugins() {
        // Both licence getters read from the licence held by LicenseCache at the moment of the
        // call.
        return LicenseCache.singleton().getLicense().getPlugins();
    }

    public String getLicenseName() {
        return LicenseCache.singleton().getLicense().getCustomerName();
    }

    /**
     * Callback that fills in an EnumValue for one constant; whatever it returns is what goes into
     * the list, so it may return the same object or a new one.
     */
    @FunctionalInterface
    private interface EnumMap<T extends Enum<?>> {
        EnumValue map(EnumValue value, T enm);
    }

    /**
     * Each constant gets an EnumValue with its enum name; a null mapper leaves only the name set,
     * and an empty array yields an empty list.
     */
    private <T extends Enum<?>> List<EnumValue> getEnumValues(T[] pEnumConstants, EnumMap<T> pMapFunc) {
        List<EnumValue> values = new ArrayList<>();
        for (T enm : pEnumConstants) {
            EnumValue val = new EnumValue();
            val.setName(enm.name());
            if (pMapFunc != null) {
                val = pMapFunc.map(val, enm);
            }
            values.add(val);
        }

        return values;
    }
}
