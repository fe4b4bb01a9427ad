/*
 * Runs a remote lifecycle over SSH against the local test sshd and checks three results. The exit
 * code must come from the last command. The log must show the uploaded input file. An output file
 * written remotely must be copied back to the local output directory. The endpoint's host, port,
 * user and password come from system properties, with defaults.
 */
package jaltenix.css.remote;

import jaltenix.css.remote.endpoint.EndPoint;
import jaltenix.css.remote.endpoint.EndPointPathHelper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The remote lifecycle runs commands on the local sshd (.ci/sshd: user cssremote) and returns their
 * exit code, logs and output files. Host, port, user and password come from the system properties
 * css.test.ssh.host/port/user/password.
 */
class RemoteExecutionLifecycleTest {

    @TempDir
    Path mExecRoot;

    @Test
    void runsCommandsAndBringsBackOutputs() throws Exception {
        String user = System.getProperty("css.test.ssh.user", "cssremote");
        EndPoint endPoint = new EndPoint();
        // A nanoTime id makes the remote base directory unique, so repeated runs do not share
        // files.
        endPoint.setEndPointId(System.nanoTime());
        endPoint.setName("local");
        endPoint.setHostAddress(System.getProperty("css.test.ssh.host", "localhost"));
        endPoint.setPort(Integer.getInteger("css.test.ssh.port", 22));
        endPoint.setUserName(user);
        endPoint.setPassword(System.getProperty("css.test.ssh.password", "cssremote"));
        endPoint.setConnectionType("SSH");
        endPoint.setOperatingSystemType("UNIX");
        // The base directory sits under the user's home, e.g. /home/cssremote/css-test-<id>.
        endPoint.setBaseDirectory("/home/" + user + "/css-test-" + endPoint.getEndPointId(), "N");

        RemoteExecutionContext context = new RemoteExecutionContext();
        context.setExecutionId(42L);
        context.setExecutionRootDirectory(mExecRoot.toString());
        RemoteExecutionPlan plan = new RemoteExecutionPlan(context, endPoint);
        // The input file is written locally before the lifecycle runs, so it is there to be
        // uploaded. The cat output in the logs shows it arrived.
        Files.writeString(Path.of(plan.getLocalContext().getInputDirectory(), "in.txt"), "from local\n");

        // These are the remote paths of the plan's input and output directories, used inside the
        // shell commands.
        String input = EndPointPathHelper.getInputDirectory(plan);
        String output = EndPointPathHelper.getOutputDirectory(plan);
        RemoteExecutionResult result = RemoteExecutionLifecycleFactory.createRemoteExecutionLifecycle(plan).executeLifecycle(List.of(
            "cat " + input + "/in.txt",
            "echo done > " + output + "/result.txt",
            "exit 3"));

        assertEquals(3, result.getExitCode());
        assertTrue(result.getLogs().stream().anyMatch(l -> l.contains("from local")), result.getLogs().toString());
        assertEquals("done", Files.readString(Path.of(plan.getLocalContext().getOutputDirectory(), "result.txt")).trim());
    }
}
