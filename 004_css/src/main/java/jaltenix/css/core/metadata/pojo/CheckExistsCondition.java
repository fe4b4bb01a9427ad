package jaltenix.css.core.metadata.pojo;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * A named condition that must hold in the source (for example a table or column exists) before a
 * piece of SQL is used. The config class follows the type: "SQL" gives {@link SQLCheckExistsConditionConfig}.
 */
public class CheckExistsCondition<T extends Serializable> implements Serializable {
    private static final long serialVersionUID = 4181275063359034410L;

    public static final String TYPE_SQL = "SQL";

    private String mCode;
    private String mType;
    private T mConfig;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public String getType() {
        return mType;
    }

    public void setType(String pType) {
        mType = pType;
    }

    public T getConfig() {
        return mConfig;
    }

    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "type", visible = true)
    @JsonSubTypes({@JsonSubTypes.Type(value = SQLCheckExistsConditionConfig.class, name = TYPE_SQL)})
    public void setConfig(T pConfig) {
        mConfig = pConfig;
    }

    @Override
    public String toString() {
        return "CheckExistsCondition{mCode=" + mCode + ", mType=" + mType + "}";
    }
}
