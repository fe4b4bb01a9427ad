package jaltenix.css.report.runoption;

import jaltenix.css.report.orchestration.CSSRunTypeEnum;

import java.io.Serializable;

/**
 * What run options may need to know about the run: its type.
 */
public class RunOptionContext implements Serializable
{
    private static final long serialVersionUID = 5384203113860707186L;

    private final CSSRunTypeEnum mRunType;

    public RunOptionContext(CSSRunTypeEnum pRunType)
    {
        mRunType = pRunType;
    }

    public CSSRunTypeEnum getRunType()
    {
        return mRunType;
    }
}
