package jaltenix.css.remote.utils;

import jaltenix.css.plugin.ExecutionContext;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.logging.FlexMessageOnlyLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton class provides file system lock.
 * @Usage
 *
 * File lockDir = ...  // Any directory it can be the destination directory
 *
 * FileSystemLock.getInstance().lock( lockDir, ownerKey ); // Note the lock should normally be a finally { unlock() }
 *
 * --- Do stuff with the lockDir
 *
 * FileSystemLock.getInstance().unlock( lockDir, ownerKey );
 */
public class FileSystemLock {

    /**
     * A directory counts as locked while FlexDirectory.lck exists in it. The owner is the JVM
     * name, thread id and owner key written into that file.
     */
    private static final String CLZ_NAM = FileSystemLock.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger( CLZ_NAM );

    private static final String OWNER_PROCESS 	= "OwnerProcess";
    private static final String OWNER_THREAD 	= "OwnerThread";
    public static final String OWNER_KEY	= "OwnerKey";

    public static final String LOCK_FILE_NAME	= "FlexDirectory.lck";

    private static final FileSystemLock _instance = new FileSystemLock();

    /**
     * Absolute paths of lock files this JVM created and has not released, so the shutdown hook can
     * delete them.
     */
    private final List<String> mCurrentLocks = Collections.synchronizedList( new ArrayList<>() );

    private FileSystemLock() {
        //Register normal JVM process-ending to remove locks
        Runtime.getRuntime().addShutdownHook( new FlexCleanupLocksThread() );
    }

    public static FileSystemLock getInstance() {
        return _instance;
    }

    private void retryDeleteLockFile( final File lockFile ) {

        try {
            // Tries up to 10 times, 3 s apart, which is at most 27 s of waiting. A file that is
            // already gone counts as deleted.
            FlexRetry.retryWithWait("unlock", "Deleting lock file " + lockFile, 3000, 10, () -> {
                if ( lockFile.exists() ) {
                    lockFile.delete();
                    if ( lockFile.exists() ) {
                        throw new RuntimeException( "Unable to delete - " + lockFile );
                    }
                }
            } );
        } catch ( FlexCheckedException e ) {
            // Keeps lock and unlock free of checked exceptions.
            throw new FlexRuntimeException( e );
        }
    }

    private String getJVMName() {
        return ManagementFactory.getRuntimeMXBean().getName();

    }

    /**
     * Attempts to lock the directory.
     * @param directory Directory to lock.
     * @param ownerKey Owner of the lock.
     */
    public void lock( File directory, String ownerKey ) {

        try {
            // Locking again with the same JVM, thread and key is reported as already held. There
            // is no count, so one unlock releases it.
            Map<String, String> lockInfo = getCurrentLockInfo( ownerKey );

            File lockFile = new File(directory, LOCK_FILE_NAME);

            boolean success = checkLock( directory, lockInfo );
            if (success) {
                LOG.logInfo( "lock", "Lock already present - " + directory );


            } else {
                // Polls every 10 s with no timeout. A lock file left behind by a process that did
                // not shut down normally blocks here until someone removes it.
                while (!success) {
                    // createNewFile checks and creates atomically, so only one contender wins the
                    // lock.
                    success = lockFile.createNewFile();
                    if (success) {
                        // Between creation and the write below the file is empty. Other owners
                        // therefore read a map that does not match theirs.
                        mCurrentLocks.add( lockFile.getAbsolutePath() );

                        FlexFileUtils.writeAsMap(lockFile, lockInfo);
                    } else {
                        LOG.logInfo( "lock", "Waiting for lock on " + directory );
                        FlexCommonUtils.sleep(10 * 1000);
                    }
                }
                LOG.logInfo( "lock", "Locked - " + directory );
            }
        }
        catch ( IOException e ) {
            throw new FlexRuntimeException( "Exception during lockDirectory", e );
        }

    }

    /**
     * Releases the specified stage directory lock.
     * @param directory Directory that needs to be unlocked.
     */
    public void unlock(File directory, String ownerKey) {
        File lockFile = new File(directory, LOCK_FILE_NAME);

        Map<String, String> lockInfo = getCurrentLockInfo( ownerKey );
        // Only the same JVM, thread and owner key may unlock. A call from any other thread throws.
        boolean success = checkLock( directory, lockInfo );
        if ( success ) {

            mCurrentLocks.remove( lockFile.getAbsolutePath() );

            retryDeleteLockFile( lockFile );
            LOG.logInfo( "unlock", "Released lock on " + directory );

        } else {
            throw new FlexRuntimeException( "Not owner, so can not release lock - " + directory );
        }
    }


    private boolean checkLock( File directory, Map<String, String> lockInfo ) {
        boolean success = false;
        File lockFile = new File( directory, LOCK_FILE_NAME );
        if ( lockFile.exists( )) {
            Map<String, String> lockDataFromFile = FlexFileUtils.readAsMap( lockFile );
            // All three entries must match exactly.
            success = lockDataFromFile.equals(lockInfo);
        }
        return success;
    }

    private Map<String, String> getCurrentLockInfo(String ownerKey) {
        Map<String, String> lockInfo = new HashMap<>();
        lockInfo.put( OWNER_PROCESS, getJVMName());
        lockInfo.put( OWNER_THREAD, "" + Thread.currentThread().getId() );
        lockInfo.put( OWNER_KEY, ownerKey );
        return lockInfo;
    }

    private class FlexCleanupLocksThread extends Thread {
        @Override
        public void run() {
            cleanupOnShutdown();
        }

    }

    /**
     * Deletes only the locks this JVM still holds. Locks held by other processes are left alone.
     */
    void cleanupOnShutdown() {

        // Clean up locks created by this JVM
        for ( String fileName : new ArrayList<>( mCurrentLocks ) ) {
            FlexMessageOnlyLogger.singleton().log( "cleanupOnShutdown Removing lock " + fileName );
            File file = new File( fileName );
            retryDeleteLockFile( file );
        }
    }

    // ==================================================================================================
    // BELOW are the methods FileSystemLock adapted for CSS Locks in order to lockExecution in an endpoint.
    // ==================================================================================================

    /**
     * Cleans and format lock names to be locked by the FileSystemLock
     * @param lockName name of the lock to be cleaned up.
     * @return cleaned lock name.
     */
    private String cleanupLockName( Object lockName ) {
        // A non-String argument throws ClassCastException. Characters other than letters, digits,
        // _, - and . become _, e.g. "app/deploy 1" becomes "app_deploy_1", so distinct names can
        // share one lock.
        return ( (String) lockName ).replaceAll( "[^a-zA-Z0-9_\\-.]", "_" );
    }


    /**
     * Returns local endpoint's instance locks folder
     * @param context {@link ExecutionContext} to be utilized to lockExecution.
     * @return locks folder for the current endpoint utilized to lockExecution executions.
     */
    private File endpointLocksFolder( ExecutionContext context ) {
        return Paths.get( context.getApplicationRootDirectory(), "locks").toFile();
    }
    
    
    /**
     * Locks execution on current endpoint
     * @param pContext {@link ExecutionContext} used to lockExecution on this execution
     * @param pLockName name of the lock
     */
    public void lockExecutionOnCurrentEndpoint( ExecutionContext pContext, String pLockName ) {
        
        final String methodName = "lockExecutionOnCurrentEndpoint";

        // With no context or an empty name, nothing is locked and the call returns quietly.
        if ( pContext == null || FlexCommonUtils.isNotEmpty( pLockName ) == false ) {
            return;
        }

        String lockName = cleanupLockName( pLockName );

        File lockFolder = Paths.get( endpointLocksFolder( pContext ).getPath(), lockName ).toFile();

        LOG.logInfo( methodName, "Adding Lock {0} to endpoint to prevent additional executions with the same lock name from running in parallel", new Object[] { pLockName } );

        // The parent folder must exist, or createNewFile fails with an IOException.
        lockFolder.mkdirs();

        // Lock the lock name's folder on the local endpoint so executions with the same lock name do not run in parallel
        lock( lockFolder, CLZ_NAM );

        LOG.logInfo( methodName, "Lock {0} granted. Executing now.", new Object[] { pLockName } );
    }

    /**
     * Releases the specified lock.
     * @param pContext {@link ExecutionContext} to be utilized to lockExecution
     * @param pLockName lock to be released.
     */
    public void unlockExecutionOnCurrentEndpoint( ExecutionContext pContext, String pLockName ) {
        
        final String methodName = "unlockExecutionOnCurrentEndpoint";

        if ( pContext == null || FlexCommonUtils.isNotEmpty( pLockName ) == false ) {
            return;
        }

        String lockName = cleanupLockName( pLockName );

        File lockFolder = Paths.get( endpointLocksFolder( pContext ).getPath(), lockName ).toFile();

        LOG.logInfo( methodName, "Work completed. Releasing {0} Lock.", new Object[] { pLockName } );

        unlock( lockFolder, CLZ_NAM );

        LOG.logInfo( methodName, "Lock {0} released.", new Object[] { pLockName } );        
    }
}
