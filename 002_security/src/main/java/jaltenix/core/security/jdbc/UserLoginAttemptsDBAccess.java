/*
 * Writes and reads rows of the user login attempts table inside a caller-supplied FlexTransaction,
 * which every database call here shares, including the realm lookup. recordLoginAttempt resolves
 * an optional realm name to an id, copies the data object into a new row and inserts it.
 * getLoginAttemptsByQueryAndOrderCriteria runs a filtered, sorted, paged select and maps each row
 * back to a data object.
 */
package jaltenix.core.security.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.jdbc.entities.FlxUserLoginAttemptsDBRow;
import jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserLoginAttemptsDBAccess extends FlexDBAccess
{
	private static final String CLZ_NAM = UserLoginAttemptsDBAccess.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	
	public UserLoginAttemptsDBAccess(FlexTransaction pFlexTransaction)
	{
		super(pFlexTransaction);
	}
	
	public void recordLoginAttempt(FlxUserLoginAttemptsDataObject pPojo, String pRealmName) throws SQLException
	{
		final String methodName = "recordLoginAttempt";
		LOG.logFinestEntering(methodName, pPojo, pRealmName);
		// A null or empty realm name skips the lookup and leaves whatever realm id the data object
		// already holds.
		if(FlexCommonUtils.isNotEmpty(pRealmName))
		{
			RealmsDBAccess realmsDBAccess = new RealmsDBAccess(getTransaction());
			// The id is set on the caller's object before fromDataObject copies it into the row,
			// so the resolved realm id is the one that gets inserted.
			pPojo.setRealmId(realmsDBAccess.getRealmIdFromInternalOrConfiguredName(pRealmName));
		}
		FlxUserLoginAttemptsDBRow row = FlxUserLoginAttemptsDBRow.getTableDef().createNewRow(getTransaction());
		row.fromDataObject(pPojo);
		row.insert(getTransaction());
		LOG.logFinestExiting(methodName);
	}
	
	public PaginatedResponse<FlxUserLoginAttemptsDataObject> getLoginAttemptsByQueryAndOrderCriteria(
			FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput) throws SQLException
	{
		final String methodName = "getLoginAttemptsByQueryAndOrderCriteria";
		LOG.logFinerEntering(methodName, pQueryCriteria, pOrderByCriteria, pPageInput);
		
		// run query to fetch db rows
		PaginatedResponse<FlxUserLoginAttemptsDBRow> response = FlxUserLoginAttemptsTableDef.singleton()
				.selectAll2(getTransaction(), pQueryCriteria, pOrderByCriteria, pPageInput);
		
		// convert db rows to pojo
		List<FlxUserLoginAttemptsDataObject> pojoList = new ArrayList<>();
		for(FlxUserLoginAttemptsDBRow row : response.getItems())
		{
			pojoList.add(row.toDataObject());
		}
		
		// return pagination data
		PaginatedResponse<FlxUserLoginAttemptsDataObject> rtn = new PaginatedResponse<>(response);
		rtn.setItems(pojoList);
		LOG.logFinerExiting(methodName, rtn);
		return rtn;
	}
}
