package jaltenix.ff.common.core.pojos;

import java.io.Serializable;

/**
 * Base of serializable data objects.
 */
public abstract class BasePOJO implements Serializable {
    private static final long serialVersionUID = 1L;
}
