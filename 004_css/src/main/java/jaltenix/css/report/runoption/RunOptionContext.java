package jaltenix.css.report.runoption;

import jaltenix.css.report.orchestration.CSSRunTypeEnum;

import java.io.Serializable;
import java.util.List;

/**
 * What run options may need to know about the run: its type and its data sources' names.
 */
public class RunOptionContext implements Serializable
{
    private static final long serialVersionUID = 5384203113860707186L;

    private final CSSRunTypeEnum mRunType;
    private final List<String> mDataSourceNames;

    public RunOptionContext(CSSRunTypeEnum pRunType, List<String> pDataSourceNames)
    {
        mRunType = pRunType;
        mDataSourceNames = pDataSourceNames;
    }

    public CSSRunTypeEnum getRunType()
    {
        return mRunType;
    }

    public List<String> getDataSourceNames()
    {
        return mDataSourceNames;
    }
}
