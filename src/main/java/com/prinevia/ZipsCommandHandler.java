package com.prinevia;

import android.content.Context;

import com.prinevia.zips.zcloud.ZipsZcloud;

/**
 * Interface to implement to handle zips command processor.
 */
public interface ZipsCommandHandler {

    /**
     * @return the zIPS command name this callback handles.
     */
    ZipsZcloud.zips_command_names forCommand();

    /**
     * Handles the zIPSCommand.
     * @param context Application context.
     * @param command command to process.
     * @param discoveryId command discovery Id.
     */
    void handle(Context context, ZipsZcloud.zIPSCommand command, String discoveryId);
}
