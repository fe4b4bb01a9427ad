/*
 * Mutable holder of one processor run's settings, filled through setters. Its getters return the
 * stored lists themselves, so callers share them.
 */
package jaltenix.css.report.process.input;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStoreFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * What a ModuleStepProcessor runs: the process groups, in order, against the data sources. The
 * first data source is the primary one.
 */
public class ModuleStepProcessorInput
{
    /**
     * The setters accept null; ModuleStepProcessorInputSanitizer swaps null lists for empty ones
     * and drops groups without steps.
     */
    private List<ProcessGroup> mProcessGroups = new ArrayList<>();
    private List<CSSDataSource> mDataSources = new ArrayList<>();
    /**
     * The sanitizer raises values below 1 to 1.
     */
    private int mMaxParallelSteps = 1;
    /**
     * Null until set; the sanitizer puts a DefaultDataRecordStoreFactory here when it is left
     * null.
     */
    private DataRecordStoreFactory mDataRecordStoreFactory;

    public List<ProcessGroup> getProcessGroups()
    {
        return mProcessGroups;
    }

    public void setProcessGroups(List<ProcessGroup> pProcessGroups)
    {
        mProcessGroups = pProcessGroups;
    }

    public List<CSSDataSource> getDataSources()
    {
        return mDataSources;
    }

    public void setDataSources(List<CSSDataSource> pDataSources)
    {
        mDataSources = pDataSources;
    }

    public int getMaxParallelSteps()
    {
        return mMaxParallelSteps;
    }

    public void setMaxParallelSteps(int pMaxParallelSteps)
    {
        // Stored as given, including zero or negative values.
        mMaxParallelSteps = pMaxParallelSteps;
    }

    public DataRecordStoreFactory getDataRecordStoreFactory()
    {
        return mDataRecordStoreFactory;
    }

    public void setDataRecordStoreFactory(DataRecordStoreFactory pDataRecordStoreFactory)
    {
        mDataRecordStoreFactory = pDataRecordStoreFactory;
    }
}
