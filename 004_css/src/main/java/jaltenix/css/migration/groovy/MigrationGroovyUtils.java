package jaltenix.css.migration.groovy;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * How Java values are handed to migration scripts and script-built SQL.
 */
public class MigrationGroovyUtils
{
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private MigrationGroovyUtils()
    {
    }

    /**
     * Dates become "yyyy-MM-dd HH:mm:ss" text and decimals plain text without trailing zeros;
     * other values are returned as they are.
     */
    public static Object formatJavaValueForGroovy(Object pValue)
    {
        if (pValue instanceof Date date)
        {
            return formatDateForGroovy(date);
        }
        if (pValue instanceof BigDecimal decimal)
        {
            return decimal.stripTrailingZeros().toPlainString();
        }
        return pValue;
    }

    public static String formatDateForGroovy(Date pDate)
    {
        return new SimpleDateFormat(DATE_FORMAT).format(pDate);
    }
}
