/*
 * Works out the application short name for a descriptive flexfield from the DFF settings attached
 * to a module step's field SQL. A resolver is built around one top-level step, and resolve() tries
 * two lookups in turn. First it finds the field named by the action's CSS field code and reads
 * that field's "application" parameter. If that yields nothing, it searches the step tree
 * depth-first for a field whose "flexfield" parameter equals the given name. The static helpers
 * walk steps, sub-steps, field SQL groups and DFF parameter lists, skipping null entries at each
 * level.
 */
package jaltenix.css.oracle.ebs.migration.impl.api.dff;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.pojo.ApplicationSpecificConfig;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.CSSCodeValue;
import jaltenix.css.core.metadata.pojo.FieldSql;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;

public class EbsDffApplicationResolver {

    private static final String DFF_APPLICATION_SPECIFIC_TYPE = "DFF";
    private static final String DFF_APPLICATION_PARAM = "application";
    private static final String DFF_FLEXFIELD_PARAM = "flexfield";

    private final TopLevelBaseModuleStep mBaseTopLevelStep;

    public EbsDffApplicationResolver(TopLevelBaseModuleStep pBaseTopLevelStep) {
        mBaseTopLevelStep = pBaseTopLevelStep;
    }

    /**
     * Throws rather than returning null when neither lookup gives a non-empty name, so callers
     * always get a usable value or an exception naming the flexfield, module and step. The
     * CSS-field lookup wins whenever it yields a non-empty application, even if another field also
     * names the same flexfield.
     */
    public String resolve(ActionDetail pActionDetail, String pFlexfieldName) {
        if (mBaseTopLevelStep == null) {
            throw new RuntimeException(
                    String.format("BaseModuleStep is required to resolve application short name for DFF [%s]",
                            pFlexfieldName));
        }

        if ((pActionDetail != null) && FlexCommonUtils.isNotEmpty(pActionDetail.getCssField())) {
            ModuleStepField fieldByCss = findFieldByCode(mBaseTopLevelStep, pActionDetail.getCssField());
            String application = extractDffApplicationParameter(fieldByCss);
            if (FlexCommonUtils.isNotEmpty(application)) {
                return application;
            }
        }

        String applicationByFlexfield = findDffApplicationByFlexfieldName(mBaseTopLevelStep, pFlexfieldName);
        if (FlexCommonUtils.isNotEmpty(applicationByFlexfield)) {
            return applicationByFlexfield;
        }

        throw new RuntimeException(
                String.format(
                        "Unable to resolve application short name from BaseModuleStep DFF parameters for flexfield [%s] (module [%s], step [%s])",
                        pFlexfieldName, mBaseTopLevelStep.getBaseModuleCode(), mBaseTopLevelStep.getCode()));
    }

    /**
     * Checks the step's own field map first and only then recurses into sub-steps in list order,
     * so the shallowest match wins and the first sub-step holding the code beats later ones.
     * Returns null for a null step, an empty code or no match.
     */
    static ModuleStepField findFieldByCode(BaseModuleStep pStep, String pFieldCode) {
        if ((pStep == null) || FlexCommonUtils.isEmpty(pFieldCode)) {
            return null;
        }

        ModuleStepField field = pStep.getFieldMap().get(pFieldCode);
        if (field != null) {
            return field;
        }

        if (pStep.getSubSteps() != null) {
            for (SubBaseModuleStep subStep : pStep.getSubSteps()) {
                ModuleStepField nested = findFieldByCode(subStep, pFieldCode);
                if (nested != null) {
                    return nested;
                }
            }
        }

        return null;
    }

    /**
     * At each level the step's own fields are scanned before its sub-steps. The first field whose
     * DFF config names the flexfield settles the result for that level, even when it has no
     * application parameter; in that case null is returned and sub-steps of that step are not
     * searched. A null or empty result from a sub-step lets the search move on to the next
     * sub-step.
     */
    static String findDffApplicationByFlexfieldName(BaseModuleStep pStep, String pFlexfieldName) {
        if ((pStep == null) || FlexCommonUtils.isEmpty(pFlexfieldName)) {
            return null;
        }

        if (pStep.getFields() != null) {
            for (ModuleStepField field : pStep.getFields()) {
                if (fieldMatchesFlexfieldName(field, pFlexfieldName)) {
                    return extractDffApplicationParameter(field);
                }
            }
        }

        if (pStep.getSubSteps() != null) {
            for (SubBaseModuleStep subStep : pStep.getSubSteps()) {
                String nested = findDffApplicationByFlexfieldName(subStep, pFlexfieldName);
                if (FlexCommonUtils.isNotEmpty(nested)) {
                    return nested;
                }
            }
        }

        return null;
    }

    /**
     * Matching is an exact, case-sensitive comparison against the string form of a "flexfield"
     * parameter, and only in configs whose type is exactly "DFF". A field with a "flexfield"
     * parameter of, say, "PER_ADDRESSES" matches only that same spelling.
     */
    static boolean fieldMatchesFlexfieldName(ModuleStepField pField, String pFlexfieldName) {
        if ((pField == null) || (pField.getFieldSqls() == null)) {
            return false;
        }

        for (List<FieldSql> sqlGroup : pField.getFieldSqls()) {
            if (sqlGroup == null) {
                continue;
            }

            for (FieldSql fieldSql : sqlGroup) {
                ApplicationSpecificConfig config = fieldSql.getApplicationSpecific();
                if ((config == null) || !DFF_APPLICATION_SPECIFIC_TYPE.equals(config.getType())
                        || (config.getParameters() == null)) {
                    continue;
                }

                for (CSSCodeValue parameter : config.getParameters()) {
                    if (DFF_FLEXFIELD_PARAM.equals(parameter.getCode())
                            && pFlexfieldName.equals(valueAsString(parameter.getValue()))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the value of the first "application" parameter found across all DFF configs of the
     * field, in group then list order. It may return null if that parameter's value is null, even
     * when a later config holds a value.
     */
    static String extractDffApplicationParameter(ModuleStepField pField) {
        if ((pField == null) || (pField.getFieldSqls() == null)) {
            return null;
        }

        for (List<FieldSql> sqlGroup : pField.getFieldSqls()) {
            if (sqlGroup == null) {
                continue;
            }

            for (FieldSql fieldSql : sqlGroup) {
                ApplicationSpecificConfig config = fieldSql.getApplicationSpecific();
                if ((config == null) || !DFF_APPLICATION_SPECIFIC_TYPE.equals(config.getType())
                        || (config.getParameters() == null)) {
                    continue;
                }

                for (CSSCodeValue parameter : config.getParameters()) {
                    if (DFF_APPLICATION_PARAM.equals(parameter.getCode())) {
                        return valueAsString(parameter.getValue());
                    }
                }
            }
        }

        return null;
    }

    private static String valueAsString(Object pValue) {
        return (pValue != null) ? pValue.toString() : null;
    }
}
