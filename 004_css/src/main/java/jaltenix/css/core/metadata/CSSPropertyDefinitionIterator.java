/*
 * Wraps a list of property definitions and applies a callback to each one in list order. Nothing
 * runs when FlexCommonUtils reports the list as empty.
 */
package jaltenix.css.core.metadata;

import jaltenix.css.core.metadata.pojo.propertydefinition.CSSPropertyDefinition;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;
import java.util.function.Function;

public class CSSPropertyDefinitionIterator {

    private final List<CSSPropertyDefinition> mProperties;

    public CSSPropertyDefinitionIterator(List<CSSPropertyDefinition> pProperties) {
        // Keeps the caller's list reference, so later changes to that list show up in onEach.
        mProperties = pProperties;
    }

    /**
     * The action must return Void, so callers return null. The result is ignored.
     */
    public void onEach(Function<? super CSSPropertyDefinition, Void> action) {
        if (FlexCommonUtils.isNotEmpty(mProperties)) {
            for (CSSPropertyDefinition property : mProperties) {
                action.apply(property);
            }
        }
    }
}
