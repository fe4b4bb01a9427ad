package jaltenix.core.dataaccess.pojo;

import java.io.Serializable;

/**
 * Base of the data objects that the APIs and graphs exchange.
 */
public class FlexDataObject implements Serializable
{
    private static final long serialVersionUID = 1L;
}
