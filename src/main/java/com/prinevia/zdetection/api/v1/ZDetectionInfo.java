package com.prinevia.zdetection.api.v1;

/**
 * Encapsulates information about the various detection subsystems.
 */
public interface ZDetectionInfo {

    /**
     * Get the date of the latest update to the access point database.
     */
    String accessPointDownloadDate();

}
