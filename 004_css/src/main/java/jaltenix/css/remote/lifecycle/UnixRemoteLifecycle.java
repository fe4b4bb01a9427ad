/*
 * Prepares a Unix endpoint reached over SSH for a remote execution plan, moves files to and from
 * it, and clears out old work directories. initialize sends one chained shell command that creates
 * the base, working, internal, temp, input and output directories and sets their permissions.
 * deliverInputs uploads inputs only when the remote input directory is empty, and retrieveOutputs
 * downloads only when the remote output directory has content. When a run-as user is set and the
 * scratch directory is missing, initialize and testConnection open the base directory's
 * permissions, create the scratch directory through executeCommandNoSudo, and reset the base
 * directory in a finally block. purgeEndPoint runs only when EndPointPurgeTracker reports purge
 * time for the endpoint id.
 */
package jaltenix.css.remote.lifecycle;

import jaltenix.css.remote.RemoteExecutionPlan;
import jaltenix.css.remote.endpoint.EndPoint;
import jaltenix.css.remote.endpoint.EndPointPathHelper;
import jaltenix.css.remote.endpoint.ssh.FlexSSHClient;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;

import net.schmizz.sshj.common.SSHException;

public class UnixRemoteLifecycle extends SSHRemoteLifecycle
{
   private static final String CLZ_NAM = UnixRemoteLifecycle.class.getName();
   private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

   public UnixRemoteLifecycle( RemoteExecutionPlan pPlan ) throws IOException, FlexCheckedException
   {
      super( pPlan );
   }

   /**
    * Uploads the plan's local input directory to the endpoint's base working directory. The
    * emptiness check looks at the remote input directory, not at the upload target. A non-empty
    * input directory means nothing is uploaded, and only an info message is logged.
    */
   @Override
   protected void deliverInputs() throws FlexCheckedException
   {
      String methodName = "deliverInputs";
      LOG.logFinestEntering( methodName );

      try
      {
         EndPoint endPoint = getPlan().getEndpoint();
         String localInputDir = getPlan().getLocalContext().getInputDirectory();
         String endPointWorkingDir = EndPointPathHelper.getBaseWorkingDirectory( getPlan() );
         String remoteInputDir = EndPointPathHelper.getInputDirectory( getPlan() );

         FlexSSHClient client = getSSHClient( endPoint );
         if ( client.isDirectoryEmpty( remoteInputDir ) )
         {
            LOG.logFinest( methodName, 
                           "Delivering files to {0} on endpoint {1}.",
                           new Object[]{ remoteInputDir, endPoint.getName() } );
            client.upload( localInputDir, endPointWorkingDir );
         }
         else
            LOG.logInfo( methodName, 
                         "Artifact directory {0} is non-empty, skipping delivery to endpoint {1}.",
                         new Object[]{ remoteInputDir, endPoint.getName() } );
      }
      catch ( Exception e )
      {
         // Any failure, including one from the SSH client, is wrapped with the endpoint name, so
         // the finest exit log is written only on success.
         throw new FlexCheckedException( "Unable to deliver inputs to endpoint: " +
                                         getPlan().getEndpoint().getName(), 
                                         e );
      }
      LOG.logFinestExiting( methodName );
   }

   /**
    * Builds every mkdir and chmod step into one command joined with &&, so the remote shell stops
    * at the first step that fails. getSSHClient runs outside the try, so its FlexCheckedException
    * propagates without the endpoint message.
    */
   @Override
   protected void initialize() throws FlexCheckedException
   {
      String methodName = "initialize";
      LOG.logFinestEntering( methodName );

      EndPoint endPoint = getPlan().getEndpoint();

      FlexSSHClient sshClient = getSSHClient( endPoint );

      // These permissions are applied to each of the five directories under the base directory.
      String subDir_permissions = EndPointPathHelper.getStandardPermissions();
      // This flag is set before any command runs, so the finally block resets the base directory
      // even when a later command throws.
      boolean permissionResetRequired = false;
      try
      {
         StringBuilder sb = new StringBuilder();
         sb.append( "mkdir -p " + endPoint.getBaseDirectory() );
         sb.append( " && " );

         String baseDir_permissions = getBaseDirectoryPermission();
         sb.append( "chmod " + baseDir_permissions + " " + endPoint.getBaseDirectory() );

         // Open permissions come back only for a run-as user whose scratch directory is missing,
         // and that is the only case that creates the scratch directory and resets the base
         // directory.
         if ( baseDir_permissions.equals( EndPointPathHelper.getOpenPermissions() ) )
            permissionResetRequired = true;

         sb.append( " && " );

         sb.append( "mkdir -p " + EndPointPathHelper.getBaseWorkingDirectory( getPlan() ) );
         sb.append( " && " );
         sb.append( "chmod " + subDir_permissions + " " + 
                    EndPointPathHelper.getBaseWorkingDirectory( getPlan() ) );
         sb.append( " && " );
         sb.append( "mkdir -p " + EndPointPathHelper.getInternalDirectory( getPlan() ) );
         sb.append( " && " );
         sb.append( "mkdir -p " + EndPointPathHelper.getTempDirectory( getPlan() ) );
         sb.append( " && " );
         sb.append( "mkdir -p " + EndPointPathHelper.getInputDirectory( getPlan() ) );
         sb.append( " && " );
         sb.append( "mkdir -p " + EndPointPathHelper.getOutputDirectory( getPlan() ) );
         sb.append( " && " );
         sb.append( "chmod " + subDir_permissions + " " + 
                    EndPointPathHelper.getBaseWorkingDirectory( getPlan() ) );
         sb.append( " && " );
         sb.append( "chmod " + subDir_permissions + " " + 
                    EndPointPathHelper.getInternalDirectory( getPlan() ) );
         sb.append( " && " );
         sb.append( "chmod " + subDir_permissions + " " + 
                    EndPointPathHelper.getTempDirectory( getPlan() ) );
         sb.append( " && " );
         sb.append( "chmod " + subDir_permissions + " " + 
                    EndPointPathHelper.getInputDirectory( getPlan() ) );
         sb.append( " && " );
         sb.append( "chmod " + subDir_permissions + " " + 
                    EndPointPathHelper.getOutputDirectory( getPlan() ) );
         // One remote call covers every step above, so a partial failure can leave some
         // directories created and others missing.
         sshClient.executeCommand( sb.toString() );

         if ( permissionResetRequired )
         {
            // The scratch directory is created while the base directory still has open
            // permissions, and it goes through executeCommandNoSudo instead of executeCommand.
            sb = new StringBuilder();
            String scratchDir = EndPointPathHelper.getScratchDirectory( getPlan() );
            sb.append( "mkdir -p " + scratchDir );
            sb.append( " && " );
            sb.append( "chmod " + subDir_permissions + " " + scratchDir );
            sshClient.executeCommandNoSudo( sb.toString() );
         }
      }
      catch ( IOException e )
      {
         String msg = "Unable to initialize endpoint " + endPoint.getName();
         throw new FlexCheckedException( msg, e );
      }
      finally
      {
         if ( permissionResetRequired )
            resetBaseDirectoryPermission();
      }

      LOG.logFinestExiting( methodName );
   }

   /**
    * Returns standard permissions unless the endpoint has a non-empty run-as user and the plan's
    * scratch directory does not exist. For example, an empty run-as user gives standard
    * permissions without any SSH call, while a set run-as user with a missing scratch path gives
    * open permissions.
    */
   private String getBaseDirectoryPermission() throws FlexCheckedException, SSHException
   {
      String permissions = EndPointPathHelper.getStandardPermissions();
      EndPoint endpoint = getPlan().getEndpoint();
      if ( FlexCommonUtils.isNotEmpty( endpoint.getRunAsUserName() ) )
      {
         String scratchDir = EndPointPathHelper.getScratchDirectory( getPlan() );
         if ( !getSSHClient( endpoint ).pathExists( scratchDir ) )
            permissions = EndPointPathHelper.getOpenPermissions();
      }
      return permissions;
   }

   /**
    * Sets the base directory back to standard permissions. Failures are only logged as severe, so
    * a call from a finally block never replaces the exception already in flight.
    */
   private void resetBaseDirectoryPermission()
   {
      String methodName = "resetBaseDirectoryPermission";
      EndPoint endpoint = getPlan().getEndpoint();
      try
      {
         getSSHClient( endpoint ).executeCommand( 
                        "chmod  " +
                        EndPointPathHelper.getStandardPermissions() + 
                        " " +
                        endpoint.getBaseDirectory() );
      }
      catch ( SSHException | FlexCheckedException e )
      {
         String msg = String.format( 
                           "Failure resetting permissions for endpoint [%s] base directory [%s]",
                           endpoint.getName(), endpoint.getBaseDirectory() );
         LOG.logSevere( methodName, msg, e );
      }
   }

   @Override
   protected void retrieveOutputs() throws FlexCheckedException
   {
      String methodName = "retrieveOutputs";
      LOG.logFinestEntering( methodName );

      EndPoint endPoint = getPlan().getEndpoint();
      String localOutputDir = getPlan().getLocalContext().getOutputDirectory();
      String remoteOutputDir = EndPointPathHelper.getOutputDirectory( getPlan() );
      try
      {
         FlexSSHClient client = getSSHClient( endPoint );
         if ( client.isDirectoryEmpty( remoteOutputDir ) )
            LOG.logWarning( methodName, 
                            "Output directory {0} on endpoint {1} is empty.",
                            new Object[]{ remoteOutputDir, endPoint.getName() } );
         else
         {
            LOG.logInfo( methodName, 
                         "Retrieving output files from {0} on endpoint {1}",
                         new Object[]{ remoteOutputDir, endPoint.getName() } );
            client.download( remoteOutputDir, localOutputDir );
         }
      }
      catch ( Exception e )
      {
         throw new FlexCheckedException( "Unable to retrieve outputs from endpoint: " +
                                          endPoint.getName(), 
                                          e );
      }
      LOG.logFinestExiting( methodName );
   }

   /**
    * Checks the endpoint step by step: pbrun install when needed, the connection, creating the
    * base directory, applying the same permission rule as initialize, and finally
    * client.testBaseDirectory.
    */
   @Override
   public void testConnection() throws FlexCheckedException
   {
      String methodName = "testConnection";
      EndPoint endpoint = getPlan().getEndpoint();
      FlexSSHClient client = getSSHClient( endpoint );
      boolean permissionResetRequired = false;

      LOG.logInfo( methodName, 
                   "Testing {0} connection for endpoint {1}",
                   new Object[]{ endpoint.getConnectionType(), 
                                 endpoint.getName() } );
      try
      {
         // The literal comes first, so a null privilege escalation setting simply skips the pbrun
         // check.
         if ( "pbrun".equals( endpoint.getPrivilegeEscalation() ) )
            client.checkPbrunInstall();

         String baseDir = endpoint.getBaseDirectory();
         client.testConnection();
         try
         {
            String command = "mkdir -p " + baseDir;
            LOG.logInfo( methodName, "Check if we can create base directory {0}", new Object[]{ command } );
            int rc = client.executeCommand( command, true, true );
            LOG.logInfo( methodName, "Return code {0}", new Object[]{ rc } );
         }
         catch ( FlexCheckedException fce )
         {
            // The rethrown exception carries the parsed command logs in its message, but not the
            // original exception as its cause.
            String msg = "Unable to create " + baseDir + " - " + 
                         client.parseCommandExecutionLogs( fce );
            throw new FlexCheckedException ( msg );
         }

         String permission = getBaseDirectoryPermission();
         client.executeCommand( "chmod " + permission + " " + baseDir, true, true );

         if ( permission.equals( EndPointPathHelper.getOpenPermissions() ) )
         {
            // The flag is set before the scratch mkdir, so a failure there still resets the base
            // directory.
            permissionResetRequired = true;
            client.executeCommandNoSudo( "mkdir -p " + 
                                         EndPointPathHelper.getScratchDirectory( getPlan() ) );
         }
         client.testBaseDirectory();
      }
      catch ( IOException ioe )
      {
         String msg = "Unable to connect to endpoint " + endpoint.getName();
         throw new FlexCheckedException( msg, ioe );
      }
      finally
      {
         if ( permissionResetRequired )
            resetBaseDirectoryPermission();
      }
   }

   @Override
   protected void purgeEndPoint() throws FlexCheckedException
   {
      String methodName = "purgeEndPoint";
      LOG.logFinestEntering( methodName );

      EndPoint endpoint = getPlan().getEndpoint();
      String endpointName = endpoint.getName();
      Long endpointId = endpoint.getEndPointId();
      String endPointWorkDir = EndPointPathHelper.getRootWorkingDirectory( getPlan() );
      String endpointScratchWorkDir = EndPointPathHelper.getRootScratchWorkingDirectory( getPlan() );
      
      // When it is not purge time, the method returns without opening an SSH connection.
      boolean isPurgeTime = EndPointPurgeTracker.singleton().isPurgeTime( endpointId );
      if ( isPurgeTime )
      {
         // Interned strings with equal values are the same object, so purges for one endpoint id
         // run one at a time within this JVM while different endpoints proceed in parallel.
         synchronized( endpointId.toString().intern() )
         {
            // find's -mmin +1440 matches entries modified more than 1440 minutes ago. A directory
            // last changed 25 hours (1500 minutes) ago is removed, and one changed 23 hours ago is
            // kept.
            int mmin = 1440; // 1440 -> 24 hours. to go more than 24 hours turn in days comparison.
            String runAsUser = endpoint.getRunAsUserName();
            String purgeCommand = null;
            String purgeScratchCommand = null;
            // With a run-as user, both the working root and the scratch root get a cd-then-find
            // command. Without one, only the working root is purged, wrapped in bash -c.
            if ( FlexCommonUtils.isNotEmpty( runAsUser ) )
            {
               purgeCommand = "cd " + endPointWorkDir + ";";
               purgeCommand += "find " + endPointWorkDir + "/*/* -prune -type d";
               // The Java literal \\; becomes \; on the shell, which passes the semicolon through
               // to find as the end of -exec.
               purgeCommand += " -mmin +" + mmin + " -exec rm -Rf {} \\;";

               purgeScratchCommand = "cd " + endpointScratchWorkDir + ";";
               purgeScratchCommand += "find " + endpointScratchWorkDir + "/*/* -prune -type d";
               purgeScratchCommand += " -mmin +" + mmin + " -exec rm -Rf {} \\;";
            }
            else
            {
               purgeCommand = "bash -c \"find " + endPointWorkDir + "/*/* -prune -type d";
               purgeCommand += " -mmin +" + mmin + " -exec rm -Rf {} \\;\"";
            }
            try
            {
               FlexSSHClient client = getSSHClient( endpoint );
               LOG.logFinest( methodName, "Purge command {0}", new Object[]{ purgeCommand } );
               client.executeCommand( purgeCommand );

               if ( purgeScratchCommand != null )
               {
                  LOG.logFine( methodName, "Purge scratch command {0}", new Object[]{ purgeScratchCommand } );
                  // The scratch purge runs through executeCommandNoSudo, and only after the main
                  // purge command returned without throwing.
                  client.executeCommandNoSudo( purgeScratchCommand );
               }
            }
            catch ( IOException e )
            {
               String msg = "Unable to purge endpoint working directory for endpoint " + endpointName;
               LOG.logWarning( methodName, msg, e );
            }
            catch ( FlexCheckedException fce )
            {
               String msg = "Unable to purge endpoint working directory for endpoint " + 
                             getPlan().getEndpoint().getHostAddress();
               LOG.logWarning( methodName, msg, fce );
            }
         }
      }
      LOG.logFinestExiting( methodName );
   }
}
