package com.prinevia.config;

/**
 * Build constants.
 */
public class Version {
    /**
     * True for builds handed to users: debug-only screens and controls stay hidden and the
     * extended logs encode their details.
     */
    public static final Boolean IS_RELEASE_VER = Boolean.TRUE;
}
