/*
 * Decides whether a property is hidden by testing its hide-when conditions against the current
 * values of other properties. isPropertyHidden looks up each condition's target in the value map,
 * builds one matcher per condition and hides the property as soon as any condition matches.
 * isMatch settles the condition type, inferring one when absent, handles the empty checks on the
 * whole value list, then tests each value against the condition values through the private
 * isMatch, with the negate flag inverting results by XOR.
 */
package jaltenix.css.core.metadata.util;

import jaltenix.css.core.metadata.pojo.CSSTargetCondition;
import jaltenix.css.report.process.input.enums.CSSConditionType;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class CSSTargetConditionMatcher {

  private static final String CLZ_NAM = CSSTargetConditionMatcher.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  /**
   * Condition and raw target value are fixed at construction; a null condition is allowed and
   * makes isMatch return false.
   */
  private final CSSTargetCondition mCondition;
  private final String mTargetValue;

  public CSSTargetConditionMatcher(CSSTargetCondition pCondition, String pTargetValue) {
    mCondition = pCondition;
    mTargetValue = pTargetValue;
  }

  public static boolean isPropertyHidden(List<CSSTargetCondition> pHideWhen,
      Map<String, String> pCurrentPropertyValues, String pPropertyCode) {

    if (FlexCommonUtils.isEmpty(pHideWhen)) {
      return false;
    }

    for (CSSTargetCondition condition : pHideWhen) {
      if (condition == null || FlexCommonUtils.isEmpty(condition.getTarget())) {
        // No target attribute, so, we can't verify when to hide/show this property => default is SHOW
        LOG.logWarning("isPropertyHidden",
            "HideWhen condition for property {0} is missing the required target attribute.",
            new Object[] { pPropertyCode });
        continue;
      }
      // The value map must not be null here; a target with no entry passes null to the matcher.
      String targetValue = pCurrentPropertyValues.get(condition.getTarget());
      // Conditions are ORed: the first match hides the property and later conditions are not
      // evaluated.
      if (new CSSTargetConditionMatcher(condition, targetValue).isMatch()) {
        return true;
      }
    }
    return false;
  }

  public boolean isMatch() {
    if (mCondition == null || FlexCommonUtils.isEmpty(mCondition.getTarget())) {
      // No target attribute, so, we can't verify when to hide/show this property => default is SHOW
      return false;
    }
    CSSConditionType type = mCondition.getType();
    if (type == null) {
      // Inference logs a warning on every evaluation of a typeless condition, since the inferred
      // type is not stored back on the condition.
      type = inferConditionType(mCondition);
    }
    List<String> targetValues = FlexCommonUtils.toList(mTargetValue);
    if (type == CSSConditionType.Empty) {
      return FlexCommonUtils.isEmpty(targetValues) ^ mCondition.isNegate();
    }
    if (type == CSSConditionType.IsNotEmpty) {
      return FlexCommonUtils.isNotEmpty(targetValues) ^ mCondition.isNegate();
    }
    // With no target value, a non-negated condition never hides the property and a negated one
    // always hides it.
    if (FlexCommonUtils.isEmpty(targetValues)) {
      // If no target value, then check that the condition is negatable
      return mCondition.isNegate();
    }
    // Any single matching target value is enough; for target values a and b under Equals with
    // condition values [b], the second value matches and the result is true.
    for (String value : targetValues) {
      if (isMatch(value, type)) {
        return true;
      }
    }
    return false;
  }

  /**
   * When there is a value present, it means that the condition is equals
   * 
   * @param pCondition
   * @return CSSConditionType
   */
  private CSSConditionType inferConditionType(CSSTargetCondition pCondition) {
    if (FlexCommonUtils.isNotEmpty(pCondition.getValues())) {
      LOG.logWarning("inferConditionType",
          "HideWhen condition for target {0} is missing the required type attribute. Defaulting to {1}.",
          new Object[] { pCondition.getTarget(), CSSConditionType.Equals });
      return CSSConditionType.Equals;
    } else {
      LOG.logWarning("inferConditionType",
          "HideWhen condition for target {0} is missing the required type attribute. Defaulting to {1}.",
          new Object[] { pCondition.getTarget(), CSSConditionType.Empty });
      return CSSConditionType.Empty;
    }
  }

  /**
   * @param pTargetValue
   * @return true if the value matches the condition (the property is hidden)
   */
  private boolean isMatch(String pTargetValue, CSSConditionType pType) {
    // Condition values are turned into strings with nulls dropped, and every comparison below is a
    // case-sensitive string check.
    List<String> conditionValues = new ArrayList<>();
    if (mCondition.getValues() != null) {
      conditionValues = mCondition.getValues().stream()
          .filter(Objects::nonNull)
          .map(Object::toString)
          .collect(Collectors.toList());
    }
    return switch (pType) {
      case Equals -> conditionValues.contains(pTargetValue) ^ mCondition.isNegate();
      case NotEquals -> !conditionValues.contains(pTargetValue) ^ mCondition.isNegate();
      // Because ^ binds tighter than && and ||, negate flips only the stream test: with no
      // condition values, StartsWith, Includes and EndsWith yield false and their does-not forms
      // yield true, whatever negate is.
      case StartsWith -> {
        yield FlexCommonUtils.isNotEmpty(conditionValues) && conditionValues.stream().anyMatch(pTargetValue::startsWith)
            ^ mCondition.isNegate();
      }
      case DoesNotStartWith -> {
        yield FlexCommonUtils.isEmpty(conditionValues) || conditionValues.stream().noneMatch(pTargetValue::startsWith)
            ^ mCondition.isNegate();
      }
      case Includes -> {
        yield FlexCommonUtils.isNotEmpty(conditionValues) && conditionValues.stream().anyMatch(pTargetValue::contains)
            ^ mCondition.isNegate();
      }
      case DoesNotInclude -> {
        yield FlexCommonUtils.isEmpty(conditionValues) || conditionValues.stream().noneMatch(pTargetValue::contains)
            ^ mCondition.isNegate();
      }
      case EndsWith -> {
        yield FlexCommonUtils.isNotEmpty(conditionValues) && conditionValues.stream().anyMatch(pTargetValue::endsWith)
            ^ mCondition.isNegate();
      }
      case DoesNotEndWith -> {
        yield FlexCommonUtils.isEmpty(conditionValues) || conditionValues.stream().noneMatch(pTargetValue::endsWith)
            ^ mCondition.isNegate();
      }
      case Between -> isBetween(pTargetValue, conditionValues)  ^ mCondition.isNegate();
      case Empty -> FlexCommonUtils.isEmpty(pTargetValue) ^ mCondition.isNegate();

      case IsNotEmpty -> FlexCommonUtils.isNotEmpty(pTargetValue) ^ mCondition.isNegate();
    };
  }

  private boolean isBetween(String pTargetValue, List<String> pBounds) {
    if (pBounds.size() < 2 || FlexCommonUtils.isEmpty(pTargetValue)) {
      return false;
    }
    // Calculate with doubles if they are numerical strings, or else the string comparing with compareTo
    try {
      // Only the first two bounds are used; the numeric path is inclusive, so bounds 1 and 10
      // accept 10.
      double lower = Double.parseDouble(pBounds.get(0));
      double upper = Double.parseDouble(pBounds.get(1));
      double value = Double.parseDouble(pTargetValue);
      return lower <= value && value <= upper;
    } catch (NumberFormatException e) {
      // If any of the three fails to parse, comparison is lexicographic and exclusive: bounds a
      // and c reject c, and bounds 1 and x accept 5 because the non-numeric upper bound forces
      // string comparison.
      return pTargetValue.compareTo(pBounds.get(0)) > 0 && pTargetValue.compareTo(pBounds.get(1)) < 0;
    }
  }
}
