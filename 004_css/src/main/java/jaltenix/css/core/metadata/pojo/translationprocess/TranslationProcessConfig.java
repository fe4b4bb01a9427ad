package jaltenix.css.core.metadata.pojo.translationprocess;

import java.io.Serializable;

/**
 * Base of the configs a translation process carries; the concrete class follows the script type.
 */
public abstract class TranslationProcessConfig implements Serializable {
    private static final long serialVersionUID = -2266554001922389130L;
}
