package jaltenix.css.report.process.datafetching;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.FieldSql;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStepParameter;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.report.process.datafetching.datastore.file.GroupedFileDataRecordStore;
import jaltenix.css.report.process.datafetching.message.ModuleStepWarning;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * ModuleStepChildMapper maps the child steps to the parent step.
 */
public class ModuleStepChildMapper {
  private static final FlexLogger LOG = FlexLogger.getLogger(ModuleStepChildMapper.class.getName());
  private static final int LARGE_DATASET_THRESHOLD = 50000;

  private final ModuleStepDataNode mNode;
  private final ProcessGroupStep mGroupStep;
  private final File mTempDirectory;

  /**
   * Creates a ModuleStepChildMapper configured to map a ModuleStepDataNode.
   *
   * @param pNode ModuleStepDataNode to map
   * @param pGroupStep ProcessGroupStep the parent belongs to
   */
  /* default */ ModuleStepChildMapper(ModuleStepDataNode pNode, ProcessGroupStep pGroupStep) {
    this(pNode, pGroupStep, null);
  }

  /**
   * Creates a ModuleStepChildMapper configured to map a ModuleStepDataNode with
   * a custom temp directory.
   *
   * @param pNode ModuleStepDataNode to map
   * @param pGroupStep ProcessGroupStep the parent belongs to
   * @param pTempDirectory Directory for temp files (uses system temp if null)
   */
  /* default */ ModuleStepChildMapper(ModuleStepDataNode pNode, ProcessGroupStep pGroupStep, File pTempDirectory) {
    mNode = pNode;
    mGroupStep = pGroupStep;
    // A null directory falls back to the JVM's java.io.tmpdir.
    mTempDirectory = pTempDirectory != null ? pTempDirectory
      : new File(System.getProperty("java.io.tmpdir"));
  }

  /* default */ Stream<DataRecord> map() {
    return processNode(mNode);
  }

  private Stream<DataRecord> processNode(ModuleStepDataNode pNode) {
    String methodName = "processNode";
    LOG.logFinestEntering(methodName, pNode);

    if (FlexCommonUtils.isEmpty(pNode.getChildren())) {
      // A leaf node returns its store's stream directly, with no join and no close handler added
      // here.
      return pNode.getDataStore().getDataRecords();
    }

    // Map each child level to a data provider
    Map<BaseModuleStep, ChildRecordProvider> childProviders = pNode.getChildren()
      .stream()
      .collect(
        Collectors.toMap(
          childLevel -> childLevel.getFetchContext().getBaseModuleStep(),
          this::createChildRecordProvider,
          (a, b) -> a,
          LinkedHashMap::new /* Maintain Insertion Order */
        )
      );

    // Map the child levels to their join keys.
    // This is used if data record from one level is used on the next child level
    Map<BaseModuleStep, List<String>> parentJoinKeys = childProviders.keySet()
      .stream()
      .collect(
        Collectors.toMap(
          Function.identity(),
          childStep -> {
            // Return empty list if there are no parameters
            if (((SubBaseModuleStep)childStep).getParameters().isEmpty()) { return new ArrayList<>(); }

            return ((SubBaseModuleStep)childStep).getParameters().get(0).stream()
              .map(SubBaseModuleStepParameter::getParentFieldCode)
              .toList();
          }
        )
      );

    // Track warnings separately for each level to aggregate at the end
    Map<BaseModuleStep, Integer> nullKeyWarnings = childProviders.keySet()
      .stream()
      .collect(
        Collectors.toMap(
          k -> k,
          k -> 0
        )
      );

    // Parent records are joined lazily, one at a time, as the caller pulls them, but every child
    // provider above was already built eagerly. Each child group is taken out of its provider once
    // it is handed to a parent, so a child group attaches to at most one parent, and whatever is
    // left at close time is reported as orphaned.
    Stream<DataRecord> records = pNode.getDataStore().getDataRecords()
      .map(dr -> {
        // Process each child level in order (to maintain insertion order)
        childProviders.forEach(
          (childStep, provider) -> {
            List<String> joinKeys = parentJoinKeys.get(childStep);
            String parentKey = getDataRecordKey(dr, joinKeys);

            if (parentKey == null) {
              nullKeyWarnings.put(childStep, nullKeyWarnings.get(childStep) + 1);
            }

            List<DataRecord> filteredChildRecords = filterChildRecords(dr, childStep, parentKey, provider);
            dr.addChildRecords(childStep, filteredChildRecords);
          }
        );

        return dr;
      });

    // Callback when the stream of data records has been consumed
    records = records.onClose(
      () -> {
        childProviders.forEach((step, provider) -> {
          // Skip logging for recursive SubBaseModuleSteps
          if (step instanceof SubBaseModuleStep childStep
              && FlexCommonUtils.isNotEmpty(childStep.getRecursiveParameters())) {
            // Clean up any resources held by the provider
            provider.cleanup();
            return;
          }
          if (provider.hasRemainingRecords()) {
            logOrphanedRecords(pNode, step, provider.getRemainingRecords());
          }

          if (nullKeyWarnings.get(step) > 0) {
            logWarning(
              "Null join keys found in records",
              String.format(
                """
                %s records found with null keys. \
                Expected field(s) %s to be present in %s records when joining to %s.""",
                nullKeyWarnings.get(step),
                parentJoinKeys.get(step),
                pNode.getFetchContext().getBaseModuleStep().getCode(),
                step.getCode()
              ),
              pNode
            );
          }

          // Clean up any resources held by the provider (e.g., delete bucket files)
          provider.cleanup();
        });
      }
    );

    LOG.logFinestExiting(methodName);
    return records;
  }

  /**
   * Creates appropriate provider based on the data volume.
   */
  private ChildRecordProvider createChildRecordProvider(ModuleStepDataNode pNode) {
    String methodName = "createChildRecordProvider";

    // Recursive steps are always held in memory, whatever their size, because their records must
    // be linked to each other before any parent sees them. A step that is not a SubBaseModuleStep
    // gets an empty provider, so parents receive no records for it.
    if (pNode.getFetchContext().getBaseModuleStep() instanceof SubBaseModuleStep childStep) {
      if (FlexCommonUtils.isNotEmpty(childStep.getRecursiveParameters())) {
        return new InMemoryChildRecordProvider(materializeRecursiveRecords(pNode));
      }

      int recordCount = pNode.getDataStore().getStoredCount();

      List<String> childJoinKeys = childStep.getParameters().isEmpty()
        ? new ArrayList<>()
        : CoreUtils.mapWithIndex(childStep.getParameters().get(0).stream(), (param, index) -> param.getChildJoinKey(index))
        .toList();

      Function<DataRecord, String> keyExtractor = (DataRecord record) -> getDataRecordKey(record, childJoinKeys);

      // Above 50000 stored records, the child records are grouped into files under the temp
      // directory instead of a HashMap, which keeps memory bounded.
      if (recordCount > LARGE_DATASET_THRESHOLD) {
        GroupedFileDataRecordStore groupedStore = new GroupedFileDataRecordStore(mTempDirectory);
        try (Stream<DataRecord> childRecords = processNode(pNode)) {
          groupedStore.storeGrouped(childRecords, keyExtractor);
        }

        LOG.logInfo(
          methodName,
          "Using file-based storage for step {0} with {1} records (threshold: {2}), bucket directory {3}",
          new Object[] {
            childStep.getCode(),
            recordCount,
            LARGE_DATASET_THRESHOLD,
            groupedStore.getBucketDirectory().getAbsolutePath()
          }
        );
        return new FileBasedChildRecordProvider(groupedStore);
      } else {

        Map<String, List<DataRecord>> records;
        try (Stream<DataRecord> childRecords = processNode(pNode)) {
          records = childRecords.collect(Collectors.groupingBy(keyExtractor));
        }

        return new InMemoryChildRecordProvider(records);
      }
    }

    return new InMemoryChildRecordProvider(new HashMap<>());
  }

  /**
   * Filters the list of child records if necessary for the associated data record in the parent step.
   * Note: The implementation of this method is a bit tricky even when it looks simple. Edit with caution!
   *
   * NOTE - In case of "like" operator, the child record set is removed as the same set of child records can be
   * matched with the different parent keys.
   */
  private List<DataRecord> filterChildRecords(
    DataRecord pDataRecord,
    BaseModuleStep pChildStep,
    String pParentKey,
    ChildRecordProvider pProvider
  ) {
    String methodName = "filterChildRecords";
    LOG.logFinestEntering(methodName);

    List<DataRecord> filteredChildRecords = null;

    if (FlexCommonUtils.isNotEmpty(pParentKey)) {
      SubBaseModuleStepParameter likeParam = this.findParameterWithLikeJoinOperator(pChildStep);
      if (likeParam != null) {
        List<String> formattedParentKeyParts = new ArrayList<>();
        for (SubBaseModuleStepParameter parameter : ((SubBaseModuleStep)pChildStep).getParameters().get(0)) {
          String parentSqlFieldValue = pDataRecord.getRecordField(parameter.getParentFieldCode()).getStringValue();
          // handle `like` join operator
          if (parameter.getJoinOperator().equalsIgnoreCase("like")) {
            formattedParentKeyParts.add(
              formatParentKeyToWildcardRegex(pDataRecord, parameter, parentSqlFieldValue)
            );
          } else {
            formattedParentKeyParts.add(Pattern.quote(parentSqlFieldValue));
          }
        }
        // Each part becomes a lookahead, so the key must contain every part somewhere, in any
        // order. For example, parts for "abc" and "7" give lookaheads that match the
        // key "7|xabcx".
        String formattedParentKey = formattedParentKeyParts
          .stream()
          .map(s -> "(?=.*" + s + ")")
          .collect(Collectors.joining("", "^", ".*$"));

        // Regex based matching of the remaining keys using a Predicate
        Predicate<String> pattern = Pattern.compile(formattedParentKey).asPredicate();
        Map<String, List<DataRecord>> remainingRecords = pProvider.getRemainingRecords();
        if (FlexCommonUtils.isNotEmpty(remainingRecords)) {
          filteredChildRecords = remainingRecords.entrySet().stream()
            .filter(entry -> pattern.test(entry.getKey()))
            .flatMap(entry -> entry.getValue().stream())
            .collect(Collectors.toList());

          // Matched keys are removed from the map the provider returned, as the method comment
          // describes. When nothing remains, the result stays null.
          remainingRecords.keySet().removeIf(pattern);
        }
      } else {
        filteredChildRecords = pProvider.getAndRemoveRecordsByKey(pParentKey);
      }
    } else {
      filteredChildRecords = pProvider.getAndRemoveRecordsByKey(pParentKey);
    }

    LOG.logFinestExiting(methodName);
    return filteredChildRecords;
  }

  private SubBaseModuleStepParameter findParameterWithLikeJoinOperator(BaseModuleStep pChildStep) {
    List<List<SubBaseModuleStepParameter>> listOfParams = ((SubBaseModuleStep)pChildStep).getParameters();

    if (FlexCommonUtils.isNotEmpty(listOfParams)) {
      List<SubBaseModuleStepParameter> parameters = listOfParams.get(0);
      if (FlexCommonUtils.isNotEmpty(parameters)) {
        return parameters.stream()
          .filter(param -> param.getJoinOperator().equalsIgnoreCase("like"))
          .findFirst()
          .orElse(null);
      }
    }
    return null;
  }

  /**
   * Creates a wildcard regex string from the SQL like pattern of the parent SQL field.
   *
   * @param pDataRecord parent data record
   * @param pParameter parameter with the "like" join operator
   * @param pParentSqlFieldValue value of the parent field
   * @return resultant string.
   */
  private String formatParentKeyToWildcardRegex(
    DataRecord pDataRecord,
    SubBaseModuleStepParameter pParameter,
    String pParentSqlFieldValue
  ) {
    String methodName = "formatParentKeyToWildcardRegex";
    LOG.logFinestEntering(methodName, pParameter.getParentSqlField());

    ModuleStepField parentSqlFieldObj = pDataRecord.getStep()
      .getFields()
      .stream()
      .filter(field -> field.getCode().equals(pParameter.getParentFieldCode()))
      .findFirst()
      .orElseThrow();

    // Only the first SQL of the first field-SQL group is used as the text to replace.
    String parentFieldSelectSql = parentSqlFieldObj.getFieldSqls().get(0).get(0).getSelectSql();

    // The parent field's select SQL inside the join expression is replaced with this record's
    // value, quotes are stripped, and the "||" pieces are concatenated as literal text. Each "%"
    // becomes any run of characters, possibly empty. For example, "'%' || T.NAME" with select SQL
    // "T.NAME" and value "abc" becomes a pattern for any text followed by "abc".
    String formattedParentSqlField = pParameter.getParentSqlField().replace(
      parentFieldSelectSql,
      pParentSqlFieldValue
    );
    formattedParentSqlField = formattedParentSqlField.replace("'", "");
    String formattedParentKey = Arrays.stream(formattedParentSqlField.split("\\|\\|"))
      .map(String::trim)
      .map(s -> Arrays.stream(s.split("%", -1)).map(Pattern::quote).collect(Collectors.joining(".*")))
      .collect(Collectors.joining());

    LOG.logFinestExiting(methodName, formattedParentKey);
    return formattedParentKey;
  }

  private void logOrphanedRecords(
    ModuleStepDataNode pNode,
    BaseModuleStep pChildStep,
    Map<String, List<DataRecord>> recordsByKey
  ) {

    Collection<String> orphans = recordsByKey.keySet();
    String detailMessage = String.format(
      "Orphan records found for %s. Could not find parent keys for step %s matching: %s.",
      pChildStep.getCode(),
      pNode.getFetchContext().getBaseModuleStep().getCode(),
      orphans
    );

    logWarning(
      "Orphaned child records found.",
      detailMessage,
      pNode
    );

    for (Map.Entry<String, List<DataRecord>> entry : recordsByKey.entrySet()) {
      LOG.logWarning("logOrphanedRecords", entry.getKey()	+ " - " + (entry.getValue() != null
        ? entry.getValue().size() : "null") + "-" + entry.getValue());
    }
  }

  private void logWarning(
    String pMessage,
    String pDetailMessage,
    ModuleStepDataNode pNode
  ) {
    LOG.logWarning("logWarning", pMessage + " - " + pDetailMessage);

    pNode.addMessage(
      new ModuleStepWarning(
        mGroupStep,
        pNode.getDataSource(),
        pNode.getFetchContext().getBaseModuleStep().getCode(),
        pMessage,
        pDetailMessage
      )
    );
  }

  /**
   * Materialize (fully load) all child records for a node into memory, grouped by their join key.
   * Recursive steps are materialized with their recursive child records set.
   */
  private Map<String, List<DataRecord>> materializeRecords(ModuleStepDataNode pNode) {
    Map<String, List<DataRecord>> records = new HashMap<>();
    if (pNode.getFetchContext().getBaseModuleStep() instanceof SubBaseModuleStep childStep) {

      if (FlexCommonUtils.isNotEmpty(childStep.getRecursiveParameters())) {
        records = this.materializeRecursiveRecords(pNode);
      } else {
        List<String> childJoinKeys = childStep.getParameters().isEmpty()
          ? new ArrayList<>()
          : CoreUtils.mapWithIndex(childStep.getParameters().get(0).stream(), (param, index) -> param.getChildJoinKey(index))
          .toList();

        try (Stream<DataRecord> childRecords = processNode(pNode)) {
          records = childRecords
            .collect(
              Collectors.groupingBy(
                record -> getDataRecordKey(record, childJoinKeys)
              )
            );
        }
      }

    }

    return records;
  }

  /**
   * Join the list of fields to create a key for mapping child records to the parent.
   */
  private String getDataRecordKey(DataRecord record, List<String> keyFields) {
    // Values are joined with "|" in parameter order, and a missing field contributes an empty
    // value. For example, A=1 and B=x give "1|x", and a missing A gives "|x". The parent side
    // reads parent field codes and the child side reads child join keys by index, so both lists
    // must line up position by position.
    return keyFields.stream()
      .map(k ->
        Optional
          .ofNullable(record.getRecordFieldMap().get(k))
          .map(DataRecord.DataRecordField::value)
          .orElse("")
        )
      .map(Object::toString)
      .collect(Collectors.joining("|"));
  }

  /**
   * Set the child records on a recursive SubBaseModuleStep.
   */
  private Map<String, List<DataRecord>> materializeRecursiveRecords(ModuleStepDataNode pNode) {
    String methodName = "materializeRecursiveRecords";
    LOG.logFineEntering(methodName, pNode);

    /*
     * Recursive records can have additional child records that need to be set on the data records.
     */
    Map<SubBaseModuleStep, Map<String, List<DataRecord>>> subStepRecords = getRecursiveSubStepRecords(pNode);

    SubBaseModuleStep recursiveSubStep = (SubBaseModuleStep)pNode.getFetchContext().getBaseModuleStep();
    List<String> recursiveChildIdKeys = recursiveSubStep.getRecursiveParameters()
      .stream()
      .map(SubBaseModuleStepParameter::getParentFieldCode)
      .toList();
    List<String> parentJoinKeys = CoreUtils.mapWithIndex(
      recursiveSubStep.getRecursiveParameters().stream(),
      (param, index) -> param.getChildJoinKey(index)
    ).toList();

    // The records are collected into a list because they are read twice: once to group them and
    // once to link them.
    List<DataRecord> records = pNode.getDataStore().getDataRecords().toList();
    // Records are grouped by their parent-side join key. The children of a record are the group
    // whose key equals that record's own id key, built from the recursive parameters' parent field
    // codes.
    Map<String, List<DataRecord>> parentKeysWithChildren = records.stream().collect(
      Collectors.groupingBy(
        r -> this.getDataRecordKey(r, parentJoinKeys)
      )
    );

    /*
     * Keep track of all the root records. As we iterate through the children, root records will be removed.
     * Set the levels of root records and child records. Set all root records keys.
     */
    Set<String> rootKeys = new HashSet<>(parentKeysWithChildren.keySet());

    records.forEach(
      record -> {
        String recursiveChildKey = this.getDataRecordKey(record, recursiveChildIdKeys);
        subStepRecords.forEach(
          (k, v ) -> {
            List<String> childKey = k.getParameters().isEmpty()
              ? new ArrayList<>()
              : k.getParameters().get(0).stream()
              .map(SubBaseModuleStepParameter::getParentFieldCode)
              .toList();
            // Sub-step children are looked up without removal, so the same group can be attached
            // to several recursive records.
            String subStepChildKey = this.getDataRecordKey(record, childKey);

            List<DataRecord> subStepChildren = v.get(subStepChildKey);
            if (subStepChildren != null) {
              record.addChildRecords(k, subStepChildren);
            }
          }
        );

        List<DataRecord> recursiveChildren = parentKeysWithChildren.get(recursiveChildKey);

        rootKeys.remove(recursiveChildKey);
        if (recursiveChildren != null) {
          record.addChildRecords(
            recursiveSubStep,
            recursiveChildren.stream().filter(r -> r != record).toList()
          );
        }
      }
    );

    rootKeys.forEach(
      rootKey -> this.assignRecursiveLevelField(2, parentKeysWithChildren.get(rootKey))
    );

    LOG.logFineExiting(methodName);
    // The grouping by parent join key is returned so that the in-memory provider can match parents
    // by the same key.
    return parentKeysWithChildren;
  }

  // This method is recursive
  private void assignRecursiveLevelField(int pLevel, List<DataRecord> pRecords) {
    pRecords.forEach(
      record -> {
        // LEVEL_NUM is preferred, and LVL is used when it is absent. Records with neither field
        // keep their values but are still descended into.
        DataRecord.DataRecordField levelField = Optional.ofNullable(record.getRecordField("LEVEL_NUM"))
          .orElse(record.getRecordField("LVL"));
        if (levelField != null) {
          levelField.setRawValue(pLevel);
        }

        // This returns from the lambda only, so the remaining records are still processed.
        if (record.getChildRecords() == null) { return; }

        record.getChildRecords().forEach(
          (key, childRecords) -> {
            // A recursive step is the step that has the same code as the parent.
            if (key.getCode().equals(record.getStep().getCode())) {
              this.assignRecursiveLevelField(pLevel + 1, childRecords);
            }
          }
        );
      }
    );

  }

  private Map<SubBaseModuleStep, Map<String, List<DataRecord>>>
    getRecursiveSubStepRecords(ModuleStepDataNode pNode) {
    if (FlexCommonUtils.isEmpty(pNode.getChildren())) {
      return Map.of();
    }

    // Collectors.toMap has no merge function here, so two children with the same step throw
    // IllegalStateException.
    return pNode.getChildren().stream().collect(
      Collectors.toMap(
        child -> (SubBaseModuleStep)child.getFetchContext().getBaseModuleStep(),
        this::materializeRecords
      )
    );
  }

}
