package jaltenix.css.core.metadata.pojo.propertydefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The property definitions of one kind (for example an application's environment properties), in
 * metadata order.
 */
public class CSSPropertyDefinitionSet implements Serializable {

    private static final long serialVersionUID = 6019935207441871203L;

    private final List<CSSPropertyDefinition> mPropertyDefinitions;

    public CSSPropertyDefinitionSet(List<CSSPropertyDefinition> pPropertyDefinitions) {
        mPropertyDefinitions = pPropertyDefinitions == null ? new ArrayList<>() : pPropertyDefinitions;
    }

    /**
     * A new list of the definitions in metadata order.
     */
    public List<CSSPropertyDefinition> toPropertyDefinitionList() {
        return new ArrayList<>(mPropertyDefinitions);
    }

    /**
     * The definitions keyed by code, in metadata order.
     */
    public Map<String, CSSPropertyDefinition> getPropertyDefinitionMap() {
        final Map<String, CSSPropertyDefinition> map = new LinkedHashMap<>();
        mPropertyDefinitions.forEach(d -> map.put(d.getCode(), d));
        return map;
    }
}
