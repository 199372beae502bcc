package com.prinevia.zips.zcloud;

import com.google.protobuf.InvalidProtocolBufferException;
import com.prinevia.zcloud.common.Zcloud;
import com.prinevia.zips.internal.ZipsInternal;

/**
 * Helper class for serialization of zEvent
 */
public class ZEventHelper {
    /**
     * Public and mutable, so callers may read or replace the wrapped event directly.
     */
    public Zcloud.zEvent event;

    public ZEventHelper(Zcloud.zEvent event){
        this.event = event;
    }

    /**
     * Parses a zEvent message from its byte representation.
     * @param data byte array consisting of zEvent object
     * @return ZEventHelper object to access all fields of zEvent message
     * @throws InvalidProtocolBufferException
     */
    public static ZEventHelper getEventHelper(byte[] data) throws InvalidProtocolBufferException {
        // Malformed bytes raise InvalidProtocolBufferException and no helper is created.
        Zcloud.zEvent event = Zcloud.zEvent.parseFrom(data);
        return  new ZEventHelper(event);
    }

    /**
     * Returns byte array representation of zEvent message
     * @param zevent {@link Zcloud.zEvent}
     * @return byte array consisting of zEvent object
     */
    public static byte[] toByteArray(Zcloud.zEvent zevent){
        return zevent.toByteArray();
    }

    /**
     * Returns the zipsEvent of type {@link ZipsInternal.zIPSEvent}
     * @return {@link ZipsInternal.zIPSEvent}
     */
    public ZipsInternal.zIPSEvent getZipsInternalEvent() {
        // Follows protobuf getter rules: an unset message field yields its default instance, not
        // null.
        return event.getZipsInternalEvent();
    }
}
