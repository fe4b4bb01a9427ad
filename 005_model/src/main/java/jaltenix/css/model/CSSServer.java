package jaltenix.css.model;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.jdbc.UserDBAccess;
import jaltenix.core.security.pojo.FlxRealmDataObject;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.css.model.api.internal.CSSAPIExecutor;
import jaltenix.css.model.settings.CSSSettingsProvider;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The server's start and stop. At start it hands the settings provider to
 * FlexSettingsProviderFactory, brings the database schemas up to date, creates the internal user and
 * starts the API executors; at stop it stops them.
 * <p>
 * The application root directory comes from the system property {@code css.app.root} (default
 * {@code <user.home>/css}); plugins and artifacts live below it.
 */
public class CSSServer implements ServletContextListener {
    private static final String CLZ_NAM = CSSServer.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public static final String APP_ROOT_PROPERTY = "css.app.root";
    /** Schema scripts run at every start, in this order; each is safe to run again. */
    private static final String[] SCHEMA_SCRIPTS = {"/jaltenix/core/security/sql/ff-schema.sql",
        "/jaltenix/css/model/db/css-schema.sql"};

    private static final CSSServer sSingleton = new CSSServer();

    private volatile boolean mShuttingDown = false;
    private volatile boolean mAllMigrationsCompleted = false;
    private Date mStartupTime;

    public static CSSServer singleton() {
        return sSingleton;
    }

    @Override
    public void contextInitialized(ServletContextEvent pEvent) {
        singleton().start();
    }

    @Override
    public void contextDestroyed(ServletContextEvent pEvent) {
        singleton().stop();
    }

    private void start() {
        final String methodName = "start";
        LOG.logInfoEntering(methodName);
        mStartupTime = new Date();
        FlexSettingsProviderFactory.setInstance(CSSSettingsProvider.singleton());
        try {
            runSchemaScripts();
            try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, null)) {
                new UserDBAccess(transaction).createInternalUserOnStartup();
                transaction.commit();
            }
        } catch (Exception e) {
            LOG.logSevere(methodName, "Server start failed", e);
            throw new IllegalStateException("Server start failed: " + e.getMessage(), e);
        }
        FlexCoreSecurityServicesAPIExecutor.singleton().startup();
        CSSAPIExecutor.singleton().startup();
        LOG.logInfoExiting(methodName);
    }

    private void stop() {
        final String methodName = "stop";
        LOG.logInfoEntering(methodName);
        mShuttingDown = true;
        CSSAPIExecutor.singleton().shutdown();
        FlexCoreSecurityServicesAPIExecutor.singleton().shutdown();
        LOG.logInfoExiting(methodName);
    }

    private void runSchemaScripts() throws Exception {
        final String methodName = "runSchemaScripts";
        try (Connection connection = FlexTransaction.openConnection(); Statement statement = connection.createStatement()) {
            for (String script : SCHEMA_SCRIPTS) {
                try (InputStream in = CSSServer.class.getResourceAsStream(script)) {
                    if (in != null) {
                        LOG.logInfo(methodName, "Running schema script {0}", script);
                        statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            }
        }
        mAllMigrationsCompleted = true;
    }

    public boolean isShuttingDown() {
        return mShuttingDown;
    }

    public boolean isAllMigrationsCompleted() {
        return mAllMigrationsCompleted;
    }

    public Date getStartupTime() {
        return mStartupTime;
    }

    public File getApplicationRootDirectory() {
        return new File(System.getProperty(APP_ROOT_PROPERTY, System.getProperty("user.home") + File.separator + "css"));
    }

    public File getPluginsInstallRootDirectory() {
        return new File(getApplicationRootDirectory(), "plugins");
    }

    public File getArtifactsRootDirectory() {
        return new File(getApplicationRootDirectory(), "artifacts");
    }

    /**
     * SSO is on when an SSO realm is active, as the Shiro environment decides it.
     */
    public boolean isSSOEnabled() {
        List<FlxRealmDataObject> realms = FlexCoreSecurityServicesAPIExecutor.singleton().getAllRealms();
        return realms.stream().anyMatch(realm -> "jaltenix.core.security.shiro.realm.FlexSSORealm".equals(realm.getRealmClass())
                && Boolean.TRUE.equals(realm.getIsActive()));
    }

    /**
     * This server runs on the customer's own machine, not on a hosted platform.
     */
    public boolean isCSSSaaSPlatform() {
        return false;
    }
}
