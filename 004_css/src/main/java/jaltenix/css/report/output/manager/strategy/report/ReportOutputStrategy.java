package jaltenix.css.report.output.manager.strategy.report;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * Output of report data: which records and fields are shown and how their values are styled,
 * decided by the run options and the output instrumentation.
 */
public abstract class ReportOutputStrategy extends OutputStrategy
{
    protected Map<RunOptionEnum, Serializable> mRunOptions = new HashMap<>();

    public ReportOutputStrategy()
    {
    }

    public ReportOutputStrategy(List<? extends IOutputInstrumentation> pInstrumentation)
    {
        super(pInstrumentation);
    }

    public ReportOutputStrategy withRunOptions(Map<RunOptionEnum, Serializable> pRunOptions)
    {
        mRunOptions = pRunOptions;
        return this;
    }

    protected boolean isRunOptionSet(RunOptionEnum pOption)
    {
        return Boolean.TRUE.equals(mRunOptions.get(pOption));
    }

    /**
     * The top-level records of the data, without those the instrumentation filters out. Close the
     * stream when done.
     */
    protected Stream<DataRecord> requestDataRecordsForWrite(OutputStepData pOutputStepData)
    {
        final ProcessGroupStep step = pOutputStepData.getProcessGroupStep();
        return pOutputStepData.getModuleStepData().getDataRecords()
                .filter(record -> !mInstrumentationHandler.run(inst -> inst.shouldFilterDataRecord(record, step), hide -> hide));
    }

    protected boolean isInformationOnlyRecord(DataRecord pRecord, ProcessGroupStep pProcessGroupStep)
    {
        return mInstrumentationHandler.run(inst -> inst.isInformationalRecord(pRecord, pProcessGroupStep), info -> info);
    }

    /**
     * A field is hidden when the record lacks it, it has no definition or is hidden, it is a
     * history field (unless SHOW_HISTORY_FIELDS), it is empty (unless SHOW_FIELDS_WITH_NO_VALUES),
     * instrumentation filters it, or the record is for information only and the field is not
     * identifying.
     */
    protected boolean shouldHideDataRecordField(@Nullable DataRecord.DataRecordField pField, boolean pInformationOnlyRecord)
    {
        if (pField == null || pField.getFieldDef() == null || pField.getFieldDef().isHidden())
        {
            return true;
        }
        if (pField.getFieldDef().isHistoryField() && !isRunOptionSet(RunOptionEnum.SHOW_HISTORY_FIELDS))
        {
            return true;
        }
        if (FlexCommonUtils.isEmpty(pField.getStringValue()) && !isRunOptionSet(RunOptionEnum.SHOW_FIELDS_WITH_NO_VALUES))
        {
            return true;
        }
        if (mInstrumentationHandler.run(inst -> inst.shouldFilterDataRecordField(pField), hide -> hide))
        {
            return true;
        }
        return pInformationOnlyRecord && !FlexCommonUtils.areEqual("I", pField.getFieldDef().getIdentifying());
    }

    /**
     * The styles instrumentation gives the values of a record.
     */
    protected List<TextStyle> getDataRecordValueStyle(DataRecord pRecord)
    {
        return mInstrumentationHandler.getRegisteredInstrumentation().stream()
                .map(inst -> inst.getRecordValueStyle(pRecord))
                .filter(Objects::nonNull)
                .toList();
    }

    protected void writeSubStepTitle(SubBaseModuleStep pSubStep, @Nullable BaseModuleStep pParentStep, int pIndentation)
    {
        ((IPresentationalDoc) getOutputDocument()).writeData(
                List.of(new DataRow(new TextValue(pSubStep.getName(), mOutputConfiguration.getProcessGroupSubStepHeadingStyle()))),
                ContainerStyle.builder().withIndentation(pIndentation).build());
    }
}
