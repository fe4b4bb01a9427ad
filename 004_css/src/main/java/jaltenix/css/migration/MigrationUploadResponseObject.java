package jaltenix.css.migration;

import java.io.Serializable;

/**
 * Outcome of uploading a migration's generated files to the target: a status ("SUCCESS" or
 * "ERROR"), the name the details are shown under, the service's full log and a short summary for
 * the user.
 */
public class MigrationUploadResponseObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mStatus;
    private String mUploadDetailsName;
    private String mDetailedLogs;
    private String mUserLogs;

    public MigrationUploadResponseObject() {
    }

    public MigrationUploadResponseObject(String pUploadDetailsName, String pStatus, String pDetailedLogs) {
        mUploadDetailsName = pUploadDetailsName;
        mStatus = pStatus;
        mDetailedLogs = pDetailedLogs;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String pStatus) {
        mStatus = pStatus;
    }

    public String getUploadDetailsName() {
        return mUploadDetailsName;
    }

    public void setUploadDetailsName(String pUploadDetailsName) {
        mUploadDetailsName = pUploadDetailsName;
    }

    public String getDetailedLogs() {
        return mDetailedLogs;
    }

    public void setDetailedLogs(String pDetailedLogs) {
        mDetailedLogs = pDetailedLogs;
    }

    public String getUserLogs() {
        return mUserLogs;
    }

    public void setUserLogs(String pUserLogs) {
        mUserLogs = pUserLogs;
    }
}
