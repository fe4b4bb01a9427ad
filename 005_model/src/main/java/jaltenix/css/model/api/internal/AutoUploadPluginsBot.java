/*
 * Runs as a singleton periodic task once a minute under the internal user, and first waits until
 * all migrations have finished. Each run lists the zip files in the plugins install folder and
 * installs them one at a time; a failure is logged, that zip is renamed, and the loop moves on to
 * the next one. Installing writes the plug-in, version and activation rows in one transaction.
 * After the commit it clears the plug-in and environment caches, registers modules in a second
 * transaction and deletes the zip, in that order.
 */
package jaltenix.css.model.api.internal;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.css.core.metadata.pojo.CSSModuleSummary;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.cache.ActivePluginDetailsCache;
import jaltenix.css.model.cache.CSSEnvironmentCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.entities.ModuleDBRow;
import jaltenix.css.model.jdbc.entities.PluginDBRow;
import jaltenix.css.model.jdbc.entities.PluginVersionDBRow;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.model.plugin.PluginZIP;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Installs the plug-in zips found in the plugins folder: each is unpacked to
 * {@code <plugins>/<code>/<version>}, recorded as the plug-in's active version (the plug-in becoming
 * the active one of its application type), its modules are registered, and the zip is removed. A
 * zip that fails to install is renamed to {@code .failed}.
 */
public class AutoUploadPluginsBot extends PeriodicTaskRunner
{
    private static final String CLZ_NAM = AutoUploadPluginsBot.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * One minute between runs, in milliseconds.
     */
    private static final long INTERVAL_MS = 60000L;
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static final AutoUploadPluginsBot sSingleton = new AutoUploadPluginsBot();

    private AutoUploadPluginsBot()
    {
        super(INTERVAL_MS);
    }

    public static AutoUploadPluginsBot singleton()
    {
        return sSingleton;
    }

    @Override
    protected String getDefaultUserName()
    {
        // The same name is recorded as InstalledBy on each newly created version row.
        return FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME;
    }

    @Override
    protected void startupDelay()
    {
        // Polls once a second until migrations are done, so no plug-in table is touched before the
        // schema is ready; a stop request ends the wait early.
        while (!CSSServer.singleton().isAllMigrationsCompleted() && !isStopped())
        {
            FlexCommonUtils.sleep(1000L);
        }
    }

    @Override
    protected void periodicTaskInvoke0()
    {
        final String methodName = "periodicTaskInvoke0";
        File[] zips = FlexFileUtils.getListOfFilesMatchingExt(CSSServer.singleton().getPluginsInstallRootDirectory(), "zip");
        // A null listing ends the run without doing any work.
        if (zips == null)
        {
            return;
        }
        for (File zip : zips)
        {
            try
            {
                // Each zip has its own try, so one failure does not stop the zips after it.
                install(new PluginZIP(zip));
            }
            catch (Exception e)
            {
                LOG.logSevere(methodName, e, "Unable to install plugin zip {0}", zip);
                // The new name no longer ends in .zip, so the next listing skips this file instead
                // of retrying it every minute.
                zip.renameTo(new File(zip.getPath() + ".failed"));
            }
        }
    }

    private void install(PluginZIP pPluginZip) throws FlexCheckedException, SQLException
    {
        final String methodName = "install";
        LOG.logInfoEntering(methodName, pPluginZip.getPluginZipFileName());
        // valueOf throws for an unknown application type, which sends the zip to the failure path
        // before anything is extracted or written.
        CSSApplicationTypeEnum applicationType = CSSApplicationTypeEnum.valueOf(pPluginZip.getApplicationType());
        // Extraction is skipped when the folder already exists, so reinstalling a version keeps
        // the files already unpacked.
        if (!pPluginZip.pluginExistsOnFileSystem())
        {
            pPluginZip.extractToPluginDirectoryOnServer();
        }
        Long pluginId;
        try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, null))
        {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            // Plug-ins are matched by code alone. A new row takes its code and application type
            // from the zip, and an existing row keeps the ones it has.
            PluginDBRow plugin = PluginDBRow.getTableDef().selectOne(transaction,
                PluginDBRow.getTableDef().createQueryCriteria().andEqual(PluginDBRow.CODE_INDEX, pPluginZip.getPluginCode()));
            if (plugin == null)
            {
                plugin = PluginDBRow.getTableDef().createNewRow(transaction);
                plugin.setCode(pPluginZip.getPluginCode());
                plugin.setApplicationType(applicationType.name());
            }
            // Name, description and the active flag are refreshed on every install, whether the
            // row is new or existing.
            plugin.setName(pPluginZip.getPluginName());
            plugin.setDescription(pPluginZip.getDescription());
            plugin.setIsActive("Y");

            // A new plug-in has no id yet and therefore no versions. For an existing plug-in the
            // version is looked up by plug-in id and version string, so reinstalling the same
            // version reuses its row.
            PluginVersionDBRow version = plugin.isNew() ? null : PluginVersionDBRow.getTableDef().selectOne(transaction,
                PluginVersionDBRow.getTableDef().createQueryCriteria()
                    .andEqual(PluginVersionDBRow.PLUGINID_INDEX, plugin.getPluginId())
                    .andEqual(PluginVersionDBRow.PLUGINVERSION_INDEX, pPluginZip.getPluginVersion()));
            // The plug-in is inserted before the version row is built because the version takes
            // its plug-in id from the inserted row.
            if (plugin.isNew())
            {
                plugin.insert(transaction);
            }
            if (version == null)
            {
                version = PluginVersionDBRow.getTableDef().createNewRow(transaction);
                version.setPluginId(plugin.getPluginId());
                version.setPluginVersion(pPluginZip.getPluginVersion());
                version.setDescription(pPluginZip.getDescription());
                version.setInstalledBy(getDefaultUserName());
                version.setInstalledOn(now);
                version.insert(transaction);
            }
            // The version it replaces becomes a purge candidate.
            if (plugin.getActivePluginVersionId() != null && !plugin.getActivePluginVersionId().equals(version.getPluginVersionId()))
            {
                // The previously active version is locked while its flag is changed, and a row
                // that is no longer there is skipped.
                PluginVersionDBRow previous = PluginVersionDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, plugin.getActivePluginVersionId());
                if (previous != null)
                {
                    previous.setIsActive("N");
                    previous.update(transaction);
                }
            }
            // The flag is set after any insert, so even a version row inserted just above needs
            // this update. The plug-in then points at the version.
            version.setIsActive("Y");
            version.update(transaction);
            plugin.setActivePluginVersionId(version.getPluginVersionId());
            plugin.update(transaction);

            // One active plug-in per application type.
            List<PluginDBRow> others = PluginDBRow.getTableDef().selectAll(transaction, PluginDBRow.getTableDef().createQueryCriteria()
                .andEqual(PluginDBRow.APPLICATIONTYPE_INDEX, applicationType.name())
                .andNotEqual(PluginDBRow.PLUGINID_INDEX, plugin.getPluginId())
                .andEqual(PluginDBRow.ISACTIVE_INDEX, "Y"));
            // Every other plug-in of the same type that is still marked active is switched off.
            // For example, installing B for type X while A is active for X leaves only B active.
            for (PluginDBRow other : others)
            {
                other.setIsActive("N");
                other.update(transaction);
            }
            // The commit comes before the caches are cleared and the modules are registered, so
            // those later steps see the new rows.
            transaction.commit();
            pluginId = plugin.getPluginId();
        }
        // Both caches are cleared so that the next lookup reads the newly active version from the
        // database.
        ActivePluginDetailsCache.singleton().clearCache();
        CSSEnvironmentCache.singleton().clearCache();
        // Registration runs in its own transaction after the install commit. A SQLException there
        // reaches the loop's catch, which renames the zip even though the install rows are already
        // committed.
        registerModules(applicationType, pluginId);
        // The zip is deleted only when every earlier step has returned normally.
        pPluginZip.deletePluginZipFile();
        LOG.logInfoExiting(methodName, pPluginZip.getPluginCode(), pPluginZip.getPluginVersion());
    }

    /**
     * Adds a MODULE row for each module of the plug-in's metadata that has none. The metadata
     * needs the licence; without one the modules are registered at the next install.
     */
    private void registerModules(CSSApplicationTypeEnum pApplicationType, Long pPluginId) throws SQLException
    {
        final String methodName = "registerModules";
        List<CSSModuleSummary> modules;
        try
        {
            // A RuntimeException from the metadata lookup only logs a warning and returns, so the
            // install still completes and the zip is deleted.
            modules = PluginIntegrationFactory.getInstance(pApplicationType).getMetadata().getModuleSummaries();
        }
        catch (RuntimeException e)
        {
            LOG.logWarning(methodName, e, "Modules of plugin {0} not registered", pPluginId);
            return;
        }
        try (FlexTransaction transaction = new FlexTransaction(CLZ_NAM, methodName, null))
        {
            for (CSSModuleSummary module : modules)
            {
                // Rows are looked up by plug-in id and module code. Modules already registered are
                // left unchanged, including their names, and only the missing ones are inserted.
                ModuleDBRow row = ModuleDBRow.getTableDef().selectOne(transaction, ModuleDBRow.getTableDef().createQueryCriteria()
                    .andEqual(ModuleDBRow.PLUGINID_INDEX, pPluginId)
                    .andEqual(ModuleDBRow.CODE_INDEX, module.getCode()));
                if (row == null)
                {
                    row = ModuleDBRow.getTableDef().createNewRow(transaction);
                    row.setPluginId(pPluginId);
                    row.setCode(module.getCode());
                    row.setName(module.getName());
                    row.insert(transaction);
                }
            }
            // All new module rows are committed together in this one transaction.
            transaction.commit();
        }
    }
}
