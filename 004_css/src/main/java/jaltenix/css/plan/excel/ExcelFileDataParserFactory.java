package jaltenix.css.plan.excel;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import static jaltenix.ff.common.core.utils.FlexCommonUtils.isNotEmpty;

/**
 * Opens an uploaded plan workbook and picks its parser: a step with an entity type has the entity
 * in the first column, so it gets {@link EntityStepSingleRowExcelParser}; other steps get
 * {@link SingleRowExcelParser}.
 */
public class ExcelFileDataParserFactory {

   private final File mFile;
   private final ModuleStep mModuleStep;

   public ExcelFileDataParserFactory(final File pFile, final ModuleStep pModuleStep) {
      mFile = pFile;
      mModuleStep = pModuleStep;
   }

   /**
    * Reads the workbook into memory (the file is not kept open) and returns the parser for the step.
    */
   public BaseExcelParser get() {
      final Workbook workbook;
      try (InputStream in = Files.newInputStream(mFile.toPath())) {
         workbook = WorkbookFactory.create(in);
      } catch (IOException e) {
         throw new FlexRuntimeException(String.format("Could not read Excel file %s: %s", mFile.getName(), e.getMessage()), e);
      }
      if (isNotEmpty(mModuleStep.getEntityType())) {
         return new EntityStepSingleRowExcelParser(workbook, mModuleStep);
      }
      return new SingleRowExcelParser(workbook, mModuleStep);
   }
}
