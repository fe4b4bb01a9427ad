/*
 * Switches one EBS user's session profile options to the values playback needs, then puts them
 * back afterwards. applyProfiles reads three sets of rows over SQL: the user-level values for
 * mEbsUserId, the site-level values, and the option ids for every setting.
 * PlaybackUserSessionProfileEvaluator turns them into a change list. Each change then runs through
 * a save or delete stored procedure and is recorded in mAppliedChanges. restoreProfiles walks that
 * record, resets or removes each user-level value and drops the entry. The record is the only
 * state shared by the two calls, so restore does nothing unless apply has succeeded for at least
 * one change.
 */
package jaltenix.css.oracle.ebs.migration.impl.playback.profile;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.oracle.ebs.environment.OracleApiSessionContext;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.environment.ProcedureParameterValue;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public final class PlaybackUserSessionProfileManager
{
	private static final FlexLogger LOG = FlexLogger.getLogger(PlaybackUserSessionProfileManager.class.getName());
	/**
	 * Level ids used as the fpov.level_id filter in fetchProfileValues. USER_LEVEL_ID is also sent
	 * as X_LEVEL_ID when a user-level row is deleted.
	 */
	private static final long USER_LEVEL_ID = 10004L;
	private static final String PROFILE_SAVE_PROCEDURE = "APPS.CSSHT_FND_PROFILE_API.fnd_profile_save";
	private static final String PROFILE_DELETE_PROCEDURE = "APPS.CSSHT_FND_MIGRATION_API.fnd_profile_option_value_del";
	public static final long SITE_LEVEL_ID = 10001L;
	
	private final OracleEBSEnvironment mEnvironment;
	private final long mEbsUserId;
	private final String mPlanLanguage;
	private final OracleApiSessionContext mSessionContext;
	private final Map<String, String> mReplacementTokens;
	/**
	 * Changes in the order they were applied, filled by applyChanges and drained by
	 * restoreChanges. An entry is added only after its procedure call returns.
	 */
	private final List<PlaybackUserSessionProfileChange> mAppliedChanges = new ArrayList<>();
	
	/**
	 * Stores the references as given without checks. mSessionContext and mReplacementTokens are
	 * handed to every stored procedure call.
	 */
	public PlaybackUserSessionProfileManager(final OracleEBSEnvironment pEnvironment, final long pEbsUserId, final String pPlanLanguage, final OracleApiSessionContext pSessionContext, final Map<String, String> pReplacementTokens)
	{
		mEnvironment = pEnvironment;
		mEbsUserId = pEbsUserId;
		mPlanLanguage = pPlanLanguage;
		mSessionContext = pSessionContext;
		mReplacementTokens = pReplacementTokens;
	}
	
	public void applyProfiles()
	{
		final String methodName = "applyProfiles";
		LOG.logInfoEntering(methodName, mEbsUserId);
		
		List<PlaybackUserSessionProfileChange> changes;
		
		try
		{
			changes = determineRequiredChanges();
		}
		catch (EnvironmentConnectionException | EnvironmentFetchingException e)
		{
			// No profile has been changed yet when a fetch fails, so there is nothing to restore.
			throw new RuntimeException("Failed to determine playback user session profile changes", e);
		}
		
		// Clearing drops records from an earlier apply that was never restored, so restoreProfiles
		// only undoes the latest apply.
		mAppliedChanges.clear();
		applyChanges(changes);
		LOG.logInfoExiting(methodName);
	}
	
	public void restoreProfiles()
	{
		final String methodName = "restoreProfiles";
		LOG.logInfoEntering(methodName, mEbsUserId);
		
		// True when apply was never called, changed nothing, or restore already ran to the end.
		if (mAppliedChanges.isEmpty())
		{
			LOG.logInfoExiting(methodName);
			return;
		}
		
		restoreChanges();
		LOG.logInfoExiting(methodName);
	}
	
	/**
	 * The user query is filtered to mEbsUserId. The site query passes null, so it adds no
	 * level_value condition. The evaluator also receives the plan language and the environment's
	 * app URL and username.
	 */
	private List<PlaybackUserSessionProfileChange> determineRequiredChanges() throws EnvironmentFetchingException, EnvironmentConnectionException
	{
		final Map<String, PlaybackUserSessionProfileValue> userProfiles = fetchProfileValues(PlaybackUserSessionProfileSetting.getUserLevelQueryProfileNames(), USER_LEVEL_ID, mEbsUserId);
		final Map<String, PlaybackUserSessionProfileValue> siteProfiles = fetchProfileValues(PlaybackUserSessionProfileSetting.getSiteLevelQueryProfileNames(), SITE_LEVEL_ID, null);
		final Map<String, PlaybackUserSessionProfileValue> profileMetadata = fetchProfileMetadata();
		
		return PlaybackUserSessionProfileEvaluator.evaluateRequiredChanges(userProfiles, siteProfiles, profileMetadata, mPlanLanguage, mEnvironment.getAppUrl(), mEnvironment.getAppUsername());
	}
	
	private Map<String, PlaybackUserSessionProfileValue> fetchProfileMetadata() throws EnvironmentFetchingException, EnvironmentConnectionException
	{
		// Builds the IN list from every enum constant's profile name. Each name is single-quoted
		// with inner quotes doubled, so ICX_LANGUAGE becomes 'ICX_LANGUAGE' and the names are
		// joined as 'A','B'.
		final String profileNameList = Arrays.stream(PlaybackUserSessionProfileSetting.values())
				.map(PlaybackUserSessionProfileSetting::getProfileName)
				.map(name -> "'" + name.replace("'", "''") + "'")
				.collect(Collectors.joining(","));
		
		final String sql = """
			SELECT fpo.profile_option_name
			,      fpo.profile_option_id
			,      fpo.application_id
			FROM   fnd_profile_options fpo
			WHERE  fpo.profile_option_name IN (%s)
			""".formatted(profileNameList);
		
		// Metadata rows carry a null value. Only the option id and application id are taken, and
		// later they are needed for deletes.
		return toProfileMap(mEnvironment.fetchDataForSql(sql, row -> new PlaybackUserSessionProfileValue(
				Objects.toString(row.get("PROFILE_OPTION_NAME"), null),
				null,
				CoreUtils.toLong(row.get("PROFILE_OPTION_ID")),
				CoreUtils.toLong(row.get("APPLICATION_ID")))));
	}
	
	/**
	 * Joins option values to their options for the given names and level. The list is quoted the
	 * same way as in fetchProfileMetadata, and pLevelId is formatted as a plain number with %d.
	 */
	private Map<String, PlaybackUserSessionProfileValue> fetchProfileValues(final List<String> pProfileNames, final long pLevelId, final Long pLevelValue) throws EnvironmentFetchingException, EnvironmentConnectionException
	{
		final String profileNameList = pProfileNames.stream()
				.map(name -> "'" + name.replace("'", "''") + "'")
				.collect(Collectors.joining(","));
		
		String sql = """
			SELECT fpo.profile_option_name
			,      fpov.profile_option_value
			,      fpo.profile_option_id
			,      fpo.application_id
			FROM   fnd_profile_option_values fpov
			,      fnd_profile_options fpo
			WHERE  fpo.profile_option_name IN (%s)
			AND    fpov.profile_option_id = fpo.profile_option_id
			AND    fpov.level_id = %d
			""".formatted(profileNameList, pLevelId);
		
		// A non-null level value narrows the rows to one user. It is appended as a number literal,
		// for example " AND fpov.level_value = 1234".
		if (pLevelValue != null)
		{
			sql += " AND fpov.level_value = " + pLevelValue;
		}
		
		return toProfileMap(mEnvironment.fetchDataForSql(sql, row -> new PlaybackUserSessionProfileValue(
				Objects.toString(row.get("PROFILE_OPTION_NAME"), null),
				Objects.toString(row.get("PROFILE_OPTION_VALUE"), null),
				CoreUtils.toLong(row.get("PROFILE_OPTION_ID")),
				CoreUtils.toLong(row.get("APPLICATION_ID")))));
	}
	
	/**
	 * Keys the rows by profile name in row order. A null or empty list gives an empty map. If a
	 * name repeats, the later row replaces the earlier value, but the key keeps its first
	 * position.
	 */
	private Map<String, PlaybackUserSessionProfileValue> toProfileMap(final List<PlaybackUserSessionProfileValue> pProfiles)
	{
		final Map<String, PlaybackUserSessionProfileValue> profileMap = new LinkedHashMap<>();
		
		if (FlexCommonUtils.isNotEmpty(pProfiles))
		{
			for (final PlaybackUserSessionProfileValue profile : pProfiles)
			{
				profileMap.put(profile.profileName(), profile);
			}
		}
		
		return profileMap;
	}
	
	private void applyChanges(final List<PlaybackUserSessionProfileChange> pChanges)
	{
		// A DELETE change removes the user-level row. Every other action saves migrationValue at
		// user level.
		for (final PlaybackUserSessionProfileChange change : pChanges)
		{
			if (change.migrationAction() == PlaybackUserSessionProfileChange.PlaybackUserSessionProfileChangeAction.DELETE)
			{
				deleteProfileValue(change);
			}
			else
			{
				saveProfileValue(change.requirement().getProfileName(), change.migrationValue());
			}
			
			// Recording happens after the call. If a procedure throws partway through, the changes
			// already made stay in mAppliedChanges so restoreProfiles can still undo them.
			logAppliedChange(change);
			mAppliedChanges.add(change);
		}
	}
	
	private void restoreChanges()
	{
		// Goes through the changes in the order they were applied. Each entry is removed only
		// after its procedure succeeds, so a failure leaves that change and the rest in place for
		// a later restore.
		final ListIterator<PlaybackUserSessionProfileChange> iterator = mAppliedChanges.listIterator();
		
		while (iterator.hasNext())
		{
			final PlaybackUserSessionProfileChange change = iterator.next();
			
			// A change with an original user-level value gets that value saved back. Otherwise the
			// user-level row the apply may have created is deleted.
			if (change.hadUserLevelValue())
			{
				saveProfileValue(change.requirement().getProfileName(), change.originalUserLevelValue());
			}
			else
			{
				deleteProfileValue(change);
			}
			
			logRestoredChange(change);
			iterator.remove();
		}
	}
	
	/**
	 * Always writes at USER level for mEbsUserId. Every argument, including the user id, is passed
	 * as a VARCHAR2 IN parameter.
	 */
	private void saveProfileValue(final String pProfileName, final String pProfileValue)
	{
		final Map<String, ProcedureParameterValue> parameters = new LinkedHashMap<>();
		parameters.put("p_name", new ProcedureParameterValue(pProfileName, "VARCHAR2", "IN", null));
		parameters.put("p_value", new ProcedureParameterValue(pProfileValue, "VARCHAR2", "IN", null));
		parameters.put("p_level_name", new ProcedureParameterValue("USER", "VARCHAR2", "IN", null));
		parameters.put("p_level_value", new ProcedureParameterValue(Long.toString(mEbsUserId), "VARCHAR2", "IN", null));
		
		executeProcedure(PROFILE_SAVE_PROCEDURE, parameters);
	}
	
	/**
	 * Deletes the user-level row for this user, identified by the application and option ids
	 * carried on the change. Ids are sent as decimal strings typed NUMBER, and the two trailing
	 * level parameters are sent as null.
	 */
	private void deleteProfileValue(final PlaybackUserSessionProfileChange pChange)
	{
		final Map<String, ProcedureParameterValue> parameters = new LinkedHashMap<>();
		parameters.put("X_APPLICATION_ID", new ProcedureParameterValue(Long.toString(pChange.applicationId()), "NUMBER", "IN", null));
		parameters.put("X_PROFILE_OPTION_ID", new ProcedureParameterValue(Long.toString(pChange.profileOptionId()), "NUMBER", "IN", null));
		parameters.put("X_LEVEL_ID", new ProcedureParameterValue(Long.toString(USER_LEVEL_ID), "NUMBER", "IN", null));
		parameters.put("X_LEVEL_VALUE", new ProcedureParameterValue(Long.toString(mEbsUserId), "NUMBER", "IN", null));
		parameters.put("X_LEVEL_VALUE_APPLICATION_ID", new ProcedureParameterValue(null, "NUMBER", "IN", null));
		parameters.put("X_LEVEL_VALUE2", new ProcedureParameterValue(null, "NUMBER", "IN", null));
		
		executeProcedure(PROFILE_DELETE_PROCEDURE, parameters);
	}
	
	/**
	 * Turns the environment's checked exceptions into RuntimeException, so a failed save or delete
	 * stops applyChanges or restoreChanges at that change.
	 */
	private void executeProcedure(final String pProcedureName, final Map<String, ProcedureParameterValue> pParameters)
	{
		try
		{
			mEnvironment.executeCallableStatement(pProcedureName, pParameters, mSessionContext, mReplacementTokens);
		}
		catch (EnvironmentConnectionException | EnvironmentFetchingException e)
		{
			throw new RuntimeException("Failed to execute playback profile procedure " + pProcedureName, e);
		}
	}
	
	private void logAppliedChange(final PlaybackUserSessionProfileChange pChange)
	{
		final String methodName = "logAppliedChange";
		final String profileName = pChange.requirement().getProfileName();
		
		if (pChange.migrationAction() == PlaybackUserSessionProfileChange.PlaybackUserSessionProfileChangeAction.DELETE)
		{
			// For a DELETE, the value logged as removed is the original user-level one.
			LOG.logInfo(methodName, "Applied profile {0}: removed user-level value {1}", profileName, pChange.originalUserLevelValue());
		}
		else
		{
			LOG.logInfo(methodName, "Applied profile {0}: set value {1}", profileName, pChange.migrationValue());
		}
	}
	
	private void logRestoredChange(final PlaybackUserSessionProfileChange pChange)
	{
		final String methodName = "logRestoredChange";
		final String profileName = pChange.requirement().getProfileName();
		
		if (pChange.hadUserLevelValue())
		{
			LOG.logInfo(methodName, "Restored profile {0}: set value back to {1}", profileName, pChange.originalUserLevelValue());
		}
		else
		{
			// With no original value, the override that was removed is the migration value.
			LOG.logInfo(methodName, "Restored profile {0}: removed user-level override {1}", profileName, pChange.migrationValue());
		}
	}
}
