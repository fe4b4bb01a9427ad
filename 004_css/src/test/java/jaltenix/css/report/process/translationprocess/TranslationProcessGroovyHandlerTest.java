/*
 * Checks TranslationProcessGroovyHandler.evalPostProcess on a Groovy post-process. The helper
 * builds a process whose single parameter, STATUS_CODE, is a Field parameter bound to the record's
 * STATUS field, and the test supplies only the script text. One test evaluates a script that uses
 * both the parameter and a token, and the other checks that an empty script is rejected.
 */
package jaltenix.css.report.process.translationprocess;

import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.core.metadata.pojo.translationprocess.GroovyTranslationProcessConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPostProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessException;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessParameter;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessParameterType;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessScriptType;
import jaltenix.css.migration.MigrationTestFixtures;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TranslationProcessGroovyHandlerTest
{
    /**
     * Each call builds a fresh process, so the script is the only thing that differs between the
     * tests.
     */
    private static TranslationPostProcess<GroovyTranslationProcessConfig> postProcess(String pScript)
    {
        GroovyTranslationProcessConfig config = new GroovyTranslationProcessConfig();
        config.setGroovyScript(pScript);
        TranslationProcessParameter status = new TranslationProcessParameter();
        status.setCode("STATUS_CODE");
        // The Field type makes the parameter take its value from the field named by setValue, here
        // STATUS.
        status.setType(TranslationProcessParameterType.Field);
        status.setValue("STATUS");
        TranslationPostProcess<GroovyTranslationProcessConfig> process = new TranslationPostProcess<>();
        process.setScriptType(TranslationProcessScriptType.GROOVY);
        process.setConfig(config);
        process.setParameters(List.of(status));
        return process;
    }

    @Test
    void translatesFieldValueWithTokens()
    {
        TopLevelBaseModuleStep step = MigrationTestFixtures.step(new TopLevelBaseModuleStep(), "ITEM", "ID", "STATUS");
        DataRecord record = MigrationTestFixtures.record(step, "ID", "1", "STATUS", "A");
        ModuleStepField statusField = step.getFieldMap().get("STATUS");
        TranslationProcessGroovyHandler handler = new TranslationProcessGroovyHandler(new MigrationTestFixtures.NoTargetEnvironment());

        // STATUS is "A", so STATUS_CODE == 'A' picks 'Active'. The ":Language" token is passed
        // with the quoted value 'US', and the expected result "Active US" shows the script sees it
        // as the string US.
        String translated = handler.evalPostProcess(postProcess("(STATUS_CODE == 'A' ? 'Active' : 'Inactive') + ' ' + Language"),
                record, Map.of("ID", "1", "STATUS", "A"), statusField, null, Map.of(":Language", "'US'"));

        assertEquals("Active US", translated);
    }

    @Test
    void missingScriptFails()
    {
        TopLevelBaseModuleStep step = MigrationTestFixtures.step(new TopLevelBaseModuleStep(), "ITEM", "ID", "STATUS");
        TranslationProcessGroovyHandler handler = new TranslationProcessGroovyHandler(new MigrationTestFixtures.NoTargetEnvironment());

        // An empty script text must raise TranslationProcessException, not return a value.
        assertThrows(TranslationProcessException.class, () -> handler.evalPostProcess(postProcess(""),
                MigrationTestFixtures.record(step, "STATUS", "A"), Map.of("STATUS", "A"), step.getFieldMap().get("STATUS"), null, Map.of()));
    }
}
