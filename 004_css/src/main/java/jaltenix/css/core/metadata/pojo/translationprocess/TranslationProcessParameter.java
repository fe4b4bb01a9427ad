/*
 * Describes one script parameter as plain fields: a code, the type of its value source, the value
 * and a caching flag.
 */
package jaltenix.css.core.metadata.pojo.translationprocess;

import java.io.Serializable;

/**
 * A named value handed to a translation script.
 */
public class TranslationProcessParameter implements Serializable {
    private static final long serialVersionUID = 2236321340656357242L;

    private String mCode;
    private TranslationProcessParameterType mType;
    /**
     * Its meaning depends on mType; any Serializable is accepted, with no check against that type.
     */
    private Serializable mValue;
    /**
     * False until set, as the boolean default.
     */
    private boolean mCacheResult;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public TranslationProcessParameterType getType() {
        return mType;
    }

    public void setType(TranslationProcessParameterType pType) {
        mType = pType;
    }

    public Serializable getValue() {
        return mValue;
    }

    public void setValue(Serializable pValue) {
        mValue = pValue;
    }

    public boolean isCacheResult() {
        return mCacheResult;
    }

    public void setCacheResult(boolean pCacheResult) {
        mCacheResult = pCacheResult;
    }

}
