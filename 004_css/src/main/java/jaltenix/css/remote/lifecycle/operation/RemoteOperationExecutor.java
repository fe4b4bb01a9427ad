/*
 * Runs a list of operation strings remotely and returns a RemoteExecutionResult, or throws
 * FlexCheckedException.
 */
package jaltenix.css.remote.lifecycle.operation;

import jaltenix.css.remote.RemoteExecutionResult;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.util.List;

public interface RemoteOperationExecutor
{
   RemoteExecutionResult executeOperation( List<String> pExecutionOperation )
      throws FlexCheckedException;
}
