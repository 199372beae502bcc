package com.prinevia.zips.zcloud;

import com.prinevia.zcloud.common.Zcloud;

/**
 * Helper class for serialization of zCommand
 */
public class ZCommandHelper {

    /**
     * Returns byte array representation of zCommand
     * @param command
     * @return byte representation of {@link Zcloud.zCommand} object
     */
    public static byte[] toByteArray(Zcloud.zCommand command) {
        // Delegates to the message's own protobuf serialization; a null command throws
        // NullPointerException.
        return command.toByteArray();
    }
}
