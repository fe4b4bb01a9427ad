package jaltenix.css.report.runoption;

import java.io.Serializable;

/**
 * What run options are handed about the run; the options here read nothing from it.
 */
public class RunOptionContext implements Serializable
{
    private static final long serialVersionUID = 5384203113860707186L;
}
