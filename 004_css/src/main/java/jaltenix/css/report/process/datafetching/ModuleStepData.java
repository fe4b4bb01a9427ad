package jaltenix.css.report.process.datafetching;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.process.datafetching.message.ModuleStepWarning;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ProcessGroupStep;

import java.io.File;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * The data of one process group step for one source and entity. getDataRecords joins the
 * sub-step records to their parents as the stream is read; close the stream when done.
 */
public class ModuleStepData
{
    private final ProcessGroupStep mProcessGroupStep;
    private final ModuleEntity mEntity;
    private final ModuleStepDataNode mRootNode;
    private final File mTempDirectory;
    private String mErrorMessage;

    public ModuleStepData(ProcessGroupStep pProcessGroupStep, ModuleEntity pEntity, ModuleStepDataNode pRootNode,
                          @Nullable File pTempDirectory)
    {
        mProcessGroupStep = pProcessGroupStep;
        mEntity = pEntity;
        mRootNode = pRootNode;
        mTempDirectory = pTempDirectory;
    }

    public ProcessGroupStep getProcessGroupStep()
    {
        return mProcessGroupStep;
    }

    public CSSDataSource getDataSource()
    {
        return mRootNode.getDataSource();
    }

    public ModuleEntity getEntity()
    {
        return mEntity;
    }

    /**
     * Top-level records with their children attached.
     */
    public Stream<DataRecord> getDataRecords()
    {
        return new ModuleStepChildMapper(mRootNode, mProcessGroupStep, mTempDirectory).map();
    }

    public int getRecordCount()
    {
        return mRootNode.getDataStore().getStoredCount();
    }

    public List<ModuleStepWarning> getMessages()
    {
        return mRootNode.getMessages();
    }

    /**
     * Set when the step could not be fetched from this source; its records are then incomplete.
     */
    @Nullable
    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    public void setErrorMessage(String pErrorMessage)
    {
        mErrorMessage = pErrorMessage;
    }

    public void cleanup()
    {
        mRootNode.cleanup();
    }

    @Override
    public String toString()
    {
        return "ModuleStepData{" + mProcessGroupStep + ", source=" + getDataSource().getName() + ", entity=" + mEntity + "}";
    }
}
