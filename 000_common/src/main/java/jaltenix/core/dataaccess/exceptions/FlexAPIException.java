package jaltenix.core.dataaccess.exceptions;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Unchecked error of the API layer. It carries a message code (e.g. FSEC-25500) and its arguments;
 * the text of a code comes from the bundle {@code jaltenix.messages.<PREFIX>} of the module that
 * owns the prefix (FSEC, CSSML, ...). A code without a bundle entry is its own text.
 */
public class FlexAPIException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final String mCode;
    private final Object[] mArgs;
    private String mErrorAttributeName;

    public FlexAPIException(String pCode, Object... pArgs)
    {
        this(null, pCode, pArgs);
    }

    public FlexAPIException(Throwable pCause, String pCode, Object... pArgs)
    {
        super(pCode, pCause);
        mCode = pCode;
        mArgs = pArgs;
    }

    public FlexAPIException(Throwable pCause)
    {
        this(pCause, null);
    }

    public String getCode()
    {
        return mCode;
    }

    public String getErrorAttributeName()
    {
        return mErrorAttributeName;
    }

    public void setErrorAttributeName(String pErrorAttributeName)
    {
        mErrorAttributeName = pErrorAttributeName;
    }

    /**
     * The message text without the code.
     */
    public String getPlainMessage()
    {
        if (mCode == null)
        {
            return getCause() != null ? String.valueOf(getCause().getMessage()) : null;
        }
        String text = mCode;
        int dash = mCode.indexOf('-');
        if (dash > 0)
        {
            try
            {
                text = ResourceBundle.getBundle("jaltenix.messages." + mCode.substring(0, dash)).getString(mCode);
            }
            catch (MissingResourceException e)
            {
                text = mCode;
            }
        }
        return (mArgs == null || mArgs.length == 0) ? text : MessageFormat.format(text.replace("'", "''"), mArgs);
    }

    @Override
    public String getMessage()
    {
        return mCode == null ? getPlainMessage() : mCode + ": " + getPlainMessage();
    }
}
