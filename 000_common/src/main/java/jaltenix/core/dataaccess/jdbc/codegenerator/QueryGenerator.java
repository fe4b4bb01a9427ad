/*
 * Turns SQL files into generated Java sources. generateAllInFolder derives the package from the
 * folder's path below /resources/, opens one connection for all files, and calls generate for each
 * .sql file. generate wraps the SQL in a query that matches no rows, reads the result metadata,
 * and maps each column through column to a Java type and framework column class. queryClass and
 * resultRowClass then render the two source texts from that list in column order, and write saves
 * them. setSrcMainJavaFolder must be called before generating because it decides where the files
 * go.
 */
package jaltenix.core.dataaccess.jdbc.codegenerator;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBGeneratedQuery;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Generates the query classes of SQL resources: for each &lt;Name&gt;.sql of a resources folder it
 * runs the SQL (returning no rows) on the configured database to learn its result columns and
 * writes &lt;Name&gt;.java and &lt;Name&gt;ResultRow.java into the same package under the source
 * folder.
 */
public class QueryGenerator
{
    private File mSrcMainJavaFolder;
    /**
     * Superclass of the generated query classes; its class is imported and its simple name written
     * after extends with the row class as its type argument.
     */
    private Class<?> mParentQueryClazz = FlexDBGeneratedQuery.class;

    public void setSrcMainJavaFolder(File pFolder)
    {
        mSrcMainJavaFolder = pFolder;
    }

    public void setParentQueryClazz(Class<?> pClazz)
    {
        mParentQueryClazz = pClazz;
    }

    public void generateAllInFolder(File pFolder) throws SQLException
    {
        // Example: /work/app/src/main/resources/com/x/queries gives package com.x.queries; the
        // first /resources/ in the path is used.
        String path = pFolder.getAbsolutePath().replace(File.separatorChar, '/');
        int resources = path.indexOf("/resources/");
        if (resources < 0)
        {
            throw new IllegalArgumentException(pFolder + " is not below a resources folder");
        }
        String packageName = path.substring(resources + "/resources/".length()).replace('/', '.');
        // listFiles returns null when the folder cannot be listed; then nothing is generated and
        // no connection is opened.
        File[] files = pFolder.listFiles((dir, name) -> name.endsWith(".sql"));
        if (files == null)
        {
            return;
        }
        // One connection serves every file and is closed afterwards; an SQL error on any file
        // stops the run, and files written before it remain.
        try (Connection connection = FlexTransaction.openConnection())
        {
            for (File file : files)
            {
                generate(connection, packageName, file);
            }
        }
    }

    /**
     * For each result column: Java attribute name, column label, getter type, framework column
     * class, and the java.sql.Types constant name written into the query class.
     */
    private record Column(String mAttribute, String mName, String mJavaType, String mColumnClass, String mSqlType) {}

    private void generate(Connection pConnection, String pPackage, File pSqlFile) throws SQLException
    {
        // Drops the four-character .sql suffix, so OpenOrders.sql gives OpenOrders, which becomes
        // the class name.
        String queryName = pSqlFile.getName().substring(0, pSqlFile.getName().length() - 4);
        List<Column> columns = new ArrayList<>();
        try (Statement statement = pConnection.createStatement())
        {
            String sql = Files.readString(pSqlFile.toPath(), StandardCharsets.UTF_8).trim();
            // A trailing semicolon would break the SQL once it is wrapped in a subquery.
            if (sql.endsWith(";"))
            {
                sql = sql.substring(0, sql.length() - 1);
            }
            // WHERE 1 = 0 lets the database describe the result columns without returning rows.
            try (ResultSet rs = statement.executeQuery("SELECT * FROM (" + sql + ") Q WHERE 1 = 0"))
            {
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++)
                {
                    // Labels are upper-cased so column names and the attribute names derived from
                    // them do not depend on how the database cases them.
                    String name = meta.getColumnLabel(i).toUpperCase(Locale.ROOT);
                    columns.add(column(name, meta.getColumnType(i), meta.getScale(i)));
                }
            }
        }
        catch (IOException e)
        {
            throw new FlexFrameworkException(e);
        }
        File folder = new File(mSrcMainJavaFolder, pPackage.replace('.', '/'));
        // The package folder is created if missing; existing generated files are overwritten.
        folder.mkdirs();
        write(new File(folder, queryName + ".java"), queryClass(pPackage, queryName, columns));
        write(new File(folder, queryName + "ResultRow.java"), resultRowClass(pPackage, queryName, columns));
    }

    private static Column column(String pName, int pType, int pScale)
    {
        // Label to attribute: lower-case, split on underscores, capitalize each non-empty part and
        // join. ORDER_TOTAL_AMT gives OrderTotalAmt, and a doubled underscore adds nothing.
        StringBuilder attribute = new StringBuilder();
        for (String part : pName.toLowerCase(Locale.ROOT).split("_"))
        {
            if (!part.isEmpty())
            {
                attribute.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return switch (pType)
        {
            // Numeric types without a positive scale map to Long; with one, as for DECIMAL(10,2),
            // they map to String. Any type not listed below also falls to String and VARCHAR.
            case Types.BIGINT, Types.NUMERIC, Types.DECIMAL -> pScale > 0
                ? new Column(attribute.toString(), pName, "String", "FlexStringDBColumn", "VARCHAR")
                : new Column(attribute.toString(), pName, "Long", "FlexLongDBColumn", "NUMERIC");
            case Types.INTEGER, Types.SMALLINT, Types.TINYINT ->
                new Column(attribute.toString(), pName, "Integer", "FlexIntegerDBColumn", "INTEGER");
            // Dates and zoned timestamps are all read as java.sql.Timestamp.
            case Types.TIMESTAMP, Types.DATE, Types.TIMESTAMP_WITH_TIMEZONE ->
                new Column(attribute.toString(), pName, "java.sql.Timestamp", "FlexTimestampDBColumn", "TIMESTAMP");
            default -> new Column(attribute.toString(), pName, "String", "FlexStringDBColumn", "VARCHAR");
        };
    }

    private String queryClass(String pPackage, String pQuery, List<Column> pColumns)
    {
        StringBuilder sb = new StringBuilder("package ").append(pPackage).append(";\n\n");
        // Each column class is imported once, sorted by name.
        pColumns.stream().map(Column::mColumnClass).distinct().sorted()
            .forEach(c -> sb.append("import jaltenix.core.dataaccess.jdbc.framework.impl.").append(c).append(";\n"));
        sb.append("import ").append(mParentQueryClazz.getName()).append(";\n");
        sb.append("import jaltenix.ff.common.core.logging.FlexLogger;\n\nimport java.sql.Types;\n\n");
        sb.append("public class ").append(pQuery).append(" extends ").append(mParentQueryClazz.getSimpleName())
            .append('<').append(pQuery).append("ResultRow> {\n\n    public static enum AttributesEnum {\n        ");
        // Enum constants follow column order, so columnIndex is the 1-based JDBC position and
        // attributeIndex the 0-based row slot; the third column has columnIndex 3 and
        // attributeIndex 2.
        sb.append(String.join(", ", pColumns.stream().map(Column::mAttribute).toList())).append(";\n\n");
        sb.append("        public int columnIndex() {\n            return 1 + this.ordinal();\n        }\n\n");
        sb.append("        public int attributeIndex() {\n            return this.ordinal();\n        }\n    }\n\n");
        sb.append("    private static final String CLZ_NAM = ").append(pQuery).append(".class.getName();\n");
        sb.append("    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);\n\n");
        sb.append("    protected void initStructure() {\n");
        for (Column c : pColumns)
        {
            // One select call per column, in the same order as the enum constants, which the
            // runtime query relies on when it stores result values by position.
            sb.append("        this.select(new ").append(c.mColumnClass()).append("(AttributesEnum.").append(c.mAttribute())
                .append(".columnIndex(), \"").append(c.mName()).append("\", Types.").append(c.mSqlType()).append(", AttributesEnum.")
                .append(c.mAttribute()).append(".name()));\n");
        }
        sb.append("    }\n\n    @Override\n    public ").append(pQuery).append("ResultRow createRowInstance() {\n        return new ")
            .append(pQuery).append("ResultRow();\n    }\n\n    protected FlexLogger getLogger() {\n        return LOG;\n    }\n}\n");
        return sb.toString();
    }

    private static String resultRowClass(String pPackage, String pQuery, List<Column> pColumns)
    {
        String row = pQuery + "ResultRow";
        StringBuilder sb = new StringBuilder("package ").append(pPackage).append(";\n\n");
        sb.append("import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;\n\nimport java.io.Serializable;\n\n");
        sb.append("public class ").append(row).append(" extends FlexDBQueryResultRow {\n\n");
        for (Column c : pColumns)
        {
            // Constants are the upper-cased attribute, so OrderTotalAmt gives ORDERTOTALAMT_INDEX
            // and ORDERTOTALAMT_NAME, both taken from the query class's enum.
            String constant = c.mAttribute().toUpperCase(Locale.ROOT);
            sb.append("    public static final int ").append(constant).append("_INDEX = ").append(pQuery).append(".AttributesEnum.")
                .append(c.mAttribute()).append(".attributeIndex();\n");
            sb.append("    public static final String ").append(constant).append("_NAME = ").append(pQuery).append(".AttributesEnum.")
                .append(c.mAttribute()).append(".name();\n");
        }
        // The row's value array gets one slot per enum constant, that is, per column.
        sb.append("\n    public ").append(row).append("() {\n        super();\n        mValues = new Serializable[").append(pQuery)
            .append(".AttributesEnum.values().length];\n    }\n\n");
        for (Column c : pColumns)
        {
            // Each getter casts the stored value to the mapped Java type.
            sb.append("    public  ").append(c.mJavaType()).append(" get").append(c.mAttribute()).append("(){\n        return (")
                .append(c.mJavaType()).append(") this.getAttributeValue(").append(c.mAttribute().toUpperCase(Locale.ROOT))
                .append("_INDEX);\n    }\n");
        }
        return sb.append("\n}\n").toString();
    }

    private static void write(File pFile, String pText)
    {
        try
        {
            // Text is written as UTF-8, creating or replacing the file; an I/O failure is rethrown
            // as an unchecked framework exception.
            Files.writeString(pFile.toPath(), pText, StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new FlexFrameworkException(e);
        }
    }
}
