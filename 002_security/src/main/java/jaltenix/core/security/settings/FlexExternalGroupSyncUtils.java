/*
 * Decides whether externally synced groups are still fresh, using a timeout in days read from the
 * settings provider and capped at 180. hasValidSyncedExtGroups takes the capped timeout from
 * getExternalGroupSyncTimeoutDays and passes it to isSyncWithinTimeout. getLatestCreatedOn
 * supplies the newest creation time to test.
 */
package jaltenix.core.security.settings;

import jaltenix.core.services.settings.FlexSettingsProviderFactory;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

public final class FlexExternalGroupSyncUtils {

  public static final int EXTERNAL_GROUP_SYNC_TIMEOUT_DAYS_MAX = 180;

  private FlexExternalGroupSyncUtils() {
  }

  public static boolean isExternalGroupSyncEnabled() {
    Integer externalGroupSyncTimeout = FlexSettingsProviderFactory.getInstance().getExternalGroupSyncTimeoutDays();
    // A missing, zero or negative setting means the feature is off.
    return (externalGroupSyncTimeout != null) && (externalGroupSyncTimeout > 0);
  }

  public static boolean isSyncWithinTimeout(Timestamp pLatestExtGroupCreatedOn, int pTimeoutDays) {
    if (pLatestExtGroupCreatedOn == null || pTimeoutDays <= 0) {
      return false;
    }

    // A timeout of 365 days is cut to 180, giving 15,552,000,000 ms. A timestamp in the future
    // gives a negative age and so counts as within the timeout.
    int effectiveTimeoutDays = Math.min(pTimeoutDays, EXTERNAL_GROUP_SYNC_TIMEOUT_DAYS_MAX);
    long timeoutMillis = TimeUnit.DAYS.toMillis(effectiveTimeoutDays);
    long syncAgeMillis = System.currentTimeMillis() - pLatestExtGroupCreatedOn.getTime();
    return syncAgeMillis <= timeoutMillis;
  }

  public static Timestamp getLatestCreatedOn(Iterable<Timestamp> pCreatedOnValues) {
    Timestamp latest = null;
    if (pCreatedOnValues != null) {
      for (Timestamp createdOn : pCreatedOnValues) {
        if (createdOn == null) {
          continue;
        }
        // Nulls are skipped and after is strict, so among equal timestamps the first one seen is
        // kept. An empty or null input returns null.
        if (latest == null || createdOn.after(latest)) {
          latest = createdOn;
        }
      }
    }
    return latest;
  }

  public static Integer getExternalGroupSyncTimeoutDays() {
    Integer externalGroupSyncTimeout = FlexSettingsProviderFactory.getInstance().getExternalGroupSyncTimeoutDays();
    if (externalGroupSyncTimeout == null || externalGroupSyncTimeout <= 0) {
      return null;
    }
    // A setting of 400 yields 180. A null or non-positive setting yields null, which
    // hasValidSyncedExtGroups treats as not valid.
    return Math.min(externalGroupSyncTimeout, EXTERNAL_GROUP_SYNC_TIMEOUT_DAYS_MAX);
  }

  public static boolean hasValidSyncedExtGroups(Timestamp pLatestExtGroupCreatedOn) {
    Integer timeoutDays = getExternalGroupSyncTimeoutDays();
    if (timeoutDays == null) {
      return false;
    }
    return isSyncWithinTimeout(pLatestExtGroupCreatedOn, timeoutDays);
  }
}
