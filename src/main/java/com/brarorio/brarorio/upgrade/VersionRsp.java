/*
 * Serializable holder for the version-check response, filled by the JSON deserializer in
 * UpgradeService and passed between the service, the dialog and the download service in a Bundle
 * under "upgrade_info".
 */
package com.brarorio.brarorio.upgrade;

import java.io.Serializable;

public class VersionRsp implements Serializable {
    /**
     * A fixed id keeps Bundle-serialized instances readable across builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -201505041158L;
    /**
     * When true the upgrade dialog disables its Cancel button.
     */
    private boolean forced;

    /**
     * Compared against the installed version with UpgradeService.compareVersions.
     */
    private String latestAppVersion;

    private String latestH5Version;

    private String updateDescription;

    private String appDownloadUrl;

    private String h5DownloadUrl;

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public String getLatestAppVersion() {
        return latestAppVersion;
    }

    public void setLatestAppVersion(String latestAppVersion) {
        this.latestAppVersion = latestAppVersion;
    }

    public String getLatestH5Version() {
        return latestH5Version;
    }

    public void setLatestH5Version(String latestH5Version) {
        this.latestH5Version = latestH5Version;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public String getH5DownloadUrl() {
        return h5DownloadUrl;
    }

    public void setH5DownloadUrl(String h5DownloadUrl) {
        this.h5DownloadUrl = h5DownloadUrl;
    }
}
