package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphInputFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.Timestamp;
import java.util.Objects;

/**
 * One user's access to one object. Identity is the user id plus object type and object id; the
 * access time, parent id and application owner are extra data.
 */
public class UserRecentlyAccessedDataObject extends FlexDataObject {

  private static final long serialVersionUID = 5118610298199049391L;

  /**  Private member(s) */
  private Long                   mUserId;
  private java.sql.Timestamp     mAccessedOn;
  private String                 mObjectType;
  private Long                   mObjectId;
  private Long                   mParentObjectId;
  private ApplicationOwnerEnum   mApplicationOwner;

  /**
   * Getter for Property: UserId
   *
   * @return the UserId
   */
  public Long getUserId() {
    return mUserId;
  }

  /**
   * Setter for Property: UserId
   *
   * @param pUserId the UserId to set
   */
  public void setUserId(
    Long pUserId
  ) {
    mUserId = pUserId;
  }

  /**
   * Getter for Property: AccessedOn
   *
   * @return the AccessedOn
   */
  public java.sql.Timestamp getAccessedOn() {
    return mAccessedOn;
  }

  /**
   * Setter for Property: AccessedOn
   *
   * @param pAccessedOn the AccessedOn to set
   */
  public void setAccessedOn(
    Timestamp pAccessedOn
  ) {
    mAccessedOn = pAccessedOn;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object pObject) {
    // Only object id, object type and user id are compared. Two accesses to the same object by the
    // same user at different times are therefore equal, and a set keeps only one of them.
    if (pObject instanceof UserRecentlyAccessedDataObject) {
      UserRecentlyAccessedDataObject userRecentlyAccessedDO = (UserRecentlyAccessedDataObject) pObject;
      // Any subclass instance passes the instanceof test, so it can equal an instance of this
      // class.
      return FlexCommonUtils.areEqual(mObjectId, userRecentlyAccessedDO.mObjectId) &&
             FlexCommonUtils.areEqual(mObjectType, userRecentlyAccessedDO.mObjectType) &&
             FlexCommonUtils.areEqual(mUserId, userRecentlyAccessedDO.mUserId);
    }
    return false;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Must hash exactly the fields that equals compares. If a field is added to one, add it to the
    // other or hashed collections misbehave.
    return Objects.hash(mObjectId, mObjectType, mUserId);
  }

  /**
   * Getter for Property: ObjectId
   *
   * @return the ObjectId
   */
  public Long getObjectId() {
    return mObjectId;
  }

  /**
   * Setter for Property: ObjectId
   *
   * @param pObjectId the ObjectId to set
   */
  @GraphInputFieldMeta(required = true)
  public void setObjectId(
    Long pObjectId
  ) {
    // Required as GraphQL input because it is part of the identity used by equals and hashCode.
    mObjectId = pObjectId;
  }

  /**
   * Getter for Property: ObjectType
   *
   * @return the ObjectType
   */
  public String getObjectType() {
    return mObjectType;
  }

  /**
   * Setter for Property: ObjectType
   *
   * @param pObjectType the ObjectType to set
   */
  @GraphInputFieldMeta(required = true)
  public void setObjectType(
    String pObjectType
  ) {
    mObjectType = pObjectType;
  }

  /**
   * Getter for Property: ParentObjectId
   *
   * @return the ParentObjectId
   */
  public Long getParentObjectId() {
    return mParentObjectId;
  }

  /**
   * Setter for Property: ParentObjectId
   *
   * @param pParentObjectId the ParentObjectId to set
   */
  @GraphQueryFieldMeta(nullable = true)
  public void setParentObjectId(
    Long pParentObjectId
  ) {
    // Parent id may be null in query results and never affects equality.
    mParentObjectId = pParentObjectId;
  }

  /**
   * Getter for Property: ApplicationOwner
   *
   * @return the ApplicationOwner
   */
  public ApplicationOwnerEnum getApplicationOwner() {
    return mApplicationOwner;
  }

  /**
   * Setter for Property: ApplicationOwner
   *
   * @param pApplicationOwner the ApplicationOwner to set
   */
  public void setApplicationOwner(
    ApplicationOwnerEnum pApplicationOwner
  ) {
    mApplicationOwner = pApplicationOwner;
  }
}
