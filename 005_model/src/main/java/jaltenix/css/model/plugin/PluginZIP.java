/*
 * Reads a plugin archive's descriptor at construction and installs the archive under the server's
 * plugin root. The constructor streams the zip to the plugin.json entry and fills code, name,
 * application type, version and description, each of which must be present and non-empty. Code and
 * version then locate the install directory <root>/<code>/<version> through
 * getPluginVersionDirectoryOnServer, which ActivePluginDetails also uses to load the installed
 * plugin. extractToPluginDirectoryOnServer unzips there and moves the single ConfigSnapshotCore
 * jar from lib into a sibling core folder. deletePluginZipFile removes the source archive.
 */
package jaltenix.css.model.plugin;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.css.model.CSSServer;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.pojos.BasePOJO;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;
import jaltenix.ff.common.core.utils.FlexJsonUtils;
import jaltenix.ff.common.core.utils.FlexTimeWatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginZIP extends BasePOJO {
    private static final String CLZ_NAM = PluginZIP.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private static final long serialVersionUID = 4826168899863616940L;

    private final File mPluginZipFile;
    private String mPluginCode;
    private String mPluginName;
    private String mDescription;
    private String mPluginVersion;
    private String mApplicationType;

    public PluginZIP( File pPluginZipFile ) {
        mPluginZipFile = pPluginZipFile;
        LOG.logInfo( "init()", "Read plugin zip {0}", pPluginZipFile );
        // The stream is closed by try-with-resources. An IOException from opening or closing
        // becomes CSSML-01003, while parse failures arrive already wrapped by
        // readPluginJSONFromZip.
        try( FileInputStream fis = new FileInputStream( pPluginZipFile ) ) {
            readPluginJSONFromZip( fis );
        }
        catch ( IOException pE ) {
            throw new FlexAPIException( pE, "CSSML-01003" );
        }
    }

    /**
     * String.valueOf turns a null argument into the text "null" so that the path checks still run.
     * Code must resolve strictly inside the root, and version strictly inside that code directory.
     * For example, a code of "../x" normalizes outside the root, and a version of "." normalizes
     * to the code directory itself; both throw CSSML-01011. The returned string joins the raw
     * values, not the normalized paths.
     */
    public static String getPluginVersionDirectoryOnServer( String pPluginCode, String pPluginVersion ) {
        String rootPath = CSSServer.singleton().getPluginsInstallRootDirectory().getAbsolutePath();
        Path root = new File( rootPath ).toPath().normalize();
        Path codeDir = requireInside( root, String.valueOf( pPluginCode ), "code" );
        requireInside( codeDir, String.valueOf( pPluginVersion ), "version" );
        return rootPath + File.separator + pPluginCode + File.separator + pPluginVersion;
    }

    private static Path requireInside( Path pParent, String pName, String pAttribute ) {
        Path child = pParent.resolve( pName ).normalize();
        // Path.startsWith compares whole name elements, so a sibling such as plugins2 does not
        // count as inside plugins. The equals check rejects names that collapse back to the
        // parent.
        if ( !child.startsWith( pParent ) || child.equals( pParent ) ) {
            throw new FlexAPIException( "CSSML-01011", pAttribute );
        }
        return child;
    }

    public String getPluginCode() {
        return mPluginCode;
    }

    public String getPluginName() {
        return mPluginName;
    }

    public String getPluginVersion() {
        return mPluginVersion;
    }

    public String getPluginDirectoryOnServer() {
        return getPluginVersionDirectoryOnServer( getPluginCode(), getPluginVersion() );
    }

    public boolean pluginExistsOnFileSystem() {
        File file = new File( getPluginDirectoryOnServer() );
        // True only when the directory exists and has at least one entry. requireNonNull throws
        // when the path exists but cannot be listed, for example when it is a regular file.
        return file.exists() && Objects.requireNonNull( file.list(), "Unable to list directory " + file ).length > 0;
    }

    /**
     * Only a top-level entry matches, compared case-insensitively, so "conf/plugin.json" is
     * ignored. Scanning continues after a match, so a later top-level "Plugin.json" would
     * overwrite the fields read earlier.
     */
    private void readPluginJSONFromZip( InputStream pInputStream ) {
        String methodName = "readPluginJSONFromZip";
        LOG.logInfoEntering( methodName, pInputStream );
        FlexTimeWatch watch = new FlexTimeWatch( LOG, "readPluginJSONFromZip" );
        try( ZipInputStream pZipInputStream = new ZipInputStream( pInputStream ) ) {
            boolean pluginJsonFileFound = false;
            do {
                try {
                    ZipEntry ze = pZipInputStream.getNextEntry();
                    if ( ze == null ) { break; }
                    String currentEntryName = ze.getName();
                    String ceLowerCase = currentEntryName.toLowerCase();
                    if ( ceLowerCase.equals( "plugin.json" ) ) {
                        pluginJsonFileFound = true;
                        LOG.logInfo( methodName, "Found plugin.json in zip file" );
                        // ZipEntry.getSize returns -1 when the size is unknown, which selects the
                        // readAllBytes branch.
                        int dataSize = (int) ze.getSize();
                        byte[] data;
                        if ( dataSize < 0 ) {
                            // entry size not stored in the local header; read the entry to its end
                            data = pZipInputStream.readAllBytes();
                        } else {
                            data = new byte[dataSize];
                            pZipInputStream.readNBytes( data, 0, dataSize );
                        }
                        JSONObject json = FlexJsonUtils.getJSON( new String( data, StandardCharsets.UTF_8));
                        mPluginCode = readPluginJSONAttribute( json, "code" );
                        mPluginName = readPluginJSONAttribute( json, "name" );
                        mApplicationType = readPluginJSONAttribute( json, "applicationType" );
                        mPluginVersion = readPluginJSONAttribute( json, "version" );
                        mDescription = readPluginJSONAttribute( json, "description" );
                        LOG.logInfo( methodName, "Parsed plugin.json file {0}", this );
                    }
                } finally {
                    // closeEntry in finally skips any unread bytes so that getNextEntry starts at
                    // the next entry. It also runs on the break at the end of the archive.
                    pZipInputStream.closeEntry();
                }
            } while (true);
            if ( !pluginJsonFileFound ) { throw new FlexAPIException( "CSSML-01007" ); }
        } catch (FlexAPIException fapie ) {
            throw fapie;
        } catch ( Exception e ) {
            throw new FlexAPIException( e, "CSSML-01002" );
        }
        watch.stop();
        LOG.logInfoExiting( methodName );
    }

    /**
     * An absent key gives CSSML-01010. A value that getString rejects, or an empty one, gives
     * CSSML-01011.
     */
    private String readPluginJSONAttribute( JSONObject pJson, String pAttribute ) {
        String methodName = "readPluginJSONAttribute";
        LOG.logInfoEntering( methodName, pAttribute );
        String value = null;
        if ( pJson.has( pAttribute ) ) {
            try {
                value = pJson.getString( pAttribute );
                if ( FlexCommonUtils.isEmpty( value ) ) {
                    throw new FlexAPIException( "CSSML-01011", pAttribute );
                }
            } catch ( JSONException je ) {
                LOG.logFine( methodName, "Failure reading attribute {0} - {1}", pAttribute, je.getMessage() );
                throw new FlexAPIException( "CSSML-01011", pAttribute );
            }
            LOG.logInfoExiting( methodName, value );
        } else {
            throw new FlexAPIException( "CSSML-01010",  pAttribute );
        }
        return value;
    }

    public String getPluginZipFileName() {
        return mPluginZipFile.getName();
    }

    public File getPluginZipFile() {
        return mPluginZipFile;
    }

    public String getApplicationType() {
        return mApplicationType;
    }

    public String getDescription() {
        return mDescription;
    }

    public void extractToPluginDirectoryOnServer() throws FlexCheckedException {
        String methodName = "extractToPluginDirectoryOnServer";
        String pluginVersionDir = getPluginDirectoryOnServer();
        File path = new File( pluginVersionDir );
        FlexFileUtils.ensureDirectory( path );
        LOG.logInfo( methodName, "Extracting plugin zip {0} to {1}", mPluginZipFile, path );
        // Unpacks into the same directory that pluginExistsOnFileSystem inspects and that
        // ActivePluginDetails later loads from.
        FlexFileUtils.unZip( mPluginZipFile, path );
        File coreDir = new File(pluginVersionDir, "core");
        FlexFileUtils.ensureDirectory(coreDir);
        File matchingFile = findConfigSnapshotPluginsCoreJarInLib(pluginVersionDir);
        LOG.logInfo( methodName, "Move {0} to {1}", matchingFile, coreDir );
        try {
            // Files.move without options throws if the target already exists in core, and that is
            // reported as CSSML-01009.
            Files.move(matchingFile.toPath(), new File(coreDir, matchingFile.getName()).toPath() );
        } catch ( IOException pE ) {
            throw new FlexAPIException( pE, "CSSML-01009" );
        }
    }

    private File findConfigSnapshotPluginsCoreJarInLib( String pluginVersionDir ) {
        // Exactly one lib file must start with ConfigSnapshotCore and end in .jar. Zero matches,
        // several matches, or an unlistable folder each give CSSML-01009 with a distinct message.
        FilenameFilter filter = (dir, name) -> name.startsWith("ConfigSnapshotCore") && name.endsWith(".jar");
        File[] matchingFiles = new File(pluginVersionDir,"lib").listFiles(filter);
        if (matchingFiles != null && matchingFiles.length == 1) {
            return matchingFiles[0];
        } else {
            String msg = matchingFiles == null ? "Unable to list folder [" + new File(pluginVersionDir, "lib") + "]." :
                    matchingFiles.length == 0 ? "ConfigSnapshotPluginsCore jar not found in plugin lib folder" :
                            "More than one ConfigSnapshotPluginsCore jar found in plugin lib folder";
            throw new FlexAPIException("CSSML-01009", msg);
        }
    }

    public void deletePluginZipFile() {
        String methodName = "deletePluginZipFile";
        LOG.logInfo( methodName, "Delete temporary plugin zip file {0}", mPluginZipFile );
        FlexFileUtils.deleteFileSafely( mPluginZipFile );
    }
}
