package jaltenix.css.remote.lifecycle.operation.ssh;

import jaltenix.css.remote.RemoteExecutionPlan;
import jaltenix.css.remote.StreamGobbler;
import jaltenix.css.remote.endpoint.ssh.FlexSSHClient;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.schmizz.sshj.common.SSHException;
import net.schmizz.sshj.connection.channel.direct.Session;

/**
 * Executes a single shell command on an endpoint over SSH and collects its output.<br>
 */
class SSHCommand {

    final FlexSSHClient mFlexSSHClient;
    /**
     * Never cleared, so an instance that is reused keeps the lines from earlier executions.
     * getLogs hands out this same list.
     */
    private final List<String> mLogs = new ArrayList<String>();

    /**
     * @param client SSHCLient to interact with an endpoint
     */
    SSHCommand( FlexSSHClient client ) {
        mFlexSSHClient = client;
    }

    /**
     * @return Returns the logs from the command, if any
     */
    public List<String> getLogs() {
        return mLogs;
    }

    /**
     * Executes the specified command.
     * @param command command to be executed.
     * @param plan The {@link RemoteExecutionPlan}.
     * @return Exit code of the command.
     * @exception SSHException Thrown if closing the session fails.
     */
    public int execute( String command, RemoteExecutionPlan plan ) throws FlexCheckedException, SSHException {

        final String methodName = "execute";
        Session.Command cmd = null;
        Session session = null;
        // Returned as is when the command never reports an exit status, for example when the
        // session cannot be started.
        int exitStatus = -99;

        try {

            session = mFlexSSHClient.getSSHClient().startSession();
            String runAsUser = plan.getEndpoint().getRunAsUserName();

            // Only with a run-as user is the command wrapped in the endpoint's privilege
            // escalation syntax; otherwise it runs as the connecting user.
            if ( FlexCommonUtils.isNotEmpty( runAsUser ) ) {

                // Allocate a dumb terminal for the privilege-escalated command
                session.allocatePTY("vt220", 80, 24, 0, 0, Collections.emptyMap());
                String commandWithSudo = plan.getEndpoint().getPrivilegeEscalationSyntax();
                // Placeholders are replaced literally, not as regular expressions. The command
                // runs only if the syntax contains ${{COMMAND}}.
                commandWithSudo = commandWithSudo.replace( "${{USER_NAME}}", plan.getEndpoint().getUserName() );
                commandWithSudo = commandWithSudo.replace( "${{RUN_AS_USER_NAME}}", plan.getEndpoint().getRunAsUserName() );
                commandWithSudo = commandWithSudo.replace( "${{COMMAND}}", command );
                commandWithSudo = commandWithSudo.replace( "${{ENDPOINT_ADDRESS}}", plan.getEndpoint().getHostAddress() );

                LOG.logFinest( methodName, "executing {0}", new Object[] { commandWithSudo } );
                cmd = session.exec( commandWithSudo );
            }
            else {
                LOG.logFinest( methodName, "executing {0}", new Object[] { command } );
                cmd = session.exec( command );
            }

            // Standard output and standard error both feed the same mLogs list.
            new StreamGobbler( cmd.getInputStream(), mLogs );
            new StreamGobbler( cmd.getErrorStream(), mLogs );

            // Waits for the command to finish, so that the exit status below is available.
            cmd.join();

            exitStatus = cmd.getExitStatus();
        }
        catch ( Throwable t ) {
            LOG.logSevere(methodName, "Unexpected Error executing remote command", t);

            // might have exit status
            if ( cmd != null && cmd.getExitStatus() != null ) {
                exitStatus = cmd.getExitStatus();
            }

            FlexCommonUtils.sleep(1000);
        }
        finally {
            // Closed on every path. A failed close surfaces as SSHException.
            if (session != null) {
                session.close();
            }
        }

        String output;
        synchronized( mLogs ) {
            output = String.join("\n", mLogs);
            LOG.logFine(methodName, "Exit code {0} with logs {2}.", new Object[] { exitStatus, command, output } );
        }

        return exitStatus;
    }

    private static final String CLZ_NAM = SSHCommand.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
}
