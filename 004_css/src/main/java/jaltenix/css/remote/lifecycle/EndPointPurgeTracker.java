/*
 * Records, for each endpoint id, the time when its next purge is due, and shares these records
 * through one process-wide singleton.
 */
package jaltenix.css.remote.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class EndPointPurgeTracker
{
    private static final EndPointPurgeTracker sSingleton = new EndPointPurgeTracker();
    private static final int PURGE_EXECUTION_INTERVAL_MILLIS = 1000*60*60;  // every hour
    private final Map< Long, Long > mEndPointPurgeTime = new HashMap<>();
    
    private EndPointPurgeTracker() {}
    
    public static EndPointPurgeTracker singleton()
    {
	return sSingleton;
    }
    
    /**
     * The first call for an id returns true and sets a deadline one hour ahead, so a call at time
     * T stores T+3600000. Later calls return false until the clock passes that deadline.
     */
    public synchronized boolean isPurgeTime( Long pEndPointId )
    {
	long current = System.currentTimeMillis();
	Long time = mEndPointPurgeTime.get( pEndPointId );
	long purgeTime = (time != null) ? time : -1L;
	if ( current > purgeTime )
	{
	    purgeTime = current + PURGE_EXECUTION_INTERVAL_MILLIS;
	    mEndPointPurgeTime.put( pEndPointId, purgeTime );
	    return true;
	}
	return false;
    }
}
