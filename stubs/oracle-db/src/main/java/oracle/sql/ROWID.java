package oracle.sql;

/**
 * Stand-in for Oracle's ROWID value: the database stand-in hands out no ROWID values, and the
 * plug-in only tests for this type and reads its text.
 */
public class ROWID
{
    private final String mValue;

    public ROWID(String pValue)
    {
        mValue = pValue;
    }

    public String stringValue()
    {
        return mValue;
    }
}
