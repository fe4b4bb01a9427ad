/*
 * Reads and writes user records and their child rows (group memberships, attribute values and
 * externally synced groups) inside the FlexTransaction given to the constructor, and turns
 * database rows into FlxUserDataObject results. Create, update and patch all call validate first,
 * then write the user row and pass the child lists to ManageChildRows. List reads load the three
 * child sets for all rows in batch through ReadJoinedDBRows before converting each row. Login
 * bookkeeping keeps a failed-attempt count and a failure time on the user row, which
 * UserAccountStatus reads to decide lockout. Startup code makes sure an internal user exists and
 * has a group, and caches its id in a static field shared by all instances.
 */
package jaltenix.core.security.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexSelectPartialStatement;
import jaltenix.core.dataaccess.jdbc.internal.ManageChildRows;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.core.security.exceptions.FlexUserLockedException;
import jaltenix.core.security.jdbc.entities.FlxGroupDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserAttrDefDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserAttributeDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserExtGroupDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserGroupDBRow;
import jaltenix.core.security.jdbc.generated.entities.FlxUserExtGroupGenDBRow;
import jaltenix.core.security.jdbc.generated.entities.FlxUserGroupTableDef;
import jaltenix.core.security.jdbc.generated.entities.FlxUserTableDef;
import jaltenix.core.security.jdbc.generated.queries.group.AdminGroupQuery;
import jaltenix.core.security.jdbc.generated.queries.group.AdminGroupQueryResultRow;
import jaltenix.core.security.jdbc.generated.queries.group.GroupMembersQuery;
import jaltenix.core.security.jdbc.generated.queries.group.GroupMembersQueryExtResultRow;
import jaltenix.core.security.jdbc.generated.queries.group.GroupMembersQueryResultRow;
import jaltenix.core.security.jdbc.generated.queries.user.NewUserDefaultGroupsQuery;
import jaltenix.core.security.jdbc.generated.queries.user.NewUserDefaultGroupsQueryResultRow;
import jaltenix.core.security.pojo.ConfirmPasswordInput;
import jaltenix.core.security.pojo.FlxUserAttrDefDataObject;
import jaltenix.core.security.pojo.FlxUserAttributeDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.pojo.FlxUserExtGroupDataObject;
import jaltenix.core.security.pojo.FlxUserGroupDataObject;
import jaltenix.core.security.pojo.UserAccountStatus;
import jaltenix.core.security.settings.FlexExternalGroupSyncUtils;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.apache.shiro.mgt.AuthorizingSecurityManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.util.CollectionUtils;

public class UserDBAccess extends FlexDBAccess
{
	private static final String CLZ_NAM = UserDBAccess.class.getName();
	
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	
	/**
	 * Cached id of the internal user. It is filled on the first getInternalUserId call and then
	 * shared by every instance of this class. Nothing in this class resets it, so a different
	 * internal user is not seen until the class is loaded again.
	 */
	private static Long INTERNAL_USER_ID = null;
	
	/**
	 * Every read and write below goes through this transaction via getTransaction(), so all work
	 * done by one instance shares its commit or rollback.
	 */
	public UserDBAccess(FlexTransaction pFlexTransaction)
	{
		super(pFlexTransaction);
	}
	
	/**
	 * Syncs the user's group membership rows with the groups on the data object, matching children
	 * by group id, and returns whether any child row changed. pPatch is passed straight through to
	 * ManageChildRows. If something changed and the edited user is the logged-in user, it throws
	 * FSEC-25504. The child rows have already been written through the transaction by the time it
	 * throws.
	 */
	protected boolean manageUserGroups( FlxUserDBRow pFdUserDBRow, 
									 	 FlxUserDataObject pFlxUserDataObject,
									 	 boolean pPatch 
									      ) throws SQLException
	{
		String methodName = "manageUserGroups";
		LOG.logFinerEntering(methodName, new Object[]{pFdUserDBRow, pFlxUserDataObject, pPatch});
		
		//----------------------------------------------------------
		//  Manage the child User Group rows for this User
		//----------------------------------------------------------
		boolean isUpdated = false;
		
		ManageChildRows<FlxUserDataObject, FlxUserGroupDataObject, FlxUserDBRow, FlxUserGroupDBRow> util = new ManageChildRows<>( pFdUserDBRow.getFdUserGroupJoinDef() );
		util.setParentRow(pFdUserDBRow);
		// Existing and incoming children are matched on GROUPID, and the helper is told that this
		// attribute is required.
		util.setChildExistCheckAttributeIndex(FlxUserGroupDBRow.GROUPID_INDEX);
		util.setChildExistCheckAttributeName(FlxUserGroupDBRow.GROUPID_NAME);
		util.setChildExistCheckAttributeRequired(true);
		util.manageChildRows(getTransaction(), pFlxUserDataObject.getUserGroups(), pPatch);
		
		if ( util.isUpdated() )
		{
			isUpdated = true;
			
			// This is reached only when the helper changed a row, so a user who saves their own
			// record with unchanged groups still passes.
			Long loggedInUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
			
			// The logged in user cannot change their own group membership
			if ( pFdUserDBRow.getUserId().equals( loggedInUserId ) )
			{
				throw new FlexValidationException("FSEC-25504");
			}
		}
		
		LOG.logFinerExiting(methodName, isUpdated);
		return isUpdated;
	}
	
	/**
	 * Follows the same pattern as manageUserGroups but for attribute values, matching children by
	 * attribute definition id. First, initializeUserAttributes gives every defined attribute an
	 * entry, so the list that is synced covers all definitions, not only the ones the caller sent.
	 * Returns whether any attribute row changed. No self-edit check applies here.
	 */
	protected boolean manageUserAttributes( FlxUserDBRow pFdUserDBRow, 
            								FlxUserDataObject pFlxUserDataObject,
            								boolean pPatch 
            								   ) throws SQLException
	{
		String methodName = "manageUserAttributes";
		LOG.logFinerEntering(methodName, new Object[]{pFdUserDBRow, pFlxUserDataObject, pPatch});
		
		initializeUserAttributes( pFlxUserDataObject );
		
		//----------------------------------------------------------
		//  Manage the child User Attribute rows for this User
		//----------------------------------------------------------
		boolean isUpdated = false;
		
		ManageChildRows<FlxUserDataObject, FlxUserAttributeDataObject, FlxUserDBRow, FlxUserAttributeDBRow> util = new ManageChildRows<>( pFdUserDBRow.getFdUserAttributeJoinDef() );
		util.setParentRow(pFdUserDBRow);
		util.setChildExistCheckAttributeIndex(FlxUserAttributeDBRow.FDUSERATTRDEFID_INDEX);
		util.setChildExistCheckAttributeName(FlxUserAttributeDBRow.FDUSERATTRDEFID_NAME);
		util.setChildExistCheckAttributeRequired(true);
		util.manageChildRows(getTransaction(), pFlxUserDataObject.getUserAttributes(), pPatch);
		
		if ( util.isUpdated() )
			isUpdated = true;
		
		LOG.logFinerExiting(methodName, isUpdated);
		return isUpdated;
	}
	
	/**
	 * Rewrites the object's attribute list so that it holds one entry per attribute definition,
	 * keyed by definition id. Entries the caller supplied keep their value. Missing entries are
	 * created, and any entry with a null value takes the definition's default. Example:
	 * definitions 1 (default "en") and 2 (default null), and the caller sends only {def 2, "x"};
	 * the result is {1:"en", 2:"x"}. Caller entries whose id matches no definition stay in the
	 * map. The result order follows the HashMap.
	 */
	private void initializeUserAttributes( FlxUserDataObject pPojo ) throws SQLException
	{
		List<FlxUserAttrDefDBRow> userAttrDefRows = FlxUserAttrDefDBRow.getTableDef().selectAllNoCriteria(getTransaction(), -1);
		Map<Long, FlxUserAttributeDataObject> userAttributesMap = new HashMap<Long, FlxUserAttributeDataObject>();
		
		if (FlexCommonUtils.isNotEmpty(pPojo.getUserAttributes()))
		{
			// If two entries share a definition id, the later one replaces the earlier one in the
			// map, and only the later one survives.
			pPojo.getUserAttributes().forEach(userAttribute -> {userAttributesMap.put(userAttribute.getFdUserAttrDefId(), userAttribute);});
		}
		
		for ( FlxUserAttrDefDBRow userAttrDefRow : userAttrDefRows )
		{
			FlxUserAttributeDataObject userAttributeObj = userAttributesMap.get(userAttrDefRow.getFdUserAttrDefId());
			
			if ( userAttributeObj == null )
			{
				userAttributeObj = new FlxUserAttributeDataObject();
				userAttributeObj.setFdUserAttrDefId(userAttrDefRow.getFdUserAttrDefId());
				userAttributesMap.put(userAttrDefRow.getFdUserAttrDefId(), userAttributeObj);
			}
			
			// A value the caller set is kept as it is, even an empty string; only null takes the
			// default.
			if ( userAttributeObj != null && userAttributeObj.getAttributeValue() == null )
			{
				userAttributeObj.setAttributeValue( userAttrDefRow.getDefaultValue() );
			}
		}
		
		// The object's list is replaced here, so the manageChildRows call that follows reads the
		// filled list.
		pPojo.setUserAttributes( new ArrayList<>( userAttributesMap.values() ) );
	}
	
	/**
	 * Validates the input, inserts the user row, and then merges the default groups into the data
	 * object before the group and attribute syncs. The defaults are therefore written as ordinary
	 * membership rows in the same pass. The row is inserted before the syncs, and the syncs are
	 * given this row as their parent.
	 */
	public FlxUserDataObject createUser( FlxUserDataObject pPojo ) throws SQLException
	{
		String methodName = "createUser";
		LOG.logFinerEntering("createUser", new Object[]{pPojo});
		
		validate(pPojo, false);
		
		FlxUserDBRow row = FlxUserDBRow.getTableDef().createNewRow(getTransaction());
		
		row.fromDataObject(pPojo);
		row.insert(getTransaction());

		//add all the default groups (get the users default group(s) first)
		this.addDefaultGroupsForAllApplications(pPojo);

		// Manage the child Group rows
		this.manageUserGroups(row, pPojo, false);
		
		// Manage the child Attribute rows
		this.manageUserAttributes(row, pPojo, false);

		FlxUserDataObject pojo = toUserDataObject(row);
		
		LOG.logFinerExiting("createUser", pojo);
		return pojo;
	}
	
	/**
	 * Returns null when no user has this id. Otherwise it returns the user with its groups,
	 * attributes and external groups attached.
	 */
	public FlxUserDataObject getUserById( Long pId ) throws SQLException
	{
		String methodName = "getUserById";
		LOG.logFinerEntering("getUserById", new Object[]{pId});
		
		FlxUserDataObject pojo = null;
		
		FlxUserDBRow row = getUserDBRowById(pId);
		
		if ( row != null )
		{
			pojo = toUserDataObject(row);			
		}
		
		LOG.logFinerExiting("getUserById", pojo);
		return pojo;
	}
	
	/**
	 * Plain primary-key lookup with no child conversion; it returns null when the user is absent.
	 */
	public @Nullable FlxUserDBRow getUserDBRowById( Long pId ) throws SQLException
	{
		return FlxUserDBRow.getTableDef().selectByPrimaryKey(getTransaction(), pId);
	}
	
	/**
	 * A null page input is replaced with a default FlexPageInput, so the query is always paged.
	 * The data-object response is built from the row response and then given the converted items
	 * in place of the rows.
	 */
	public PaginatedResponse<FlxUserDataObject> getUsersByQueryAndOrderCriteria( FlexDBQueryCriteria pQueryCriteria, 
																   				  FlexDBOrderByCriteria pOrderByCriteria, 
																   				  FlexPageInput pPageInput ) throws SQLException
	{
		String methodName = "getUsersByQueryAndOrderCriteria";
		LOG.logFinerEntering("getUsersByQueryAndOrderCriteria", new Object[]{pQueryCriteria, pOrderByCriteria, pPageInput});
		
		if ( pPageInput == null )
			pPageInput = new FlexPageInput();
		
		PaginatedResponse<FlxUserDBRow> rowResponse = FlxUserTableDef.singleton().selectAll2(getTransaction(), pQueryCriteria, pOrderByCriteria, pPageInput);
		List<FlxUserDataObject> pojoList = toUserDataObjects(rowResponse.getItems());
		PaginatedResponse<FlxUserDataObject> doResponse = new PaginatedResponse<>(rowResponse);
		
		doResponse.setItems(pojoList);
		
		LOG.logFinerExiting("getUsersByQueryAndOrderCriteria", doResponse);
		return doResponse;
	}
	
	/**
	 * Loads the users whose id appears in pKeys and converts them, with their child rows read in
	 * batch.
	 */
	public List<FlxUserDataObject> getUsersIN( List<Long> pKeys ) throws SQLException
	{
		String methodName = "getUsersIN";
		LOG.logFinerEntering("getUsersIN", new Object[]{pKeys});
		
		FlexDBQueryCriteria criteria = FlxUserDBRow.getTableDef().createQueryCriteria();
		criteria.andIN(FlxUserDBRow.USERID_INDEX, new Object[] {pKeys});
		List<FlxUserDBRow> rows = FlxUserDBRow.getTableDef().selectAll(getTransaction(), criteria);
		List<FlxUserDataObject> pojoList = toUserDataObjects(rows);
		
		LOG.logFinerExiting("getUsersIN", pojoList);
		return pojoList;
	}
	
	/**
	 * Same IN lookup, but against attribute definitions. The definitions are returned without any
	 * child data.
	 */
	public List<FlxUserAttrDefDataObject> getUserAttributeDefsIN( List<Long> pDefIds ) throws SQLException
	{
		String methodName = "getUserAttributeDefsIN";
		LOG.logFinerEntering("getUserAttributeDefsIN", new Object[]{pDefIds});
		
		FlexDBQueryCriteria criteria = FlxUserAttrDefDBRow.getTableDef().createQueryCriteria();
		criteria.andIN(FlxUserAttrDefDBRow.FDUSERATTRDEFID_INDEX, new Object[] {pDefIds});
		List<FlxUserAttrDefDBRow> rows = FlxUserAttrDefDBRow.getTableDef().selectAll(getTransaction(), criteria);
		List<FlxUserAttrDefDataObject> pojoList = toAttrDefDataObjects(rows);
		
		LOG.logFinerExiting("getUserAttributeDefsIN", pojoList);
		return pojoList;
	}
	
	/**
	 * The username lookup uses the inherited getINRows helper instead of building criteria here.
	 */
	public List<FlxUserDataObject> getUsersINUsernames( List<String> pUsernames ) throws SQLException
	{
		String methodName = "getUsersINUsernames";
		LOG.logFinerEntering("getUsersINUsernames", new Object[]{pUsernames});
		
		List<FlxUserDBRow> rows = getINRows( FlxUserDBRow.getTableDef(), FlxUserDBRow.USERNAME_INDEX, pUsernames );
		List<FlxUserDataObject> pojoList = toUserDataObjects(rows);
		
		LOG.logFinerExiting("getUsersINUsernames", pojoList);
		return pojoList;
	}
	
	/**
	 * Emails are matched case-insensitively, so "A@x" and "a@x" find the same row. pEmails must
	 * not be null, because it is copied into a String array for the criteria.
	 */
	public List<FlxUserDataObject> getUsersINEmails( List<String> pEmails ) throws SQLException
	{
		String methodName = "getUsersINEmails";
		LOG.logFinerEntering("getUsersINEmails", new Object[]{pEmails});
		
		FlexDBQueryCriteria criteria = FlxUserDBRow.getTableDef().createQueryCriteria();
		criteria.andINIgnoreCase(FlxUserDBRow.EMAIL_INDEX, pEmails.toArray(new String[pEmails.size()]));
		List<FlxUserDBRow> rows = FlxUserDBRow.getTableDef().selectAll(getTransaction(), criteria);
		List<FlxUserDataObject> pojoList = toUserDataObjects(rows);
		
		LOG.logFinerExiting("getUsersINEmails", pojoList);
		return pojoList;
	}
	
	/**
	 * Builds an AND filter from the non-null fields of the example object. Id, active flag and
	 * local flag are matched by equality, with booleans stored as yes/no strings. Names and email
	 * are matched by case-insensitive LIKE. If all of these fields are null, no filter is added
	 * and every user is paged. pPojo must not be null.
	 */
	public PaginatedResponse<FlxUserDataObject> searchUsers( FlxUserDataObject pPojo, FlexPageInput pFlexPageInput ) throws SQLException
	{
		String methodName = "searchUsers";
		LOG.logFinerEntering(methodName, new Object[]{pPojo, pFlexPageInput});
		
		FlexDBQueryCriteria criteria = FlxUserDBRow.getTableDef().createQueryCriteria();
		
		if ( pPojo.getUserId() != null )
			criteria.andEqual(FlxUserDBRow.USERID_INDEX, pPojo.getUserId());
		
		if ( pPojo.getUserName() != null )
			criteria.andLikeIgnoreCase(FlxUserDBRow.USERNAME_INDEX, pPojo.getUserName());
		
		if ( pPojo.getFirstName() != null )
			criteria.andLikeIgnoreCase(FlxUserDBRow.FIRSTNAME_INDEX, pPojo.getFirstName());
		
		if ( pPojo.getLastName() != null )
			criteria.andLikeIgnoreCase(FlxUserDBRow.LASTNAME_INDEX, pPojo.getLastName());
		
		if ( pPojo.getEmail() != null )
			criteria.andLikeIgnoreCase(FlxUserDBRow.EMAIL_INDEX, pPojo.getEmail());
		
		if ( pPojo.getIsActive() != null )
			criteria.andEqual(FlxUserDBRow.ISACTIVE_INDEX, FlexDataAccessUtils.booleanToYesNoString( pPojo.getIsActive() ) );
				
		if ( pPojo.getLocalUser() != null )
			criteria.andEqual(FlxUserDBRow.LOCALUSER_INDEX, FlexDataAccessUtils.booleanToYesNoString( pPojo.getLocalUser() ));
				
		//-------------------------------------
		//  Make sure to order by the PK index
		//-------------------------------------
		FlexDBOrderByCriteria orderBy = FlxUserDBRow.getTableDef().createOrderByCriteria();
		// Ordering by the primary key gives every page the same stable order, so a row is neither
		// repeated across pages nor skipped.
		orderBy.ascending(FlxUserDBRow.USERID_INDEX);
		
		PaginatedResponse<FlxUserDBRow> response = FlxUserDBRow.getTableDef().selectAll2(getTransaction(), criteria, orderBy, pFlexPageInput);
		List<FlxUserDataObject> pojoList = toUserDataObjects(response.getItems());
		PaginatedResponse<FlxUserDataObject> result = new PaginatedResponse<>(response);
		
		result.setItems(pojoList);
		
		LOG.logFinerExiting(methodName, result);
		return result;
	}
	
	/**
	 * Full update. It validates the input, locks the row with select-for-update, copies every
	 * field from the object, and then syncs groups and attributes in non-patch mode. It passes
	 * whether any child changed as the second argument of update. The user id must name an
	 * existing user, because the selected row is used without a null check.
	 */
	public FlxUserDataObject updateUser( FlxUserDataObject pPojo ) throws SQLException
	{
		String methodName = "updateUser";
		LOG.logFinerEntering("updateUser", new Object[]{pPojo});
		
		validate(pPojo, false);
		
		// Locking the row first means a second transaction updating the same user waits until this
		// one finishes.
		FlxUserDBRow row = FlxUserDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pPojo.getUserId());		
		row.fromDataObject(pPojo);
		
		// Manage the child User Group rows
		boolean groupsUpdated = this.manageUserGroups(row, pPojo, false);
		
		// Manage the child Attribute rows
		boolean attributesUpdated = this.manageUserAttributes(row, pPojo, false);
		
		row.update(getTransaction(), groupsUpdated || attributesUpdated);
		
		FlxUserDataObject pojo = toUserDataObject(row);
		
		LOG.logFinerExiting("updateUser", pojo);
		return pojo;
	}
	
	/**
	 * Partial update. Validate skips the username check, fromDataObjectPatch copies only what the
	 * patch carries, and a null group or attribute list leaves those children untouched. An empty
	 * but non-null list is still passed on to the sync.
	 */
	public FlxUserDataObject patchUser( FlxUserDataObject pPojo ) throws SQLException
	{
		String methodName = "patchUser";
		LOG.logFinerEntering("patchUser", new Object[]{pPojo});
		
		validate(pPojo, true);
		
		FlxUserDBRow row = FlxUserDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pPojo.getUserId());
		
		row.fromDataObjectPatch(pPojo);
		
		// Manage the child User Group rows
		boolean groupsUpdated = false;
		
		if (pPojo.getUserGroups() != null) 
			groupsUpdated = this.manageUserGroups(row, pPojo, false);
		
		// Manage the child Attribute rows
		boolean attributesUpdated = false;
		
		if (pPojo.getUserAttributes() != null) 
			attributesUpdated = this.manageUserAttributes(row, pPojo, true);
		
		row.update(getTransaction(), groupsUpdated || attributesUpdated);
		
		FlxUserDataObject pojo = toUserDataObject(row);
		
		LOG.logFinerExiting("patchUser", pojo);
		return pojo;
	}
	
	/**
	 * Rejects a null object, and rejects a missing username when the call is not a patch. Every
	 * listed group id and attribute definition id must exist, and each is checked with one
	 * primary-key read. The first one missing raises FSEC-25500 or FSEC-25503 with that id. A null
	 * list skips its check, and an empty list passes.
	 */
	protected void validate( FlxUserDataObject pPojo, boolean pIsPatch ) throws SQLException
	{
		if ( pPojo == null )
			throw new FlexMissingRequiredInputException("User");
		
		if ( !pIsPatch )
		{
			if ( FlexCommonUtils.isEmpty(pPojo.getUserName()) )
				throw new FlexMissingRequiredInputException("Username");
		}
		
		if ( pPojo.getUserGroups() != null )
		{
			for(FlxUserGroupDataObject userGroupObj : pPojo.getUserGroups() )
			{
				FlxGroupDBRow groupRow = FlxGroupDBRow.getTableDef().selectByPrimaryKey(getTransaction(), userGroupObj.getGroupId() );
				if ( groupRow == null )
					throw new FlexValidationException("FSEC-25500", userGroupObj.getGroupId());
			}
		}
		
		if ( pPojo.getUserAttributes() != null )
		{
			for(FlxUserAttributeDataObject userAttributeObj : pPojo.getUserAttributes() )
			{
				FlxUserAttrDefDBRow defRow = FlxUserAttrDefDBRow.getTableDef().selectByPrimaryKey(getTransaction(), userAttributeObj.getFdUserAttrDefId() );
				if ( defRow == null )
					throw new FlexValidationException("FSEC-25503", userAttributeObj.getFdUserAttrDefId());
			}
		}		
	}
	
	/**
	 * Converts the row and then attaches its three child lists. Each list is a new list and is
	 * empty when the row has no children. For lists of users, toUserDataObjects reads these
	 * children in batch before calling this method.
	 */
	protected FlxUserDataObject toUserDataObject(FlxUserDBRow pUserRow) throws SQLException 
	{
		String methodName = "toUserDataObject";
		LOG.logFinerEntering(methodName, new Object[]{pUserRow} );
		
		FlxUserDataObject pojo = pUserRow.toDataObject();

		// Set the Group data object list
		List<FlxUserGroupDataObject> userGroupObjects = new ArrayList<>();

		for(FlxUserGroupDBRow userGroupRow : pUserRow.getFdUserGroupDBRows() )
		{
			userGroupObjects.add(userGroupRow.toDataObject() );
		}
		
		pojo.setUserGroups( userGroupObjects );
		
		// Set the User Attribute Object list
		List<FlxUserAttributeDataObject> userAttributeObjects = new ArrayList<>();

		for(FlxUserAttributeDBRow userAttributeRow : pUserRow.getFdUserAttributeDBRows() )
		{
			userAttributeObjects.add(userAttributeRow.toDataObject() );
		}
			
		pojo.setUserAttributes( userAttributeObjects );

		// Set the External User Group data object list
		List<FlxUserExtGroupDataObject> extUserGroupObjects = new ArrayList<>();

		for (FlxUserExtGroupDBRow userGroupRow : pUserRow.getFdUserExtGroupDBRows())
		{
			extUserGroupObjects.add(userGroupRow.toDataObject());
		}

		pojo.setExtUserGroups( extUserGroupObjects );
		
		LOG.logFinerExiting(methodName, pojo);
		return pojo;
	}
	
	/**
	 * Plain row-to-object conversion. Attribute definitions have no child rows to load.
	 */
	private List<FlxUserAttrDefDataObject> toAttrDefDataObjects( List<FlxUserAttrDefDBRow> pRows ) 
	{
		String methodName = "toAttrDefDataObjects";
		LOG.logFinerEntering(methodName, new Object[]{pRows} );
		
		List<FlxUserAttrDefDataObject> pojoList = new ArrayList<>();
		
		for ( FlxUserAttrDefDBRow row : pRows )
		{
			FlxUserAttrDefDataObject attrDefObject = row.toDataObject();
			pojoList.add(attrDefObject);
		}
		
		LOG.logFinerExiting(methodName, pojoList);
		return pojoList;
	}
	
	/**
	 * For a non-empty list, reads the group, attribute and external-group children of all rows in
	 * three batched reads, then converts each row. This avoids a separate child query per row. The
	 * join definitions are taken from the first row and applied to the whole list. An empty input
	 * gives an empty result.
	 */
	public List<FlxUserDataObject> toUserDataObjects( List<FlxUserDBRow> pRows ) throws SQLException
	{
		String methodName = "toUserDataObjects";
		LOG.logFinerEntering(methodName, new Object[]{pRows} );
		
		List<FlxUserDataObject> pojoList = new ArrayList<>();
		
		if ( FlexCommonUtils.isNotEmpty(pRows) )
		{
			// Read the child rows in batch
			ReadJoinedDBRows<FlxUserDBRow, FlxUserGroupDBRow> util1 = new ReadJoinedDBRows<>(getTransaction(), pRows, pRows.get(0).getFdUserGroupJoinDef() );
			util1.readChildRows();
			
			ReadJoinedDBRows<FlxUserDBRow, FlxUserAttributeDBRow> util2 = new ReadJoinedDBRows<>(getTransaction(), pRows, pRows.get(0).getFdUserAttributeJoinDef() );
			util2.readChildRows();

			ReadJoinedDBRows<FlxUserDBRow, FlxUserExtGroupDBRow> util3 = new ReadJoinedDBRows<>(getTransaction(), pRows, pRows.get(0).getFdUserExtGroupJoinDef() );
			util3.readChildRows();
			
			for ( FlxUserDBRow row : pRows )
			{
				FlxUserDataObject userObject = toUserDataObject(row);
				pojoList.add(userObject);
			}
		}
		
		LOG.logFinerExiting(methodName, pojoList);
		return pojoList;
	}
	
	/**
	 * Stores the current time as the named user's last login, then deletes that user's expired
	 * auth devices in the same transaction. An unknown name does nothing.
	 */
	public void updateLastLoginTime( String pUserName ) throws SQLException
	{
		String methodName = "updateLastLoginTime";
		LOG.logFinerEntering(methodName, new Object[]{pUserName} );
		
		FlxUserDBRow row = getUserDBRowByName(pUserName);
		
		if ( row != null )
		{
			row.setLastLoginOn(new Timestamp(System.currentTimeMillis()));
			row.update(getTransaction());
			
			// Delete any expired auth devices of this user
			AuthDeviceDBAccess authDeviceDBAccess = new AuthDeviceDBAccess( getTransaction() );
			authDeviceDBAccess.deleteExpiredDevicesForUser( row.getUserId() );
		}
		
		LOG.logFinerExiting(methodName);
	}
	
	/**
	 * Returns the user whose name equals pUserName ignoring case, or null. Most name-based methods
	 * in this class look users up here, so they share its filter.
	 */
	public FlxUserDBRow getUserDBRowByName( String pUserName ) throws SQLException
	{
		String methodName = "getUserDBRowByName";
		LOG.logFinerEntering(methodName, new Object[]{pUserName} );
		
		FlexDBQueryCriteria criteria = FlxUserDBRow.getTableDef().createQueryCriteria();
		criteria.andEqualIgnoreCase(FlxUserDBRow.USERNAME_INDEX, pUserName);
		criteria.andIsNotBlank(FlxUserDBRow.INTERNAL_INDEX);
		
		FlxUserDBRow row = FlxUserDBRow.getTableDef().selectOne(getTransaction(), criteria);
		
		LOG.logFinerExiting(methodName, row);
		return row;
	}

	/**
	 * Replaces the named user's external group rows with the groups named in pExtGroups. An
	 * unknown user name is ignored.
	 */
	public void syncExtGroups(String pUserName, List<String> pExtGroups) throws SQLException
	{
		String methodName = "syncExtGroups";
		LOG.logFinerEntering(methodName, new Object[]{pUserName, pExtGroups});

		FlxUserDBRow row = getUserDBRowByName(pUserName);
		if (row != null)
		{
			replaceUserExtGroups(row, pExtGroups);
		}

		LOG.logFinerExiting(methodName);
	}

	/**
	 * Returns the names of the groups synced for this user. It returns an empty list when SSO is
	 * off, when external group sync is off, when the user is missing or local, when there are no
	 * synced rows, or when the newest sync is not valid. FlexExternalGroupSyncUtils judges
	 * validity from the latest created-on time among the user's rows. replaceUserExtGroups
	 * rewrites all of these rows together.
	 */
	public List<String> getValidSyncedExtGroupNames(String pUserName) throws SQLException
	{
		String methodName = "getValidSyncedExtGroupNames";
		LOG.logFinerEntering(methodName, new Object[]{pUserName});

		List<String> groupNames = new ArrayList<>();
		if (!FlexSettingsProviderFactory.getInstance().isSSOEnabled())
		{
			LOG.logFinerExiting(methodName, groupNames);
			return groupNames;
		}

		if (!FlexExternalGroupSyncUtils.isExternalGroupSyncEnabled())
		{
			LOG.logFinerExiting(methodName, groupNames);
			return groupNames;
		}

		FlxUserDBRow row = getUserDBRowByName(pUserName);
		if (row == null || "Y".equals(row.getLocalUser()))
		{
			LOG.logFinerExiting(methodName, groupNames);
			return groupNames;
		}

		List<FlxUserExtGroupDBRow> extGroupRows = row.getFdUserExtGroupDBRows();
		if (FlexCommonUtils.isEmpty(extGroupRows))
		{
			LOG.logFinerExiting(methodName, groupNames);
			return groupNames;
		}

		List<Timestamp> createdOnValues = new ArrayList<>();
		for (FlxUserExtGroupDBRow extGroupRow : extGroupRows)
		{
			createdOnValues.add(extGroupRow.getCreatedOn());
		}

		Timestamp latestSyncOn = FlexExternalGroupSyncUtils.getLatestCreatedOn(createdOnValues);
		if (!FlexExternalGroupSyncUtils.hasValidSyncedExtGroups(latestSyncOn))
		{
			LOG.logFinerExiting(methodName, groupNames);
			return groupNames;
		}

		// The ids of the synced rows are turned into names by GroupDBAccess.getActiveGroupNames.
		List<Long> groupIds = extGroupRows.stream()
			.map(FlxUserExtGroupGenDBRow::getGroupId)
			.collect(Collectors.toList());

		GroupDBAccess groupDBAccess = new GroupDBAccess(getTransaction());
		groupNames.addAll(groupDBAccess.getActiveGroupNames(groupIds));

		LOG.logFinerExiting(methodName, groupNames);
		return groupNames;
	}

	/**
	 * Deletes every existing external group row for the user and clears the parent's child list.
	 * It then inserts one row per group id that GroupDBAccess resolves from the names. A null or
	 * empty pExtGroups leaves the user with no external groups.
	 */
	private void replaceUserExtGroups(FlxUserDBRow pUserRow, List<String> pExtGroups) throws SQLException
	{
		String methodName = "replaceUserExtGroups";
		LOG.logFinerEntering(methodName, new Object[]{pUserRow, pExtGroups});

		List<FlxUserExtGroupDBRow> existingRows = pUserRow.getFdUserExtGroupDBRows();
		if (FlexCommonUtils.isNotEmpty(existingRows))
		{
			for (FlxUserExtGroupDBRow extGroupRow : existingRows)
			{
				extGroupRow.delete(getTransaction());
			}
			// Resetting the list stops the in-memory row from still listing the children that were
			// just deleted.
			pUserRow.setFdUserExtGroupDBRows(new ArrayList<>());
		}

		if (FlexCommonUtils.isNotEmpty(pExtGroups))
		{
			List<Long> groupIds = new GroupDBAccess(getTransaction()).getGroupIds(pExtGroups);
			for (Long groupId : groupIds)
			{
				FlxUserExtGroupDBRow extGroupRow = new FlxUserExtGroupDBRow();
				extGroupRow.setUserId(pUserRow.getUserId());
				extGroupRow.setGroupId(groupId);
				extGroupRow.insert(getTransaction());
			}
		}

		LOG.logFinerExiting(methodName);
	}

	/**
	 * Confirms a password for the logged-in user. The user name used for realm checks comes from
	 * the current FlexContext profile, while the stored hash and lockout fields come from pRow, so
	 * both must describe the same user. A locked account throws FlexUserLockedException before any
	 * password check. Otherwise the stored hash is tried first, then each configured Shiro realm
	 * that supports the token, stopping at the first success. Failures are not counted here.
	 */
	public boolean checkCurrentUserPassword(ConfirmPasswordInput pInput, FlxUserDBRow pRow) {
		String methodName = "checkCurrentUserPassword";
	    LOG.logFinerEntering(methodName, new Object[] {pInput, pRow});
	    
	    boolean result = false;
	    
	    FlexUserProfile up = FlexContext.singleton().getUserProfile();
        String userName = up.getUserName();
        
		// Lock state comes only from the failed-attempt count and the last failure time on the
		// row. These are the same two fields that the increase and reset methods maintain.
		UserAccountStatus usrAccStatus = new UserAccountStatus(pRow.getLoginFailedAttempts(), pRow.getLastLoginFailedOn()); 
		
		// user's account has been locked
		if(usrAccStatus.isLocked()) {
		    
		    throw new FlexUserLockedException(userName);
		    
		} else {
		    
		    // DefaultPasswordService compares the plain input with the stored formatted hash, so
		    // this branch can succeed only when the stored password is in that service's format.
		    DefaultPasswordService pws = new DefaultPasswordService();
            
		    // Does the password match the stored one?
		    result = pws.passwordsMatch(pInput.getPassword(), pRow.getPassword());
		    
		    // Otherwise try the configured realms
		    if(!result) {
		        // The security manager in use must be an AuthorizingSecurityManager; any other
		        // type throws ClassCastException at this cast.
		        AuthorizingSecurityManager securityManager = (AuthorizingSecurityManager)SecurityUtils.getSecurityManager();
	            Collection<Realm> realms = securityManager.getRealms();
	            
	            if(FlexCommonUtils.isNotEmpty(realms) ) {
	                // rememberMe is false. The token only carries the user name and password into
	                // each realm's lookup.
	                UsernamePasswordToken token = new UsernamePasswordToken(userName, pInput.getPassword(), false);
	                
	                for (Realm realm : realms)
	                {
	                    if (realm.supports(token))
	                    {
	                        LOG.logInfo(methodName, "Attempting to authenticate token {0} using realm {1}", new Object[] {token, realm});
	            
	                        try
	                        {
	                            AuthenticationInfo info = realm.getAuthenticationInfo(token);
	            
	                            // A non-null info with at least one principal counts as a match
	                            // and ends the loop. Null info or empty principals move on to the
	                            // next realm.
	                            if (info != null && !CollectionUtils.isEmpty(info.getPrincipals()))
	                            {
	                                LOG.logInfo(methodName, "Authentication success for token {0} using realm {1}", new Object[] {token, realm});
	                                result = true;
	                                break;
	                            }
	                        }
	                        catch (Exception ignored)
	                        {
	                            // authentication failed in this realm, try the next one
	                        }
	                    }
	                    else
	                    {
	                        LOG.logInfo(methodName, "Realm {0} does not support token {1}. Skipping realm", new Object[] {realm, token});
	                    }
	                }
	            }
		    }
		}

		LOG.logFinerExiting(methodName, result);
		
		return result;
	}
	
	/**
	 * Adds one to the named user's failed-login count, stamps the failure time, saves the row, and
	 * returns the new status for the lockout check. A null count counts as zero, so the first
	 * failure stores 1, and a count of 2 becomes 3. Returns null when no user has that name.
	 */
	public UserAccountStatus increaseFailAttemptsAndReturnTotalFailedAttempts( String pUserName ) throws SQLException
	{
		String methodName = "increaseFailAttemptsAndReturnTotalFailedAttempts";
		LOG.logFinerEntering(methodName, new Object[]{pUserName} );
		
		FlxUserDBRow row = getUserDBRowByName(pUserName);
		UserAccountStatus usrAccStatus = null;
		
		if ( row != null )
		{
			Integer newFailedAttempts = row.getLoginFailedAttempts();
			if ( newFailedAttempts == null )
				newFailedAttempts = 1;
			else
				newFailedAttempts = newFailedAttempts + 1;
			
			row.setLoginFailedAttempts(newFailedAttempts);
			row.setLastLoginFailedOn(new Timestamp(System.currentTimeMillis()));
			row.update(getTransaction());

			usrAccStatus = new UserAccountStatus(row.getLoginFailedAttempts(), row.getLastLoginFailedOn()); 
		}
		
		LOG.logFinerExiting(methodName, usrAccStatus);
		return usrAccStatus;
	}
	
	/**
	 * Clears both lockout fields whether or not they are set. Returns the user converted with
	 * row.toDataObject only, so the group, attribute and external group lists are not attached.
	 * Returns null for an unknown name.
	 */
	public FlxUserDataObject unlockUser( String pUserName ) throws SQLException
	{
		String methodName = "unlockUser";
		LOG.logFinerEntering(methodName, new Object[]{pUserName} );
		
		FlxUserDataObject userDO = null;
		
		FlxUserDBRow row = getUserDBRowByName(pUserName);
		
		if ( row != null )
		{
			row.setLoginFailedAttempts(null);
			row.setLastLoginFailedOn(null);
			row.update(getTransaction());
			
			userDO = row.toDataObject();
		}
		
		LOG.logFinerExiting(methodName, userDO);
		return userDO;
	}
	
	/**
	 * Clears the same fields as unlockUser, but writes only when one of them is set, so a user
	 * with no recorded failures causes no update.
	 */
	public void resetFailAttemptsAndLastFailedLoginTime( String pUserName ) throws SQLException
	{
		String methodName = "resetFailAttemptsAndLastFailedLoginTime";
		LOG.logFinerEntering(methodName, new Object[]{pUserName} );
		
		FlxUserDBRow row = getUserDBRowByName(pUserName);
		
		if ( row != null )
		{
			if ( row.getLoginFailedAttempts() != null || row.getLastLoginFailedOn() != null )
			{
				row.setLoginFailedAttempts(null);
				row.setLastLoginFailedOn(null);
				row.update(getTransaction());
			}
		}
		
		LOG.logFinerExiting(methodName);
	}

	/**
	 * Names of the user's groups, in the order the query returns them. See getUserActiveGroups for
	 * the criteria.
	 */
	public List<String> getUserActiveGroupNames( String pUserName ) throws SQLException
	{
		String methodName = "getUserActiveGroupNames";
		LOG.logFinerEntering(methodName, new Object[]{pUserName} );
		
		List<String> names = new ArrayList<>();
		
		List<GroupMembersQueryExtResultRow> rows = getUserActiveGroups(pUserName);
		
		for ( GroupMembersQueryExtResultRow row : rows )
		{
			names.add(row.getGroupName());
		}
		
		LOG.logFinerExiting(methodName, names);
		return names;
	}
	
	/**
	 * Same rows as getUserActiveGroupNames, reduced to group ids.
	 */
	public List<Long> getUserActiveGroupIds( String pUserName ) throws SQLException
	{
		String methodName = "getUserActiveGroupIds";
		LOG.logFinerEntering(methodName, new Object[]{pUserName} );
		
		List<Long> ids = new ArrayList<>();
		
		List<GroupMembersQueryExtResultRow> rows = getUserActiveGroups(pUserName);
		
		for ( GroupMembersQueryExtResultRow row : rows )
		{
			ids.add(row.getGroupId());
		}
		
		LOG.logFinerExiting(methodName, ids);
		return ids;
	}

	/**
	 * Adds the user name and the user and group active flags ('Y') to criteria created from the
	 * query, then reads the query's rows with -1 as the limit argument. The name is compared with
	 * andEqual, not the case-insensitive match that getUserDBRowByName uses.
	 */
	public List<GroupMembersQueryExtResultRow> getUserActiveGroups( String pUserName ) throws SQLException
	{
		String methodName = "getUserActiveGroups";
		LOG.logFinerEntering(methodName, new Object[]{pUserName} );
		
		GroupMembersQuery query = new GroupMembersQuery();
		FlexDBQueryCriteria queryCriteria = query.createQueryCriteria();
		queryCriteria.andEqual(GroupMembersQueryResultRow.USERNAME_INDEX, pUserName);
		queryCriteria.andEqual(GroupMembersQueryResultRow.ISACTIVE_INDEX, "Y");
		queryCriteria.andEqual(GroupMembersQueryResultRow.GROUPISACTIVE_INDEX, "Y");
		List<GroupMembersQueryExtResultRow> rows = query.selectAll(getTransaction(), -1);

		LOG.logFinerExiting(methodName, rows);
		return rows;
	}
	
	/**
	 * Selects only the USERID column. The first returned row supplies the id, and the result is
	 * null when no row comes back.
	 */
	public Long getUserIdByUserName( String pUserName ) throws SQLException
	{
		String methodName = "getUserIdByUserName";
		LOG.logFinerEntering(methodName, new Object[]{pUserName} );
		
		Long userId = null;
		
		FlexSelectPartialStatement<FlxUserDBRow> stmt = new FlexSelectPartialStatement<>(getTransaction(), FlxUserTableDef.singleton(), 1);
		stmt.select(FlxUserDBRow.USERID_NAME);
		stmt.andWhere(FlxUserDBRow.USERNAME_NAME, pUserName);
		stmt.execute();
		
		List<FlxUserDBRow> rows = stmt.getRows();
		if ( FlexCommonUtils.isNotEmpty(rows) )
		{
			userId = rows.get(0).getUserId();
		}
		
		LOG.logFinerExiting(methodName, userId);
		return userId;
	}

	/**
	 * Returns which of the given ids exist, reading only the id column. Missing ids are absent
	 * from the set, and duplicates in the input collapse into one. Example: input [5, 7, 7] with
	 * only user 5 stored gives {5}.
	 */
	public Set<Long> getValidUserIds(List<Long> pUserIds) throws SQLException
	{
		String methodName = "getValidUserIds";
		LOG.logFinerEntering(methodName, new Object[]{pUserIds} );

		Set<Long> userIds = new HashSet<>();

		FlexDBQueryCriteria criteria = FlxUserDBRow.getTableDef().createQueryCriteria();
		criteria.andIN(FlxUserDBRow.USERID_INDEX, new Object[] {pUserIds});

		FlexSelectPartialStatement<FlxUserDBRow> stmt = new FlexSelectPartialStatement<>(getTransaction(), FlxUserTableDef.singleton(), -1);
		stmt.select(FlxUserDBRow.USERID_NAME);
		stmt.setQueryCriteria(criteria);
		stmt.execute();

		List<FlxUserDBRow> rows = stmt.getRows();
		for (FlxUserDBRow row : rows)
		{
			userIds.add(row.getUserId());
		}

		LOG.logFinerExiting(methodName, userIds);
		return userIds;
	}
	
	/**
	 * Same as getUserById, but the user is found by the case-insensitive name lookup.
	 */
	public FlxUserDataObject getUserDataObjectByName( String pUserName ) throws SQLException
	{
		String methodName = "getUserDataObjectByName";
		LOG.logFinerEntering(methodName, new Object[]{pUserName} );
		
		FlxUserDataObject pojo = null;
		
		FlxUserDBRow row = getUserDBRowByName(pUserName);
		
		if ( row != null )
		{
			pojo = toUserDataObject(row);			
		}
		
		LOG.logFinerExiting(methodName, pojo);
		return pojo;
	}
	
	// Ensures the Internal User exists and is linked to an administrator group
	public void createInternalUserOnStartup() throws SQLException
	{
		// Idempotent. It creates an internal user only when no row is flagged internal, and adds a
		// group only when that user has no membership at all. Running it on every startup changes
		// nothing once both exist.
		FlexDBQueryCriteria criteria = FlxUserTableDef.singleton().createQueryCriteria();
		criteria.andEqual(FlxUserDBRow.INTERNAL_INDEX, "Y");
		
		List<FlxUserDBRow> rows = FlxUserTableDef.singleton().selectAll(getTransaction(), criteria, 1);
		
		// Does an Internal User record already exist?
		if ( rows.isEmpty() )
		{
			// No, create one
			FlxUserDBRow row = FlxUserTableDef.singleton().createNewRow(getTransaction());
			// getInternalUserId finds this user through this flag, so the flag must stay 'Y'.
			row.setInternal("Y");
			row.setLocalUser("Y");
			row.setEmail("INTERNAL@COMPANY.EXAMPLE");
			// random password that nobody knows
			SecureRandom random = new SecureRandom();
			// The value has two random parts drawn from SecureRandom: 10 to 14 digits, then 10 to
			// 14 letters and digits. A fixed suffix follows.
			row.setPassword(RandomStringUtils.random(10 + random.nextInt(5), 0, 0, false, true, null, random)+RandomStringUtils.random(10 + random.nextInt(5), 0, 0, true, true, null, random)+"&@)(#*QPQP198237234qpqpq");
			row.setFirstName("INTERNAL");
			row.setLastName("SYSTEM");
			row.setUserName("flex_internal_user");
			//100 years from now
			row.setPasswordUpdatedOn(Timestamp.from(Instant.now().plus(36500L, ChronoUnit.DAYS)));
			
			row.insert(getTransaction());
			
			// Reading again after the insert gives rows a stored entry, so the rows.get(0) below
			// does not fail.
			rows = FlxUserTableDef.singleton().selectAll(getTransaction(), criteria, 1);
		}
		
		// Check the Internal User record to make sure the administrator group is linked to it
		Long internalUserId = rows.get(0).getUserId();
		
		FlexDBQueryCriteria userGroupCriteria = FlxUserGroupDBRow.getTableDef().createQueryCriteria();
		userGroupCriteria.andEqual(FlxUserGroupDBRow.USERID_INDEX, internalUserId);
		
		// This only checks whether any membership exists, reading at most one row. A membership in
		// any group, admin or not, skips the linking below.
		List<FlxUserGroupDBRow> userGroups = FlxUserGroupDBRow.getTableDef().selectAll(getTransaction(), userGroupCriteria, 1); 
		
		if ( userGroups.isEmpty() )
		{
			// Get the Administrator Role
			AdminGroupQuery adminGroupQuery = new AdminGroupQuery();
			// Takes the first group the AdminGroupQuery returns. When it returns none, startup
			// fails with FlexFrameworkException instead of leaving the internal user without a
			// group.
			List<AdminGroupQueryResultRow> groups = adminGroupQuery.selectAll(getTransaction(), 1);
			
			if ( groups.isEmpty() )
			{
				throw new FlexFrameworkException("Unable to locate an Administrator group for this application.");
			}
			
			FlxUserGroupDBRow userGroupRow = FlxUserGroupTableDef.singleton().createRowInstance();
			
			userGroupRow.setUserId(internalUserId);
			userGroupRow.setGroupId( groups.get(0).getGroupId() );
			userGroupRow.insert(getTransaction());
		}
	}
	
	/**
	 * Queries once, then reuses the static cache. The first call needs an internal user to exist,
	 * because the selected row is used without a null check; createInternalUserOnStartup creates
	 * that user.
	 */
	public long getInternalUserId() throws SQLException
	{
		if ( INTERNAL_USER_ID == null )
		{
			FlexDBQueryCriteria criteria = FlxUserTableDef.singleton().createQueryCriteria();
			criteria.andEqual(FlxUserDBRow.INTERNAL_INDEX, "Y");
			
			FlxUserDBRow user = FlxUserTableDef.singleton().selectFirst(getTransaction(), criteria);
			
			INTERNAL_USER_ID = user.getUserId();
		}
		
		return INTERNAL_USER_ID;
	}
	
	/**
	 * Marks users inactive when they are active and either last logged in before the cutoff, or
	 * never logged in and were created before it. The cutoff is now minus the configured days;
	 * with 90 days it is now minus 7,776,000,000 ms. When the setting is not defined, nothing
	 * changes. Each user is logged and updated one at a time in the current transaction.
	 */
	public void inactivateUsersWithNoRecentLoginActivity() throws SQLException
	{
		String methodName = "inactivateUsersWithNoRecentLoginActivity";
		LOG.logFinerEntering("inactivateUsersWithNoRecentLoginActivity" );
		
		//-------------------------------------------
		//  Get User Inactivity Days security setting.
		//-------------------------------------------
		Integer inactivationDays = FlexSettingsProviderFactory.getInstance().getUserInactivationDays();
		
		if (inactivationDays == null)
		{
			LOG.logInfo( methodName, "Skipping inactivation of users with no recent login activity. User Inactivation Days security setting is not defined." );
		}
		else
		{
			LOG.logInfo( methodName, "Inactivating users with no login activity in the last {0} days.", new Object[]{inactivationDays} );
			
			FlexDBQueryCriteria crit = FlxUserDBRow.getTableDef().createQueryCriteria();
			Timestamp lastLoginCutoff = new Timestamp(System.currentTimeMillis() - Duration.ofDays( inactivationDays ).toMillis());
			// The two groups are ORed: (last login before cutoff AND active) OR (last login blank
			// AND active AND created before cutoff). A new account that has not logged in yet
			// therefore gets the full period counted from its creation.
			crit.andStartParentheses();
				crit.andBefore(FlxUserDBRow.LASTLOGINON_INDEX, lastLoginCutoff);
				crit.andEqual(FlxUserDBRow.ISACTIVE_INDEX, "Y");
			crit.endParentheses();
			crit.orStartParentheses();
				crit.orIsBlank(FlxUserDBRow.LASTLOGINON_INDEX);
				crit.andEqual(FlxUserDBRow.ISACTIVE_INDEX, "Y");
				crit.andBefore(FlxUserDBRow.CREATEDON_INDEX, lastLoginCutoff);
			crit.endParentheses();
			
			List<FlxUserDBRow> usersToInactivate = FlxUserDBRow.getTableDef().selectAll(getTransaction(), crit);
			
			for (FlxUserDBRow user : usersToInactivate)
			{
				LOG.logInfo(methodName, "Inactivating user account {0} ({1} {2}) - Last login {3}", new Object[]{user.getUserName(), user.getFirstName(), user.getLastName(), user.getLastLoginOn()} );
				
				user.setIsActive("N");
				
				user.update(getTransaction());
			}
		}
		
		LOG.logFinerExiting("inactivateUsersWithNoRecentLoginActivity" );
	}

	/**
	 * Appends the default group ids to the object's group list, skipping ids already present, so a
	 * default the caller already chose is not added twice. Example: caller groups [3] and defaults
	 * [3, 8] give [3, 8]. Entries without a group id are kept but take no part in the duplicate
	 * check. Returns early, leaving the list untouched, when no defaults resolve.
	 */
	private void addDefaultGroupsForAllApplications(FlxUserDataObject pPojo) throws SQLException
	{
		String methodName = "addDefaultGroupsForAllApplications";
		List<Long> defaultGroupIds = this.resolveDefaultGroupIdsForAllApplications();
		if (FlexCommonUtils.isEmpty(defaultGroupIds))
		{
			return;
		}

		LOG.logInfo(methodName, "Adding default roles {0} for new user", new Object[] { defaultGroupIds });

		List<FlxUserGroupDataObject> groups = new ArrayList<>();
		if (FlexCommonUtils.isNotEmpty(pPojo.getUserGroups()))
		{
			groups.addAll(pPojo.getUserGroups());
		}

		Set<Long> assignedGroupIds = new HashSet<>();
		for (FlxUserGroupDataObject userGroup : groups)
		{
			if (userGroup.getGroupId() != null)
			{
				assignedGroupIds.add(userGroup.getGroupId());
			}
		}

		for (Long defaultGroupId : defaultGroupIds)
		{
			// Set.add returns false for an id already seen, so the id is skipped.
			if (assignedGroupIds.add(defaultGroupId))
			{
				FlxUserGroupDataObject defaultGroupObj = new FlxUserGroupDataObject();
				defaultGroupObj.setGroupId(defaultGroupId);
				groups.add(defaultGroupObj);
			}
		}

		pPojo.setUserGroups(groups);
	}

	/**
	 * Reads the new-user role settings, turns each key into an application owner and each value
	 * into a group name, and looks up the active group with that name for that owner. A row is
	 * skipped when its key is unknown, its value gives no name, or no active group matches. The
	 * LinkedHashSet keeps first-seen order and drops a group named by more than one setting.
	 */
	private List<Long> resolveDefaultGroupIdsForAllApplications() throws SQLException
	{
		Set<Long> defaultGroupIds = new LinkedHashSet<>();

		NewUserDefaultGroupsQuery query = new NewUserDefaultGroupsQuery();
		List<NewUserDefaultGroupsQueryResultRow> rows = query.selectAll(getTransaction(), -1);
		if (FlexCommonUtils.isNotEmpty(rows))
		{
			for (NewUserDefaultGroupsQueryResultRow row : rows)
			{
				String groupName = this.parseNewUserDefaultGroupName(row.getPropertyValue());
				String applicationOwner = this.applicationOwnerForNewUserRoleKey(row.getPropertyKey());
				if (FlexCommonUtils.isEmpty(groupName) || FlexCommonUtils.isEmpty(applicationOwner))
				{
					continue;
				}

				Long groupId = this.getActiveGroupIdByNameForAnyApplicationOwner(groupName, applicationOwner);
				if (groupId != null)
				{
					defaultGroupIds.add(groupId);
				}
			}
		}

		return new ArrayList<>(defaultGroupIds);
	}

	/**
	 * Returns the part after the first colon, or the whole value when there is no colon. Examples:
	 * "APP:Readers" gives "Readers", "A:B:C" gives "B:C", "APP:" gives null, and "Readers" gives
	 * "Readers". Empty input and the literal NOT_FOUND give null.
	 */
	private String parseNewUserDefaultGroupName(String settingValue)
	{
		if (FlexCommonUtils.isEmpty(settingValue) || "NOT_FOUND".equals(settingValue))
		{
			return null;
		}

		int colonIndex = settingValue.indexOf(':');
		if (colonIndex >= 0)
		{
			String groupName = settingValue.substring(colonIndex + 1);
			return FlexCommonUtils.isEmpty(groupName) ? null : groupName;
		}

		return settingValue;
	}

	/**
	 * Maps the two recognised setting keys to the matching ApplicationOwnerEnum name. Any other
	 * key returns null, and the caller skips that row.
	 */
	private String applicationOwnerForNewUserRoleKey(String propertyKey)
	{
		if ("FD_NEW_USER_ROLE".equals(propertyKey))
		{
			return ApplicationOwnerEnum.FD.name();
		}
		if ("CSS_NEW_USER_ROLE".equals(propertyKey))
		{
			return ApplicationOwnerEnum.CSS.name();
		}

		return null;
	}

	/**
	 * Requires the group name, the application owner and the active flag 'Y' to match together.
	 * Returns the first matching group's id, or null when none matches.
	 */
	private Long getActiveGroupIdByNameForAnyApplicationOwner(String pGroupName, String pApplicationOwner) throws SQLException
	{
		FlexDBQueryCriteria criteria = FlxGroupDBRow.getTableDef().createQueryCriteria();
		criteria.andEqual(FlxGroupDBRow.GROUPNAME_INDEX, pGroupName);
		criteria.andEqual(FlxGroupDBRow.APPLICATIONOWNER_INDEX, pApplicationOwner);
		criteria.andEqual(FlxGroupDBRow.ISACTIVE_INDEX, "Y");

		FlxGroupDBRow groupRow = FlxGroupDBRow.getTableDef().selectFirst(getTransaction(), criteria);
		return groupRow == null ? null : groupRow.getGroupId();
	}
}
