package jaltenix.css.model.execution.datasource;

import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.core.environment.FileDataSource;
import jaltenix.css.model.jdbc.EnvironmentDBAccess;
import jaltenix.css.model.jdbc.EnvironmentPropertyDBAccess;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.model.pojo.EnvironmentDataObject;
import jaltenix.css.plugin.PluginExecutionContextHolder;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a request's data source row into the plug-in's data source input, by the row's source type.
 */
public final class PluginDataSourceFactory
{
    /**
     * The data source input of one request data source row.
     */
    @FunctionalInterface
    public interface PluginDataSource
    {
        PluginDataSourceInput toPluginDataSourceInput(FlexTransaction pTransaction, RequestDataSourceDBRow pRow) throws SQLException;
    }

    /** Key of a data source's input files folder; the engine copies the source's files there. */

    private PluginDataSourceFactory()
    {
    }

    public static PluginDataSource get(String pSourceType)
    {
        PluginDataSourceTypeEnum type = PluginDataSourceTypeEnum.valueOf(pSourceType);
        switch (type)
        {
            case ENVIRONMENT:
                return PluginDataSourceFactory::toEnvironmentInput;
            case BASELINE_REQUEST:
            case PLAN:
                return (pTransaction, pRow) -> toFileInput(type, pRow);
            default:
                throw new IllegalArgumentException(pSourceType);
        }
    }

    /**
     * An environment with its property values; values of secure-sounding properties are masked in
     * the plug-in's logs.
     */
    private static PluginDataSourceInput toEnvironmentInput(FlexTransaction pTransaction, RequestDataSourceDBRow pRow) throws SQLException
    {
        EnvironmentDataObject environment = new EnvironmentDBAccess(pTransaction).getById(pRow.getSourceId());
        if (environment == null)
        {
            throw new FlexRowNotFoundException(pRow.getSourceId(), "Environment");
        }
        Map<String, Serializable> properties = new HashMap<>(new EnvironmentPropertyDBAccess(pTransaction).getEnvironmentPropertyValues(pRow.getSourceId()));
        List<String> secureValues = new ArrayList<>();
        properties.forEach((code, value) -> {
            if (value != null && PluginExecutionContextHolder.isSecureVariableName(code))
            {
                secureValues.add(value.toString());
            }
        });
        PluginDataSourceInput input = new PluginDataSourceInput();
        input.setName(environment.getName());
        input.setType(PluginDataSourceTypeEnum.ENVIRONMENT);
        input.setSourceId(pRow.getSourceId());
        input.setProperties(properties);
        input.setSecureValues(secureValues);
        return input;
    }

    /**
     * A baseline request's or a plan's files, which the engine copies into the input folder named
     * after the source id.
     */
    private static PluginDataSourceInput toFileInput(PluginDataSourceTypeEnum pType, RequestDataSourceDBRow pRow)
    {
        PluginDataSourceInput input = new PluginDataSourceInput();
        input.setName(pType.name() + "-" + pRow.getSourceId());
        input.setType(pType);
        input.setSourceId(pRow.getSourceId());
        input.setProperties(new HashMap<>(Map.of(FileDataSource.FILE_LOCATION, pRow.getSourceId())));
        return input;
    }
}
