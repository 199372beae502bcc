package com.prinevia;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;

/**
 * Interface to implement to handle general command processors.
 */
public interface GeneralCommandHandler {

    /**
     * @return the general command name this callback handles.
     */
    Zcloud.generic_command_names forCommand();

    /**
     * Handles the zGeneralCommand.
     * @param context Application context.
     * @param command command to process.
     * @param discoveryId command discovery Id.
     */
    void handle(Context context, Zcloud.zGeneralCommand command, String discoveryId);
}
