/*
 * Enumerates setting keys, pairing each constant with the string name it is stored under and the
 * type its value is expected to have; callers read that name through the key field or getKey.
 */
package com.prinevia.zdetection.api.v1.enums;

/**
 * Setting keys
 */
public enum SettingKey {

    LOCAL_EVENT_SEVERITY("local_event_severity", SettingKey.ValueType.INTEGER),
    LOCAL_EVENT_DETAIL("local_event_detail", SettingKey.ValueType.INTEGER),
    POLLING_INTERVAL("polling_interval", SettingKey.ValueType.INTEGER),
    REMOTE_EVENT_SEVERITY("remote_event_severity", SettingKey.ValueType.INTEGER),
    DETECTION_ENGINE_STATE("detection_engine_state", SettingKey.ValueType.INTEGER),
    DETECTION_MODIFIED_FROM("detection_modified_from", SettingKey.ValueType.INTEGER),
    DANGERZONE_STATE("dangerzone_state", SettingKey.ValueType.INTEGER),
    /**
     * The only constant typed STRING; every other constant carries INTEGER values.
     */
    UNKNOWN("unknown_property", SettingKey.ValueType.STRING);

    public enum ValueType {
        STRING,
        INTEGER
    }

    /**
     * Public and final, so key is readable directly as well as through getKey.
     */
    public final String key;
    public final ValueType valueType;

    SettingKey(String key, ValueType valueType) {
        this.key = key;
        this.valueType = valueType;
    }

    public String getKey() {
        return this.key;
    }
}
