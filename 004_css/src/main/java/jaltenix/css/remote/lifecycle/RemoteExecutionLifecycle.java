/*
 * Fixes the order of a remote run and leaves each step to subclasses. Initialize and cleanup run
 * once per endpoint, and then deliverInputs, executeCommands, retrieveOutputs and disconnect run.
 * The set of initialized endpoint ids is static, so every lifecycle instance in the JVM shares it,
 * and code that uses it synchronizes on it.
 */
package jaltenix.css.remote.lifecycle;

import jaltenix.css.remote.RemoteExecutionPlan;
import jaltenix.css.remote.RemoteExecutionResult;
import jaltenix.css.remote.endpoint.EndPoint;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class RemoteExecutionLifecycle
{
    /** logger setup */
    private static final String CLZ_NAM = RemoteExecutionLifecycle.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger( CLZ_NAM );
    
    private static final Set< Long > INITIALIZED = new HashSet<>();
    
    private final RemoteExecutionPlan mPlan;
    
    public RemoteExecutionLifecycle(RemoteExecutionPlan pPlan)
    {
	mPlan = pPlan;
    }

    public RemoteExecutionPlan getPlan()
    {
	return mPlan;
    }

    public RemoteExecutionResult executeLifecycle(List< String > pCommands) throws FlexCheckedException
    {
	String methodName = "executeLifecycle";
	LOG.logFinestEntering( methodName );
	
	EndPoint endPoint = getPlan().getEndpoint();
	
	RemoteExecutionResult result = null;
	boolean operationInitiated = false;
	try
	{
	    // Holding the lock stops two runs from initializing the same endpoint at once. If
	    // initialize throws, the id is not added, so the next run tries again.
	    synchronized ( INITIALIZED )
	    {
		if ( !INITIALIZED.contains( endPoint.getEndPointId() ) )
		{
		    initialize();
		    cleanup();
		    INITIALIZED.add( endPoint.getEndPointId() );
		}
	    }
	    deliverInputs();
	    // Set only once inputs are delivered, so outputs are fetched even when executeCommands
	    // throws, but not when delivery failed.
	    operationInitiated = true;
	    result = executeCommands( pCommands );
	}
	finally
	{
	    try
	    {
		if ( operationInitiated )
		{
		    // An exception thrown here replaces any that executeCommands already threw.
		    retrieveOutputs();
		}
	    }
	    finally
	    {
		try
		{
		    // Runs in every case; an IOException from disconnect is only logged, so it never hides
		    // the run's result or exception.
		    disconnect();
		}
		catch ( IOException e )
		{
		    LOG.logSevere( methodName, "Failure to disconnect from endpoint: " + endPoint.getName(), e );
		}
	    }
	}
	LOG.logFinestExiting( methodName, result );
	return result;
    }
    
    protected abstract void initialize() throws FlexCheckedException;
    
    protected abstract void deliverInputs() throws FlexCheckedException;
    
    protected abstract RemoteExecutionResult executeCommands( List< String > pCommands ) throws FlexCheckedException;
    
    protected abstract void retrieveOutputs() throws FlexCheckedException;
    
    public abstract void disconnect() throws IOException;
    
    public abstract void testConnection() throws FlexCheckedException;
    
    protected abstract void purgeEndPoint() throws FlexCheckedException;
    
    protected void cleanup() throws FlexCheckedException
    {
	String methodName = "cleanup";
	LOG.logFinestEntering( methodName );
	try
	{
	    // Purge errors are logged at finest level and dropped, so they never fail the one-time
	    // initialization.
	    purgeEndPoint();
	}
	catch ( Exception e )
	{
	    LOG.logFinest( methodName, e, "Ignore purgeEndpoint error ", new Object[0] );
	}
	LOG.logFinestExiting( methodName );
    }
}
