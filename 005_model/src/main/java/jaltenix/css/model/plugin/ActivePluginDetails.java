/*
 * Holds the identity of one active plugin version and loads its runtime pieces from the server's
 * install directory the first time they are needed. Each getter for the class loader, the loaded
 * classes, the operation class names and the operation properties checks its own field and calls
 * initializeFromFileSystem while that field is null. That method builds a class loader over the
 * version's lib folder and reads plugin.json to fill those fields. Code and plugin version must be
 * set before the first such call, because they locate the directory. getMetadataCache then builds
 * its cache once from the loaded metadata source class.
 */
package jaltenix.css.model.plugin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.css.core.common.PluginOperationEnum;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.css.report.orchestration.RunOptionResolver;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.pojos.BasePOJO;
import jaltenix.ff.common.core.utils.FlexFileUtils;
import jaltenix.ff.common.core.utils.FlexJsonUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivePluginDetails extends BasePOJO {
    private static final String CLZ_NAM = ActivePluginDetails.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private static final long serialVersionUID = 8458163863234932996L;

    private CSSApplicationTypeEnum mApplicationType;
    private String mCode;
    private String mName;
    private String mPluginVersion;
    private Long mActivePluginVersionId;
    /**
     * Volatile so that the getters' unsynchronized null checks see the values published at the end
     * of the synchronized initializer.
     */
    private volatile Class<? extends CSSEnvironment> mCSSEnvironmentClazz;
    private volatile Class<? extends RunOptionResolver> mRunOptionResolverClazz;
    private volatile Class<? extends IMetadataSource> mMetadataSourceClazz;
    private volatile ClassLoader mPluginClassLoader;
    private volatile Map<PluginOperationEnum, String> mPluginOpClassNames;
    private volatile Map<PluginOperationEnum, List<CSSPropertyDefinition>> mOperationProperties;
    /**
     * Not volatile because it is only read and written inside the synchronized getMetadataCache.
     */
    private MetadataCache mMetadataCache;

    public CSSApplicationTypeEnum getApplicationType() {
        return mApplicationType;
    }

    public void setApplicationType( CSSApplicationTypeEnum pApplicationType ) {
        mApplicationType = pApplicationType;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode( String pCode ) {
        mCode = pCode;
    }

    public String getName() {
        return mName;
    }

    public void setName( String pName ) {
        mName = pName;
    }

    public String getPluginVersion() {
        return mPluginVersion;
    }

    public void setPluginVersion( String pPluginVersion ) {
        mPluginVersion = pPluginVersion;
    }

    public Long getActivePluginVersionId() {
        return mActivePluginVersionId;
    }

    public void setActivePluginVersionId( Long pActivePluginVersionId ) {
        mActivePluginVersionId = pActivePluginVersionId;
    }

    public ClassLoader getPluginClassLoader() {
        // Double-checked loading: the unlocked check avoids the monitor once loading has finished,
        // and initializeFromFileSystem checks again under the lock.
        if ( mPluginClassLoader == null ) {
            initializeFromFileSystem();
        }
        return mPluginClassLoader;
    }

    /**
     * Everything is built in locals and the fields are assigned only at the end. A throw at any
     * step therefore leaves every field null, and the next getter call retries the whole load.
     */
    private synchronized void initializeFromFileSystem() {
        String methodName = "initializeFromFileSystem";
        if ( mPluginClassLoader == null ) {
            ClassLoader pluginClassLoader = null;
            Class<? extends IMetadataSource> metadataSourceClazz = null;
            Class<? extends CSSEnvironment> environmentClazz = null;
            Class<? extends RunOptionResolver> runOptionResolverClazz = null;
            Map<PluginOperationEnum, String> pluginOpImpls = new HashMap<>();
            Map<PluginOperationEnum, List<CSSPropertyDefinition>> operationProps = new HashMap<>();
            ObjectMapper propMapper = new ObjectMapper();
            // Property entries in plugin.json may carry keys that CSSPropertyDefinition has no
            // field for; they are skipped instead of failing the load.
            propMapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
            // Yields <plugins root>/<code>/<version> and throws CSSML-01011 if code or version
            // would resolve outside the root.
            String pluginVersionDir = PluginZIP.getPluginVersionDirectoryOnServer( mCode, mPluginVersion );
            LOG.logInfo( methodName, "Using plugin from {0}", pluginVersionDir );
            File libFolder = new File( pluginVersionDir, "lib" );
            // listFiles returns null when lib is missing or is not a directory, so a missing
            // folder and an empty folder both raise CSSML-01006. Every entry becomes a URL, not
            // only jar files.
            File[] jarFiles = libFolder.listFiles();
            if ( jarFiles == null || jarFiles.length == 0 ) { throw new FlexAPIException( "CSSML-01006", mCode, mPluginVersion ); }
            List<URL> urls = _toJarFileURLs( jarFiles );
            // The plugin loader's parent is the loader that loaded this class.
            pluginClassLoader = new PluginClassLoader( urls.toArray( new URL[0] ), getClass().getClassLoader() );
            LOG.logInfo( methodName, "Using plugin classloader {0}.", pluginClassLoader );
            File pluginJsonFile = new File( pluginVersionDir, "plugin.json" );
            if ( !pluginJsonFile.exists() ) { throw new FlexAPIException( "CSSML-01007" ); }
            String jsonData = FlexFileUtils.readFileAsMultiLineString( pluginJsonFile );
            try {
                JSONObject json = FlexJsonUtils.getJSON( jsonData );
                // getString throws when the key is absent, so metadataSourceImpl and
                // environmentImpl are required. runOptionResolverImpl falls back to the base
                // RunOptionResolver class name.
                String metadataSourceImpl = json.getString( "metadataSourceImpl" );
                LOG.logInfo( methodName, "Using metadataSourceImpl {0}", metadataSourceImpl );
                metadataSourceClazz = (Class<? extends IMetadataSource>) pluginClassLoader.loadClass( metadataSourceImpl );
                // The logged code source location shows which jar or directory supplied the class.
                LOG.logInfo( methodName, "{0} loaded from {1}.", metadataSourceImpl, metadataSourceClazz.getProtectionDomain().getCodeSource().getLocation() );
                String environmentImpl = json.getString( "environmentImpl" );
                LOG.logInfo( methodName, "Using environmentImpl {0}", environmentImpl );
                environmentClazz = (Class<? extends CSSEnvironment>) pluginClassLoader.loadClass( environmentImpl );
                LOG.logInfo( methodName, "{0} loaded from {1}.", environmentImpl, environmentClazz.getProtectionDomain().getCodeSource().getLocation() );
                String runOptionResolverImpl = json.optString( "runOptionResolverImpl", RunOptionResolver.class.getName() );
                LOG.logInfo( methodName, "Using runOptionResolverImpl {0}", runOptionResolverImpl );
                runOptionResolverClazz = (Class<? extends RunOptionResolver>) pluginClassLoader.loadClass( runOptionResolverImpl );
                LOG.logInfo( methodName, "{0} loaded from {1}.", runOptionResolverImpl, runOptionResolverClazz.getProtectionDomain().getCodeSource().getLocation() );
                // Each operation must be an object whose type is the exact name of a
                // PluginOperationEnum constant, since valueOf throws otherwise, and it must have
                // an impl. A repeated type overwrites the earlier entry's impl.
                JSONArray operations = json.getJSONArray("operations");
                operations.forEach(
                        op -> {
                            JSONObject jsonOp = ((JSONObject) op);
                            PluginOperationEnum opType = PluginOperationEnum.valueOf(jsonOp.getString("type"));
                            pluginOpImpls.put( opType, jsonOp.getString("impl"));
                            if (jsonOp.has("properties")) {
                                try {
                                    List<CSSPropertyDefinition> props = propMapper.readValue(jsonOp.getJSONArray("properties").toString(),
                                            new TypeReference<List<CSSPropertyDefinition>>() {});
                                    // Wrapped as unmodifiable because the cached lists are shared.
                                    // Callers receive copies from getOperationProperties instead.
                                    operationProps.put( opType, Collections.unmodifiableList( props ) );
                                } catch ( Exception propEx ) {
                                    LOG.logWarning( methodName, "Failed to parse properties for operation {0}: {1}", opType, propEx.getMessage() );
                                    // Thrown out of the lambda and wrapped again by the outer
                                    // catch as CSSML-01008 with the plugin directory.
                                    throw new FlexFrameworkException( propEx );
                                }
                            }
                        }
                );
                LOG.logInfo( methodName, "pluginImpl {0}", pluginOpImpls );
            } catch ( Exception e ) { throw new FlexAPIException( e, "CSSML-01008", pluginVersionDir ); }
            // The loader field, which the initializer rechecks, is assigned first. A thread that
            // still sees its own field null enters the synchronized method, waits for these
            // assignments, and then returns without loading again.
            mPluginClassLoader = pluginClassLoader;
            mMetadataSourceClazz = metadataSourceClazz;
            mCSSEnvironmentClazz = environmentClazz;
            mRunOptionResolverClazz = runOptionResolverClazz;
            mPluginOpClassNames = pluginOpImpls;
            mOperationProperties = operationProps;
        }
    }

    /**
     * Turns each file into a file: URL. A conversion failure aborts the whole list as a
     * FlexFrameworkException.
     */
    private List<URL> _toJarFileURLs( File[] jarFiles ) {
        List<URL> urls = new ArrayList<>();
        for ( File jarFile : jarFiles ) {
            try {
                urls.add( jarFile.toURI().toURL() );
            }
            catch ( Exception e ) {
                throw new FlexFrameworkException( e );
            }
        }
        return urls;
    }

    public Class<? extends CSSEnvironment> getCSSEnvironmentClazz() {
        if ( mCSSEnvironmentClazz == null ) {
            initializeFromFileSystem();
        }
        return mCSSEnvironmentClazz;
    }

    public Class<? extends IMetadataSource> getMetadataSourceClazz() {
        if ( mMetadataSourceClazz == null ) {
            initializeFromFileSystem();
        }
        return mMetadataSourceClazz;
    }

    public Class<? extends RunOptionResolver> getRunOptionResolverClazz() {
        if ( mRunOptionResolverClazz == null ) {
            initializeFromFileSystem();
        }
        return mRunOptionResolverClazz;
    }

    /**
     * Returns null for an operation that plugin.json does not list.
     */
    public String getPluginImplClassName( PluginOperationEnum pOperation ) {
        if ( mPluginOpClassNames == null ) {
            initializeFromFileSystem();
        }
        return mPluginOpClassNames.get( pOperation );
    }

    /**
     * Each call builds a new mutable list of serialization-based deep copies, so callers may
     * change the definitions without touching the cached ones. For example, an operation with
     * three properties yields three fresh clones per call, and an unlisted operation yields an
     * empty list.
     */
    public List<CSSPropertyDefinition> getOperationProperties( PluginOperationEnum pOperation ) {
        if ( mOperationProperties == null ) {
            initializeFromFileSystem();
        }

        List<CSSPropertyDefinition> result = new ArrayList<>();
        for ( CSSPropertyDefinition property : mOperationProperties.getOrDefault( pOperation, Collections.emptyList() ) ) {
            result.add( SerializationUtils.clone( property ) );
        }
        return result;
    }

    /**
     * Synchronized on the same monitor as initializeFromFileSystem, which runs through
     * getMetadataSourceClazz while this lock is held.
     */
    public synchronized MetadataCache getMetadataCache() {
        if ( mMetadataCache == null ) {
            Class<? extends IMetadataSource> clazz = getMetadataSourceClazz();
            try {
                // Requires a no-argument constructor that is accessible from here. Any reflection
                // or license failure is wrapped, and the cache stays null so the next call tries
                // again.
                IMetadataSource src = clazz.getDeclaredConstructor().newInstance();
                LicenseDetails license = LicenseCache.singleton().getLicense();
                mMetadataCache = new MetadataCache( src, license.getInternalKey() );
            } catch ( Exception pE ) {
                throw new FlexFrameworkException( pE );
            }

        }
        return mMetadataCache;
    }
}
