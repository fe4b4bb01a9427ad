/*
 * Builds an XML description of a setup CSV package and writes it to pFile, all inside the
 * constructor, so creating the object is the whole action and no state is kept. The root element
 * takes the module, step and optional entity from the step. A single BusinessObject child holds
 * one CsvFile element for each level that names a CSV file. Each CsvFile lists Attribute elements
 * in the order MigrationStepTypeCSV.getColumnNames returns. Any failure, from building the
 * document to writing the file, is rethrown as MigrationAPIException.
 */
package jaltenix.css.oracle.cloud.migration.impl.csv;

import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.exception.MigrationAPIException;
import jaltenix.css.migration.type.impl.csv.MigrationStepTypeCSV;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The setup CSV package's metadata file (ASM_SETUP_CSV_METADATA.xml): it names the business object
 * and, for each level with a CSV file, the file, its level and its columns in
 * file order. The file is written when the object is created.
 */
public class CSVSetupXMLFile
{
	/**
	 * pColumnResolver is handed unchanged to MigrationStepTypeCSV.getColumnNames, which turns each
	 * level into its column names.
	 */
	public CSVSetupXMLFile(File pFile, MigrationStep pStep, MigrationObject pMigrationObject, Function<String, String> pColumnResolver) throws MigrationAPIException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("SetupCsvMetadata");
			root.setAttribute("module", pStep.getModuleCode());
			root.setAttribute("step", pStep.getCode());
			// When the step has no entity name, the attribute is left out entirely, so readers
			// must treat entity as optional.
			if (FlexCommonUtils.isNotEmpty(pStep.getEntityName())) {
				root.setAttribute("entity", pStep.getEntityName());
			}
			doc.appendChild(root);
			Element businessObject = doc.createElement("BusinessObject");
			businessObject.setAttribute("name", pMigrationObject.getName());
			root.appendChild(businessObject);

			for (MigrationLevel level : pMigrationObject.getMigrationLevels()) {
				// A level without a CSV file name gets no CsvFile element; if no level has one,
				// BusinessObject stays empty.
				if (FlexCommonUtils.isEmpty(level.getCsvFileName())) {
					continue;
				}
				// The name attribute adds .csv only when the stored name has no dot: ProfileValues
				// becomes ProfileValues.csv, while Values.txt is kept as it is.
				Element csvFile = doc.createElement("CsvFile");
				// Same name rule as MigrationStepTypeCSV.getCSVFileName.
				csvFile.setAttribute("name", level.getCsvFileName().contains(".") ? level.getCsvFileName() : level.getCsvFileName() + ".csv");
				csvFile.setAttribute("level", level.getStepName());
				for (String column : MigrationStepTypeCSV.getColumnNames(level, pColumnResolver)) {
					Element attribute = doc.createElement("Attribute");
					attribute.setAttribute("name", column);
					csvFile.appendChild(attribute);
				}
				businessObject.appendChild(csvFile);
			}

			// An identity transformer serialises the DOM to pFile as indented UTF-8.
			var transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(doc), new StreamResult(pFile));
		} catch (Exception pE) {
			throw new MigrationAPIException(pE);
		}
	}
}
