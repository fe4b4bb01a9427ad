/*
 * Tests that MetadataCache, reading files from a temporary directory, builds module steps from a
 * module list, an entity type list, a per-module steps file and a base step definition. It also
 * tests that the cache rejects repeated step codes. Each test writes its files first and then
 * queries the cache, so every read goes through the loader built in newCache.
 */
package jaltenix.css.core.metadata.cache;

import jaltenix.css.core.metadata.exception.MetadataDuplicateObjectException;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;
import jaltenix.css.core.metadata.pojo.StepFormatTypeEnum;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.core.metadata.pojo.translationprocess.GroovyTranslationProcessConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * ModuleLoader and TopLevelBaseModuleStepLoader load a small metadata set into a MetadataCache.
 */
class MetadataCacheTest {

  @TempDir
  Path mDir;

  private MetadataCache newCache() {
    // The loader resolves each requested path under the temporary directory and returns null for a
    // file that was not written, instead of throwing.
    return new MetadataCache(p -> Files.exists(mDir.resolve(p)) ? Files.newInputStream(mDir.resolve(p)) : null, "key");
  }

  private void write(String pPath, String pText) throws IOException {
    // Creates the parent folders so that nested paths such as those under GL can be written; for a
    // top-level file the parent is the temporary directory itself.
    Files.createDirectories(mDir.resolve(pPath).getParent());
    Files.writeString(mDir.resolve(pPath), pText);
  }

  /**
   * Only the steps file changes between tests; the module, entity type, base step and Groovy
   * script are the same each time.
   */
  private void writeModuleSet(String pStepsJson) throws IOException {
    write("Modules.json", "[{\"code\":\"GL\",\"name\":\"General Ledger\"}]");
    write("EntityTypes.json", "[{\"code\":\"LEDGER\",\"name\":\"Ledger\"}]");
    write("ModuleSteps-GL.json", pStepsJson);
    // The field codes are lower case and the name is padded with spaces, so the assertions below
    // show that the cache upper-cases codes and trims names.
    write("GL/BaseModuleStep-GL-JOURNAL.json", """
        {"code":"JOURNAL","name":" Journals ",
         "stepSql":{"from":"gl_je_sources s","createdBy":"s.created_by","creationDate":"s.creation_date",
                    "lastUpdatedBy":"s.last_updated_by","lastUpdateDate":"s.last_update_date"},
         "checkExistsConditions":[{"code":"HAS_DESC","type":"SQL","config":{"objectType":"COLUMN","objectName":"GL_JE_SOURCES","propertyName":"DESCRIPTION"}}],
         "fields":[{"code":"source_name","name":"Source ","dataType":"String","fieldSqls":[[{"selectSql":"s.name"}]],
                    "translationProcess":{"postProcess":{"scriptType":"GROOVY","config":{"groovyScriptPath":"GL/source.groovy"}}}},
                   {"code":"description","name":"Description","dataType":"String","fieldSqls":[[{"selectSql":"s.description","checkExistsCondition":"HAS_DESC"}]]}],
         "subSteps":[{"code":"LINE","stepSql":{"from":"gl_lines l"},
                      "parameters":[[{"parentFieldCode":"SOURCE_NAME","parentSqlField":"s.name","thisSqlField":"l.source","joinOperator":"="}]],
                      "fields":[{"code":"line","name":"Line","dataType":"Long","fieldSqls":[[{"selectSql":"l.num"}]]}]}]}
        """);
    write("GL/source.groovy", "return VALUE.toUpperCase()\n");
  }

  @Test
  void loadsModuleStepsAndTheirDefinition() throws IOException {
    writeModuleSet("""
        {"moduleSteps":[{"code":"JOURNAL","name":"Journals","entityType":"LEDGER","baseModule":"GL","baseTopLevelStep":"JOURNAL"}],
         "moduleStepGroups":[{"code":"SETUP","name":"Setup","groupSteps":[{"code":"JOURNAL"}]}]}
        """);
    MetadataCache cache = newCache();

    ModuleStep step = cache.getModuleStep("GL", "JOURNAL");
    assertEquals("GL", step.getModuleCode());
    // The entity type is given as the code LEDGER and is resolved to the object named Ledger.
    assertEquals("Ledger", step.getEntityTypeObject().getName());
    // assertSame checks that the group's step entry is the same ModuleStep object returned by
    // code, not merely an equal copy.
    assertSame(step, cache.getModule("GL").getModuleStepGroups().get(0).getGroupSteps().get(0));
    // Searching for the lower-case text journal still finds the step named Journals.
    assertTrue(cache.searchModuleSteps("journal").contains(step));
    assertNull(cache.getModuleStep("GL", "NONE"));

    TopLevelBaseModuleStep definition = step.getBaseTopLevelStepObject();
    assertEquals("GL", definition.getBaseModuleCode());
    assertEquals("Journals", definition.getName());
    List<String> codes = definition.getFields().stream().map(ModuleStepField::getCode).toList();
    // The two declared fields come first, followed by four audit fields built from the created and
    // updated columns of stepSql, giving six codes.
    assertEquals(List.of("SOURCE_NAME", "DESCRIPTION", "CREATED_BY", "CREATED_ON", "LAST_UPDATED_BY", "LAST_UPDATED_ON"), codes);
    assertEquals("s.created_by", definition.getFieldMap().get("CREATED_BY").getFieldSqls().get(0).get(0).getSelectSql());
    assertEquals(StepFormatTypeEnum.D, definition.getStepFormats().get(0).getType());
    assertEquals("DESCRIPTION", definition.getStepFormats().get(0).getEndFieldTag());
    GroovyTranslationProcessConfig config = (GroovyTranslationProcessConfig)
        definition.getFieldMap().get("SOURCE_NAME").getTranslationProcess().getPostProcess().getConfig();
    // The config names a script path, and the loaded definition holds the text of that file.
    assertEquals("return VALUE.toUpperCase()\n", config.getGroovyScript());

    SQLCheckExistsConditionConfig condition = (SQLCheckExistsConditionConfig)
        definition.getFieldMap().get("DESCRIPTION").getFieldSqls().get(0).get(0).getCheckExistsConditionObject().getConfig();
    // The field SQL refers to its condition by the code HAS_DESC, and the object is taken from the
    // step's checkExistsConditions list.
    assertEquals("GL_JE_SOURCES", condition.getObjectName());

    SubBaseModuleStep line = definition.getSubSteps().get(0);
    assertEquals("s.name", line.getParameters().get(0).get(0).getParentSqlField());
    // One declared field plus the same four audit fields gives five, even though this sub step's
    // stepSql sets only from.
    assertEquals(5, line.getFields().size());
  }

  @Test
  void refusesADuplicateStepCode() throws IOException {
    writeModuleSet("""
        {"moduleSteps":[{"code":"JOURNAL"},{"code":"JOURNAL"}],
         "moduleStepGroups":[{"code":"SETUP","groupSteps":[{"code":"JOURNAL"}]}]}
        """);
    MetadataCache cache = newCache();

    // The test expects the duplicate to be reported when the module is read; building the cache
    // above happens outside assertThrows.
    assertThrows(MetadataDuplicateObjectException.class, () -> cache.getModule("GL"));
  }
}
