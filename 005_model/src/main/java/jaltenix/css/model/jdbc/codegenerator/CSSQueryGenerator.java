package jaltenix.css.model.jdbc.codegenerator;

import jaltenix.core.dataaccess.jdbc.codegenerator.QueryGenerator;
import jaltenix.css.model.jdbc.framework.CSSDBGeneratedQuery;

import java.io.File;
import java.sql.SQLException;

public class CSSQueryGenerator {
	
	public static void main(String[] args) throws SQLException {
		//New instance of query generator
		QueryGenerator generator = new QueryGenerator();
		//Get query generator project main java folder
		File classesFolder = new File(CSSQueryGenerator.class.getProtectionDomain().getCodeSource().getLocation().getFile());
		// The code source is the compiled classes folder two levels below the project root, for
		// example target/classes. Both paths are resolved from that root.
		generator.setSrcMainJavaFolder(new File(classesFolder.getParentFile().getParentFile(), "src/main/java"));
		//Set the query base class for all generated classes
		generator.setParentQueryClazz(CSSDBGeneratedQuery.class);
		//Generate all queries from this dir.
		generator.generateAllInFolder(new File(classesFolder.getParentFile().getParentFile(), "src/main/resources/jaltenix/css/model/jdbc/generated/queries/planmigration"));
	}

}
