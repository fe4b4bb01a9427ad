package jaltenix.css.oracle.ebs.migration.impl.playback.profile;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.net.URI;
import java.util.Locale;

/**
 * Builds the required {@code ICX_FORMS_LAUNCHER} profile value for playback migrations.
 * <p>
 * The generated value targets the forms servlet with playback record/play files, using the EBS
 * application scheme, host, and port.
 */
public final class PlaybackIcxFormsLauncherProfileValueBuilder
{
    private static final String FORMS_SERVLET_PATH = "/forms/frmservlet?&record=CM_PB_"; // $NON-NLS-0$
    private static final String LOG_SUFFIX = "_log.fld%20play=CM_PB_"; // $NON-NLS-0$
    private static final String FLD_SUFFIX = ".fld"; // $NON-NLS-0$

    private PlaybackIcxFormsLauncherProfileValueBuilder()
    {
    }

    /**
     * Builds the required {@code ICX_FORMS_LAUNCHER} value for the supplied EBS application URL and
     * username.
     *
     * @param pEbsApplicationUrl   The EBS application URL configured on the environment
     * @param pEbsUsername         The username used to construct the playback file names
     * @return The required profile value
     * @throws IllegalStateException if the EBS application URL or username is missing
     * @throws IllegalArgumentException if the EBS application URL is invalid
     */
    public static String buildRequiredValue(String pEbsApplicationUrl, String pEbsUsername)
    {
        if (FlexCommonUtils.isEmpty(pEbsApplicationUrl))
        {
            throw new IllegalStateException("EBS application URL is required to evaluate ICX_FORMS_LAUNCHER profile");
        }
        if (FlexCommonUtils.isEmpty(pEbsUsername))
        {
            throw new IllegalStateException("EBS username is required to evaluate ICX_FORMS_LAUNCHER profile");
        }
        // A malformed URL throws IllegalArgumentException. Only scheme, host and port are kept;
        // any path and query are dropped.
        URI uri = URI.create(pEbsApplicationUrl.trim());
    
        // getPort returns -1 when the URL has no explicit port, and then no port is written.
        String portPart = uri.getPort() > 0 ? ":" + uri.getPort() : ""; // $NON-NLS-0$
    
        String baseUrl = uri.getScheme() + "://" + uri.getHost() + portPart; // $NON-NLS-0$

        // Locale.ROOT keeps the case mapping independent of the default locale.
        String upperUsername = pEbsUsername.toUpperCase(Locale.ROOT);

        // For user "sysadmin" the tail is
        // "/forms/frmservlet?&record=CM_PB_SYSADMIN_log.fld%20play=CM_PB_SYSADMIN.fld". The %20 is
        // an encoded space between the record and play parameters.
        return baseUrl
            + FORMS_SERVLET_PATH + upperUsername
            + LOG_SUFFIX + upperUsername
            + FLD_SUFFIX;
    }
}
