/*
 * Prepares the database, settings, test plug-in and licence that the model tests share. setUp runs
 * the ff and css schema scripts and installs a fixed settings provider only on its first
 * successful call. On every call it then writes the test plug-in folder under a new temporary
 * application root, replaces the css rows of plug-ins of this type with one plug-in, one version
 * and a GL module, clears ActivePluginDetailsCache, and puts a GL licence into LicenseCache. The
 * other helpers swap the licence, insert users and set FlexContext's user profile, and tests call
 * them after setUp.
 */
package jaltenix.css.model;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.services.settings.IFlexSettingsProvider;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.css.model.cache.ActivePluginDetailsCache;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.css.model.testplugin.TestEnvironment;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;
import jaltenix.ff.common.core.context.FlexContext;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Set-up shared by the model tests: the ff and css schemas, settings, a test plug-in for
 * CSSORACLEEBS (metadata from the test resources folder testplugin), a licence placed into the
 * LicenseCache, and users.
 */
public final class ModelTestSupport
{
    /**
     * Tests build environments and plans for this type, and placeLicence keys the licence's
     * plug-in map by it.
     */
    public static final CSSApplicationTypeEnum APPLICATION_TYPE = CSSApplicationTypeEnum.CSSORACLEEBS;
    /**
     * The code and version are written both into plugin.json and into the css.PLUGIN and
     * css.PLUGIN_VERSION rows, and they also form the folder path plugins/TESTPLUGIN/1.0, so all
     * three must agree.
     */
    private static final String PLUGIN_CODE = "TESTPLUGIN";
    private static final String PLUGIN_VERSION = "1.0";
    /**
     * Set only after runSchemaScripts returns; if a script or the provider set-up throws, it stays
     * false and the next setUp tries again.
     */
    private static boolean sDone;

    private ModelTestSupport()
    {
    }

    /**
     * Order matters: the tables must exist before installTestPlugin inserts into them, and the
     * licence is placed last so it replaces whatever an earlier test class left in the cache;
     * synchronized keeps two callers from running the scripts at once.
     */
    public static synchronized void setUp() throws Exception
    {
        if (!sDone)
        {
            runSchemaScripts();
            sDone = true;
        }
        // Runs on every call, so each test class gets a fresh application root and plug-in rows
        // made anew.
        installTestPlugin();
        placeLicence(null, List.of("GL"));
    }

    private static void runSchemaScripts() throws Exception
    {
        // One connection and statement serve both scripts, which run in list order, ff first.
        try (Connection connection = FlexTransaction.openConnection(); Statement statement = connection.createStatement())
        {
            for (String script : List.of("/jaltenix/core/security/sql/ff-schema.sql", "/jaltenix/css/model/db/css-schema.sql"))
            {
                try (InputStream in = ModelTestSupport.class.getResourceAsStream(script))
                {
                    // The whole resource is read as UTF-8 and passed to a single execute call, so
                    // a script with several statements runs in one round trip.
                    statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        // The provider returns constants only, for example JIT user creation disabled, SSO off and
        // an account lock after 3 failed logins, so tests don't depend on any settings store.
        FlexSettingsProviderFactory.setInstance(new IFlexSettingsProvider()
        {
            public boolean isServerBaseURLConfigured() { return true; }
            public String getServerBaseURL() { return "http://localhost:8080"; }
            public String getApplicationContextRoot() { return "css"; }
            public String getNewUserGroup() { return "NOT_FOUND"; }
            public int getSessionInactivityTimeout() { return 1800; }
            public byte[] getRememberMeCookieCipherKey() { return new byte[16]; }
            public boolean isJITUserCreationDisabled() { return true; }
            public String getNewUserURL() { return null; }
            public boolean isSSOEnabled() { return false; }
            public Set<String> getBotUsers() { return Set.of(); }
            public boolean isOutgoingEmailConfigurationValid() { return false; }
            public ApplicationOwnerEnum getApplicationOwner() { return ApplicationOwnerEnum.CSS; }
            public long getCredentialCacheTimeoutInMillis() { return 0; }
            public Integer getExternalGroupSyncTimeoutDays() { return null; }
            public File getServerInstallRoot() { return null; }
            public int getFailedLoginAttemptsBeforeAccountLock() { return 3; }
            public Integer getUserAutoUnlockDuration() { return null; }
            public Integer getUserInactivationDays() { return null; }
        });
    }

    /**
     * The test plug-in: its folder below css.app.root (plugin.json naming the test classes, a lib
     * folder) and its active version in css.PLUGIN / css.PLUGIN_VERSION.
     */
    private static void installTestPlugin() throws Exception
    {
        // A new temporary directory on each call; pointing the app-root system property at it
        // leaves folders from earlier calls unused.
        File root = Files.createTempDirectory("css-app-root").toFile();
        System.setProperty(CSSServer.APP_ROOT_PROPERTY, root.getAbsolutePath());
        File versionDir = new File(root, "plugins/" + PLUGIN_CODE + "/" + PLUGIN_VERSION);
        // mkdirs creates the version folder and its lib folder in one call.
        new File(versionDir, "lib").mkdirs();
        Files.writeString(new File(versionDir, "lib/README.txt").toPath(), "test plug-in: its classes come from the test class path");
        // plugin.json names TestPluginMetadataSource and TestEnvironment by class name and
        // declares a single MIGRATION operation whose impl is the text none.
        Files.writeString(new File(versionDir, "plugin.json").toPath(),
                          "{\"code\":\"" + PLUGIN_CODE + "\",\"name\":\"Test\",\"applicationType\":\"" + APPLICATION_TYPE + "\",\"version\":\"" + PLUGIN_VERSION + "\","
                              + "\"metadataSourceImpl\":\"" + TestPluginMetadataSource.class.getName() + "\","
                              + "\"environmentImpl\":\"" + TestEnvironment.class.getName() + "\","
                              + "\"operations\":[{\"type\":\"MIGRATION\",\"impl\":\"none\"}]}");
        try (Connection connection = FlexTransaction.openConnection(); Statement statement = connection.createStatement())
        {
            // Removes every plug-in row of this application type first, so the rows inserted below
            // are the only plug-in of the type.
            statement.execute("DELETE FROM css.PLUGIN WHERE APPLICATION_TYPE = '" + APPLICATION_TYPE + "'");
            // The version row takes a new sequence value and the plug-in row the next one,
            // pointing back with currval minus 1: if the version gets 500, the plug-in gets 501
            // and ACTIVE_PLUGIN_VERSION_ID 500. This holds only while nothing else draws from the
            // sequence between the two inserts on this connection.
            statement.execute("INSERT INTO css.PLUGIN_VERSION (PLUGIN_VERSION_ID, PLUGIN_ID, PLUGIN_VERSION, IS_ACTIVE) VALUES (nextval('css.configuration_seq'), 0, '" + PLUGIN_VERSION + "', 'Y')");
            statement.execute("INSERT INTO css.PLUGIN (PLUGIN_ID, ACTIVE_PLUGIN_VERSION_ID, APPLICATION_TYPE, CODE, NAME, IS_ACTIVE)"
                                  + " VALUES (nextval('css.configuration_seq'), currval('css.configuration_seq') - 1, '" + APPLICATION_TYPE + "', '" + PLUGIN_CODE + "', 'Test', 'Y')");
            // Inserts one GL module for each plug-in row whose code is TESTPLUGIN, taking its
            // PLUGIN_ID from the select.
            statement.execute("INSERT INTO css.MODULE (MODULE_ID, PLUGIN_ID, CODE, NAME, IS_ACTIVE, SECURITY_OVERRIDDEN)"
                                  + " SELECT nextval('css.configuration_seq'), PLUGIN_ID, 'GL', 'General Ledger', 'Y', 'N' FROM css.PLUGIN WHERE CODE = '" + PLUGIN_CODE + "'");
        }
        // Without clearing, the cache could keep serving the plug-in details read before these
        // rows and folder were replaced.
        ActivePluginDetailsCache.singleton().clearCache();
    }

    /**
     * Places a licence for the given modules of the test plug-in into the LicenseCache (test code
     * only: nothing in the server makes a licence).
     */
    public static void placeLicence(Timestamp pExpiryDate, List<String> pModules) throws Exception
    {
        LicenseDetails licence = new LicenseDetails();
        licence.setCustomerName("Test");
        licence.setExpiryDate(pExpiryDate);
        licence.setInternalKey("test");
        // Map.of rejects null, so a null pModules throws NullPointerException here; the expiry
        // date is stored as given, null included.
        licence.setPlugins(Map.of(APPLICATION_TYPE, pModules));
        setLicence(licence);
    }

    /**
     * Puts the licence (null: none) into the LicenseCache by reflection.
     */
    public static void setLicence(LicenseDetails pLicence) throws Exception
    {
        // Sets the private field mLicense on the singleton directly, so a field rename makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = LicenseCache.class.getDeclaredField("mLicense");
        field.setAccessible(true);
        field.set(LicenseCache.singleton(), pLicence);
    }

    /**
     * A new active user; returns its id.
     */
    public static Long createUser(String pName) throws Exception
    {
        try (Connection connection = FlexTransaction.openConnection())
        {
            Long id;
            try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO ff.FLX_USER (USER_ID, USER_NAME, IS_ACTIVE) VALUES (nextval('ff.configuration_seq'), ?, 'Y') RETURNING USER_ID"))
            {
                // The stored name gets a nanoTime suffix, so "envadmin" might become
                // "envadmin123456789"; repeated names never collide, but callers pass the bare
                // name to actAs, not the stored one.
                ps.setString(1, pName + System.nanoTime());
                try (ResultSet rs = ps.executeQuery())
                {
                    // RETURNING yields one row for the single insert, and next moves onto it
                    // before the id is read.
                    rs.next();
                    id = rs.getLong(1);
                }
            }
            return id;
        }
    }

    /**
     * Makes the thread's user the given one.
     */
    public static void actAs(Long pUserId, String pUserName, boolean pAdministrator)
    {
        // The profile is changed in place and the roles list is replaced, so a later call fully
        // switches the acting user, for example from administrator to a plain reader and back.
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        profile.setUserInternalId(pUserId);
        profile.setUserName(pUserName);
        profile.setRoles(pAdministrator ? List.of("Administrator") : List.of());
    }
}
