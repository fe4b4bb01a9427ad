/*
 * Identifies an object to check for existence by object type, schema, object name and property
 * name, and bases equality and hashing on exactly those four fields so instances can serve as set
 * or map keys. The code field is transient and outside equality: two configs that differ only in
 * code are equal, and code comes back null after Java serialization.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;
import java.util.Objects;

public class SQLCheckExistsConditionConfig implements Serializable {

  private static final long serialVersionUID = -774875095777957484L;

  private String mObjectType;
  private String mSchema;
  private String mObjectName;
  private String mPropertyName;
  private transient String code;

  public String getObjectName() {
    return mObjectName;
  }

  public void setObjectName(String pObjectName) {
    mObjectName = pObjectName;
  }

  public String getObjectType() {
    return mObjectType;
  }

  public void setObjectType(String pObjectType) {
    mObjectType = pObjectType;
  }

  public String getPropertyName() {
    return mPropertyName;
  }

  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  public String getSchema() {
    return mSchema;
  }

  public void setSchema(String pSchema) {
    mSchema = pSchema;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String pCode) {
    code = pCode;
  }

  /**
   * Key is built from ObjectName, ObjectType, Schema and PropertyName.
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object pObj) {
    if (this == pObj) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals an
    // instance of this class.
    if (pObj == null || getClass() != pObj.getClass()) {
      return false;
    }
    SQLCheckExistsConditionConfig that = (SQLCheckExistsConditionConfig) pObj;
    return Objects.equals(mObjectName, that.mObjectName) && Objects.equals(mObjectType, that.mObjectType)
        && Objects.equals(mSchema, that.mSchema) && Objects.equals(mPropertyName, that.mPropertyName);
  }

  /**
   * Key is built from ObjectName, ObjectType, Schema and PropertyName.
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Matches equals field for field; changing any of the four fields while the object sits in a
    // hash-based collection makes it unfindable there.
    return Objects.hash(mObjectName, mObjectType, mSchema, mPropertyName);
  }
}
