package jaltenix.css.oracle.ebs.migration.impl.api.kff;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.oracle.ebs.environment.ProcedureParameterValue;
import jaltenix.css.oracle.ebs.migration.impl.playback.kff.EbsKffPlaybackMetadataService;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Builds the parameter map for an Oracle EBS Key Flexfield (KFF) API migration action.
 * <p>
 * The structure name and segment delimiter are resolved through the
 * {@link EbsKffPlaybackMetadataService}.
 * <p>
 * The processor produces:
 * <ul>
 *   <li>The concatenated KFF string as an {@code IN} parameter named after the action's api field</li>
 *   <li>Individual {@code <prefix>SEGMENTn} {@code IN} parameters, one per delimited segment
 *       (at most {@value #MAX_KFF_SEGMENTS})</li>
 * </ul>
 * Only the {@code S} KFF behaviour is supported.
 */
public class EbsKffApiProcessor {

  private static final FlexLogger LOG = FlexLogger.getLogger(EbsKffApiProcessor.class.getName());
  /**
   * Segments past the thirtieth are dropped without error; a 32-part value yields only SEGMENT1 to
   * SEGMENT30.
   */
  private static final int MAX_KFF_SEGMENTS = 30;

  private final EbsKffPlaybackMetadataService mMetadataService;

  public EbsKffApiProcessor(EbsKffPlaybackMetadataService pMetadataService) {
    mMetadataService = pMetadataService;
  }

  /**
   * Build the parameter map for a Key Flexfield API action.
   *
   * @param pCtx             the migration step execution context
   * @param pFlexfieldName   flexfield name, used to look up the segment delimiter
   * @param pFieldValue      concatenated KFF value string (segment values joined by the delimiter)
   * @param pStructureResolver resolves the flexfield structure from the actionDetail's
   *                         {@code kffStructure} reference
   * @return ordered map of parameter name to {@link ProcedureParameterValue}
   * @throws RuntimeException if the KFF behaviour is not supported
   */
  public Map<String, ProcedureParameterValue> processKeyFlexfield(ActionDetailContext pCtx,
                                                                  String pFlexfieldName,
                                                                  String pFieldValue,
                                                                  Function<String, String> pStructureResolver) {
    String methodName = "processKeyFlexfield";
    LOG.logFinerEntering(methodName, pFlexfieldName, pFieldValue);

    ActionDetail actionDetail = pCtx.actionDetail();
    String behaviour = actionDetail.getKffBehaviour();
    // The same data type is used for the concatenated parameter and for every segment parameter.
    String parameterDataType = FlexCommonUtils.isNotEmpty(actionDetail.getApiFieldType())
                                 ? actionDetail.getApiFieldType()
                                 : "VARCHAR2";
    String parameterPrefix = actionDetail.getDffParameterPrefix();
    // With the default prefix, segment parameters are named P_SEGMENT1, P_SEGMENT2, and so on.
    if (FlexCommonUtils.isEmpty(parameterPrefix)) {
      parameterPrefix = "P_";
    }

    // Insertion order is kept, so the concatenated parameter comes first and the segments follow
    // in ascending order.
    Map<String, ProcedureParameterValue> parameters = new LinkedHashMap<>();
    // A null value is treated as empty. The concatenated parameter is then sent as null and no
    // segment parameters are added.
    String normalizedFieldValue = pFieldValue != null ? pFieldValue : "";

    // The behaviour check ignores case. A null or any other behaviour falls through to the
    // exception.
    if ("S".equalsIgnoreCase(behaviour)) {
      addConcatParameter(parameters, actionDetail, normalizedFieldValue, parameterDataType);
      addSegmentParameters(parameters, pCtx, pFlexfieldName, normalizedFieldValue,
        parameterPrefix, parameterDataType, pStructureResolver);
      LOG.logFinerExiting(methodName, parameters.size());
      return parameters;
    }

    throw new RuntimeException(String.format(
      "KFF behaviour [%s] is not supported for Oracle API migrations at sequence [%s]",
      behaviour, actionDetail.getSequenceNo()));
  }

  // ════════════════════════════════════════════════════════════════
  // PRIVATE
  // ════════════════════════════════════════════════════════════════

  /**
   * Add the concatenated KFF parameter (only when apiFieldName is set).
   */
  private void addConcatParameter(Map<String, ProcedureParameterValue> pParameters,
                                  ActionDetail pActionDetail,
                                  String pFieldValue,
                                  String pParameterDataType) {
    // Without an api field name, only the segment parameters are produced.
    if (FlexCommonUtils.isEmpty(pActionDetail.getApiFieldName())) {
      return;
    }
    // An empty value is passed as null rather than as an empty string.
    pParameters.put(pActionDetail.getApiFieldName(), new ProcedureParameterValue(
      FlexCommonUtils.isEmpty(pFieldValue) ? null : pFieldValue,
      pParameterDataType,
      "IN",
      null));
  }

  /**
   * Add individual segment parameters ({@code <prefix>SEGMENTn}) by splitting the value on the
   * structure's delimiter ({@code "."} when none is known).
   */
  private void addSegmentParameters(Map<String, ProcedureParameterValue> pParameters,
                                    ActionDetailContext pCtx,
                                    String pFlexfieldName,
                                    String pFieldValue,
                                    String pParameterPrefix,
                                    String pParameterDataType,
                                    Function<String, String> pStructureResolver) {
    // Returning here skips the structure and delimiter lookups entirely for an empty value.
    if (FlexCommonUtils.isEmpty(pFieldValue)) {
      return;
    }
    ActionDetail actionDetail = pCtx.actionDetail();
    // Resolve the structure from the actionDetail's kffStructure reference, then look up its delimiter.
    String structureName = mMetadataService.resolveStructureName(actionDetail.getKffStructure(),
                                                                  pCtx.level().getStepName(),
                                                                  pCtx.dataRecord(),
                                                                  pCtx.parentRecords(),
                                                                  pStructureResolver);
    String delimiter = mMetadataService.getDelimiter(pFlexfieldName, structureName);
    if (delimiter == null) {
      // The fallback delimiter is ".", so "01.000.7740" splits into three segments when no
      // delimiter is known.
      delimiter = ".";
    }
    List<String> segments = EbsKffPlaybackMetadataService.splitKffSegments(pFieldValue, delimiter);
    int segmentCount = Math.min(segments.size(), MAX_KFF_SEGMENTS);
    for (int segmentIndex = 0; segmentIndex < segmentCount; segmentIndex++) {
      String segmentValue = segments.get(segmentIndex);
      // Parameter numbering is 1-based: index 0 becomes P_SEGMENT1.
      String parameterName = pParameterPrefix + "SEGMENT" + (segmentIndex + 1);
      // An empty segment still gets its parameter, with a null value, so numbering stays aligned
      // with segment position.
      pParameters.put(parameterName, new ProcedureParameterValue(
        FlexCommonUtils.isEmpty(segmentValue) ? null : segmentValue,
        pParameterDataType,
        "IN",
        null));
    }
  }
}
