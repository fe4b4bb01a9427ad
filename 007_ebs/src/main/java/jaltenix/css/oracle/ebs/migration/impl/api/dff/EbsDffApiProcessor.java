/*
 * Turns the prompt-and-value text of a descriptive flexfield field into a map of stored-procedure
 * IN parameters: one for the context and one for each segment that has a value. Metadata from
 * EbsDffApiMetadataService decides whether a context must be found and how. Lines are split and
 * parsed by EbsFlexfieldPromptParser, with isPromptMatch as the prompt test. The resolved context
 * code chooses which segments are queried, and each display value goes through the value set
 * resolver or the date converter by its validation and format type. Map order follows insertion:
 * the context first, then segments in query order.
 */
package jaltenix.css.oracle.ebs.migration.impl.api.dff;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.oracle.ebs.environment.ProcedureParameterValue;
import jaltenix.css.oracle.ebs.migration.impl.api.flexfield.EbsFlexfieldDateConverter;
import jaltenix.css.oracle.ebs.migration.impl.api.flexfield.EbsFlexfieldPromptParser;
import jaltenix.css.oracle.ebs.migration.impl.api.flexfield.EbsFlexfieldValueSetResolver;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Reverse-engineers Oracle EBS descriptive flexfield form input into target flex API parameters.
 */
public class EbsDffApiProcessor {

  private static final FlexLogger LOG = FlexLogger.getLogger(EbsDffApiProcessor.class.getName());

  private final EbsDffApiMetadataService mMetadataService;
  private final EbsFlexfieldDateConverter mDateConverter;
  private final EbsFlexfieldValueSetResolver mValueSetResolver;

  public EbsDffApiProcessor(
      EbsDffApiMetadataService pMetadataService,
      EbsFlexfieldDateConverter pDateConverter,
      EbsFlexfieldValueSetResolver pValueSetResolver) {
    mMetadataService = pMetadataService;
    mDateConverter = pDateConverter;
    mValueSetResolver = pValueSetResolver;
  }

  /**
   * Resolves DFF context and segment parameters for an Oracle EBS descriptive flexfield API source field.
   */
  public Map<String, ProcedureParameterValue> processDescriptiveFlexfield(
      ActionDetailContext pCtx,
      String pFlexfieldName,
      String pApplicationShortName,
      String pFieldValue,
      Function<String, String> pScriptResolver)
      throws EnvironmentConnectionException, EnvironmentFetchingException {
    String methodName = "processDescriptiveFlexfield";
    LOG.logFinerEntering(methodName, new Object[]{pFlexfieldName, pApplicationShortName, pFieldValue});

    ActionDetail actionDetail = pCtx.actionDetail();
    // An empty field yields only the context parameter with a null value, or an empty map when no
    // API field name is set; no metadata or segment queries run.
    if (FlexCommonUtils.isEmpty(pFieldValue)) {
      Map<String, ProcedureParameterValue> emptyParameters = new LinkedHashMap<>();
      String parameterDataType = actionDetail.getApiFieldType();
      if (FlexCommonUtils.isEmpty(parameterDataType)) {
        parameterDataType = "VARCHAR2";
      }
      if (FlexCommonUtils.isNotEmpty(actionDetail.getApiFieldName())) {
        emptyParameters.put(actionDetail.getApiFieldName(),
            new ProcedureParameterValue(null, parameterDataType, "IN", null));
      }
      LOG.logFinerExiting(methodName, emptyParameters.size());
      return emptyParameters;
    }

    EbsDffApiMetadata metadata = mMetadataService.getMetadata(pFlexfieldName, pApplicationShortName);
    List<String> lines = EbsFlexfieldPromptParser.splitLines(pFieldValue);
    // Each line's prompt is tested with isPromptMatch, which runs a count query on every call.
    // Lines that parse to no prompt are dropped, and a repeated prompt keeps the later line's
    // value.
    Map<String, String> promptValues = buildPromptValueMap(pFlexfieldName, pApplicationShortName, lines);
    String contextName = resolveContextName(pCtx, pFlexfieldName, pApplicationShortName, metadata, lines,
        actionDetail.getKffStructure(), pScriptResolver);

    // Stays empty when the flexfield has no context segments or no context is found; getSegments
    // then returns only the global segments.
    String contextCode = "";
    if (FlexCommonUtils.isNotEmpty(contextName)) {
      contextCode = mMetadataService.getContextCode(pFlexfieldName, pApplicationShortName, contextName);
    }

    // Defaults to P_, so column ATTRIBUTE3 becomes parameter P_ATTRIBUTE3.
    String parameterPrefix = actionDetail.getDffParameterPrefix();
    if (FlexCommonUtils.isEmpty(parameterPrefix)) {
      parameterPrefix = "P_";
    }
    String parameterDataType = actionDetail.getApiFieldType();
    if (FlexCommonUtils.isEmpty(parameterDataType)) {
      parameterDataType = "VARCHAR2";
    }

    // The context parameter uses the action's API field type, while the segment parameters below
    // are always VARCHAR2.
    Map<String, ProcedureParameterValue> parameters = new LinkedHashMap<>();
    if (FlexCommonUtils.isNotEmpty(actionDetail.getApiFieldName())) {
      parameters.put(actionDetail.getApiFieldName(),
          new ProcedureParameterValue(contextCode, parameterDataType, "IN", null));
    }

    List<EbsDffApiSegment> segments = mMetadataService.getSegments(pFlexfieldName, pApplicationShortName, contextCode);
    for (EbsDffApiSegment segment : segments) {
      // Lookup is by exact prompt text, so a global segment and a context segment that share a
      // prompt both receive the same value. A segment with no value, or an empty one, gets no
      // parameter.
      String displayValue = promptValues.get(segment.prompt());
      if (FlexCommonUtils.isEmpty(displayValue)) {
        continue;
      }
      String derivedValue = deriveSegmentValue(segment, displayValue);
      String parameterCode = parameterPrefix + segment.applicationColumnName();
      parameters.put(parameterCode,
          new ProcedureParameterValue(derivedValue, "VARCHAR2", "IN", null));
    }

    LOG.logFinerExiting(methodName, parameters.size());
    return parameters;
  }

  private Map<String, String> buildPromptValueMap(String pFlexfieldName, String pApplicationShortName,
      List<String> pLines) {
    Map<String, String> promptValues = new LinkedHashMap<>();
    for (String line : pLines) {
      EbsFlexfieldPromptParser.ParsedLine parsed = EbsFlexfieldPromptParser.parsePromptAndValue(line,
          prompt -> mMetadataService.isPromptMatch(pFlexfieldName, pApplicationShortName, prompt));
      if (FlexCommonUtils.isNotEmpty(parsed.prompt())) {
        promptValues.put(parsed.prompt(), parsed.value());
      }
    }
    return promptValues;
  }

  private String resolveContextName(ActionDetailContext pCtx, String pFlexfieldName, String pApplicationShortName,
      EbsDffApiMetadata pMetadata, List<String> pLines, String pKffStructure,
      Function<String, String> pScriptResolver) {
    // With no enabled, displayed segments outside the global context, no context is needed.
    if (!pMetadata.hasContextSegments()) {
      return "";
    }
    // A hidden context can't be read from the form text. The action's KFF structure value is
    // handed to the script resolver and its result is taken as the context name; without that
    // value, processing stops.
    if (!pMetadata.contextVisible()) {
      if (FlexCommonUtils.isEmpty(pKffStructure)) {
        throw new RuntimeException(String.format(
            "KFF structure SQL is required to resolve hidden DFF context for flexfield [%s] at sequence [%s]",
            pFlexfieldName, pCtx.actionDetail().getSequenceNo()));
      }
      return pScriptResolver.apply(pKffStructure);
    }
    // A visible context is read as the value on the line whose prompt is the flexfield's context
    // prompt.
    return EbsFlexfieldPromptParser.findValueForPrompt(pLines, pMetadata.contextPrompt(),
        prompt -> mMetadataService.isPromptMatch(pFlexfieldName, pApplicationShortName, prompt));
  }

  private String deriveSegmentValue(EbsDffApiSegment pSegment, String pDisplayValue)
      throws EnvironmentConnectionException, EnvironmentFetchingException {
    // Validation checks come before format checks, so a value-set-validated segment with a date
    // format is resolved through its value set and never date-converted. Type F goes to the
    // stored-value lookup.
    if ("F".equalsIgnoreCase(pSegment.validationType())) {
      return mValueSetResolver.resolveStoredValue(pDisplayValue, pSegment.flexValueSetId());
    }
    if (EbsFlexfieldValueSetResolver.requiresTranslatableValueLookup(pSegment.validationType())) {
      return mValueSetResolver.resolveTranslatableStoredValue(pDisplayValue, pSegment.flexValueSetId());
    }
    // X and Y formats are converted as a standard date and a standard date-time; any other value
    // is passed through as displayed.
    if ("X".equalsIgnoreCase(pSegment.formatType())) {
      return mDateConverter.convertStandardDate(pDisplayValue);
    }
    if ("Y".equalsIgnoreCase(pSegment.formatType())) {
      return mDateConverter.convertStandardDateTime(pDisplayValue);
    }
    return pDisplayValue;
  }
}
