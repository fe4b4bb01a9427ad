/*
 * Holds no state apart from the dialect adapter, which supplies the string and date literals.
 * toWhereString checks the field's select SQL, defaults the type and drops null values, then
 * switches on the condition. The helpers check the value count, build LIKE groups and turn each
 * value into a typed literal. Invalid values end in IllegalArgumentException.
 */
package jaltenix.css.report.process.sql;

import jaltenix.css.core.metadata.pojo.FieldSql;
import jaltenix.css.report.process.input.enums.CSSConditionType;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;
import jaltenix.css.report.process.sql.adapter.ISQLAdapter;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Turns a user's field filter into a WHERE condition on the field's select SQL. Values become
 * literals of the field's type (numbers are checked, text is quoted and escaped, dates must be
 * yyyy-MM-dd). Several values of Equals give IN; of a pattern condition, one condition per value.
 */
public class ModuleStepSQLFilterParser
{
    /**
     * Declares a single backslash (doubled in Java source) as the LIKE escape character, matching
     * escapeLike.
     */
    private static final String LIKE_ESCAPE = " ESCAPE '\\'";

    private final ISQLAdapter mAdapter;

    public ModuleStepSQLFilterParser(ISQLAdapter pAdapter)
    {
        mAdapter = pAdapter;
    }

    /**
     * @throws IllegalArgumentException when the values do not suit the condition or the data type
     */
    public String toWhereString(StepFieldFilterValue pFilter, DataTypeEnum pDataType, FieldSql pFieldSql)
    {
        final String column = pFieldSql.getSelectSql();
        // Without a select expression there is no column to compare.
        if (FlexCommonUtils.isEmpty(column))
        {
            throw new IllegalArgumentException(String.format("Field %s has no select SQL to filter on", pFilter.getFieldCode()));
        }
        // A null type filters as Equals.
        final CSSConditionType type = Objects.requireNonNullElse(pFilter.getType(), CSSConditionType.Equals);
        // Null entries are dropped, so [null] counts as no values.
        final List<String> values = pFilter.getValues() == null ? List.of()
                : pFilter.getValues().stream().filter(Objects::nonNull).toList();

        return switch (type)
        {
        // Empty and IsNotEmpty ignore any values.
        case Empty -> column + " IS NULL";
        case IsNotEmpty -> column + " IS NOT NULL";
        // values() throws on an empty list before the size is read. E.g. Long values [5] give "col
        // = 5", and [5, 6] give "col IN (5, 6)".
        case Equals -> values(values, type).size() == 1 ? column + " = " + toLiteral(values.get(0), pDataType)
                : column + " IN (" + toLiterals(values, pDataType) + ")";
        case NotEquals -> values(values, type).size() == 1 ? column + " <> " + toLiteral(values.get(0), pDataType)
                : column + " NOT IN (" + toLiterals(values, pDataType) + ")";
        case Between -> {
            // Needs exactly two values, used in the given order: the first value is the lower
            // bound.
            if (values.size() != 2)
            {
                throw new IllegalArgumentException(String.format("Filter %s on field %s needs 2 values, got %s", type, pFilter.getFieldCode(), values.size()));
            }
            yield column + " BETWEEN " + toLiteral(values.get(0), pDataType) + " AND " + toLiteral(values.get(1), pDataType);
        }
        // Prefix and suffix put % around each escaped value, e.g. StartsWith "AP" gives LIKE
        // 'AP%'.
        case StartsWith -> likes(column, values(values, type), "", "%", false);
        case DoesNotStartWith -> likes(column, values(values, type), "", "%", true);
        case Includes -> likes(column, values(values, type), "%", "%", false);
        case DoesNotInclude -> likes(column, values(values, type), "%", "%", true);
        case EndsWith -> likes(column, values(values, type), "%", "", false);
        case DoesNotEndWith -> likes(column, values(values, type), "%", "", true);
        };
    }

    private static List<String> values(List<String> pValues, CSSConditionType pType)
    {
        if (pValues.isEmpty())
        {
            throw new IllegalArgumentException(String.format("Filter %s needs at least one value", pType));
        }
        return pValues;
    }

    /**
     * Matches any value (OR), or, negated, none of them (AND).
     */
    private String likes(String pColumn, List<String> pValues, String pPrefix, String pSuffix, boolean pNegate)
    {
        // E.g. column c with DoesNotInclude ["a", "b"] gives (c NOT LIKE '%a%' ESCAPE '\' AND c
        // NOT LIKE '%b%' ESCAPE '\'); a single value still gets the parentheses.
        return pValues.stream()
                .map(v -> pColumn + (pNegate ? " NOT LIKE " : " LIKE ")
                        + mAdapter.getStringLiteral(pPrefix + escapeLike(v) + pSuffix) + LIKE_ESCAPE)
                .collect(Collectors.joining(pNegate ? " AND " : " OR ", "(", ")"));
    }

    private static String escapeLike(String pValue)
    {
        // Backslashes are escaped first, so the ones added for % and _ are not doubled again; e.g.
        // 50%_a becomes 50\%\_a.
        return pValue.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private String toLiterals(List<String> pValues, DataTypeEnum pDataType)
    {
        return pValues.stream().map(v -> toLiteral(v, pDataType)).collect(Collectors.joining(", "));
    }

    private String toLiteral(String pValue, DataTypeEnum pDataType)
    {
        // Whole numbers and decimals with a point pass after trimming, e.g. " -12.5 " gives -12.5;
        // 1e3 or an empty value fails. The text goes into the SQL unquoted.
        if (pDataType == DataTypeEnum.Long || pDataType == DataTypeEnum.Integer)
        {
            if (!pValue.trim().matches("-?\\d+(\\.\\d+)?"))
            {
                throw new IllegalArgumentException(String.format("Value %s is not a number", pValue));
            }
            return pValue.trim();
        }
        // LocalDate.parse accepts only ISO yyyy-MM-dd with two-digit month and day. TimeStamp
        // fields are also compared to a date literal with no time part.
        if (pDataType == DataTypeEnum.Date || pDataType == DataTypeEnum.TimeStamp)
        {
            try
            {
                return mAdapter.getDateLiteral(LocalDate.parse(pValue.trim()).toString());
            }
            catch (DateTimeParseException e)
            {
                throw new IllegalArgumentException(String.format("Value %s is not a date (yyyy-MM-dd)", pValue), e);
            }
        }
        // Any other data type is quoted as text through the adapter, without trimming.
        return mAdapter.getStringLiteral(pValue);
    }
}
