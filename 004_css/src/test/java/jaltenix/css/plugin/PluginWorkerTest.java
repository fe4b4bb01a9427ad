/*
 * Checks a PluginWorker run end to end. The test serializes a RemoteExecutionContext to
 * internal/context.ser under the execution root. It then runs the worker with that root and the
 * operation's class name. The operation writes out.txt into the output directory and returns the
 * request name as the NAME output. The worker must return 0, delete context.ser, write the result
 * to internal/result.ser and leave output/result.zip.
 */
package jaltenix.css.plugin;

import jaltenix.css.remote.RemoteExecutionContext;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * PluginWorker runs an operation from a serialized context and writes its result.
 */
class PluginWorkerTest {

    @TempDir
    Path mAppRoot;

    /**
     * Writes one output file and returns the request name as output.
     */
    public static class EchoOperation extends AbstractPluginOperation<RemoteExecutionContext> {
        /**
         * Public and taking only the context, so the worker can create the operation from its
         * class name.
         */
        public EchoOperation(RemoteExecutionContext pContext) {
            super(pContext);
        }

        @Override
        public void validate() {
        }

        @Override
        public PluginResult execute() throws FlexCheckedException {
            try {
                // The test sets no output directory, so this uses whatever directory the context
                // reports at run time.
                Files.createDirectories(Path.of(getExecutionContext().getOutputDirectory()));
                Files.writeString(Path.of(getExecutionContext().getOutputDirectory(), "out.txt"), "written");
            } catch (IOException e) {
                // execute declares only FlexCheckedException, so the IOException is rethrown
                // unchecked.
                throw new UncheckedIOException(e);
            }
            PluginResult result = new PluginResult();
            result.setOutputs(Map.of("NAME", new PropertyValue(DataTypeEnum.String, getExecutionContext().getRequestName(), false)));
            return result;
        }
    }

    @Test
    void runsTheOperationAndWritesItsResult() throws Exception {
        Path execRoot = mAppRoot.resolve("executions").resolve("7");
        RemoteExecutionContext context = new RemoteExecutionContext();
        context.setRequestName("nightly");
        // An empty, non-null list of data sources.
        context.setDataSources(new ArrayList<>());
        File contextFile = execRoot.resolve("internal").resolve("context.ser").toFile();
        // The file must exist before the worker starts, since the worker reads its context from
        // it.
        SerializationUtil.getInstance().serialize(context, contextFile);

        int exitCode = new PluginWorker(EchoOperation.class.getName(), execRoot.toString()).call();

        assertEquals(0, exitCode);
        // A missing context.ser shows the worker consumed and removed its input.
        assertFalse(contextFile.exists());
        PluginResult result = (PluginResult) SerializationUtil.getInstance().deserialize(execRoot.resolve("internal").resolve("result.ser").toFile());
        assertEquals("nightly", result.getOutputs().get("NAME").getValue());
        assertTrue(Files.exists(execRoot.resolve("output").resolve("result.zip")));
    }
}
