/*
 * An IllegalArgumentException whose message names a ConfigErrorCode; each code is given a number,
 * but the enum constructor discards it, so only the constant's name appears in the message.
 */
package com.prinevia;

public class ConfigException extends IllegalArgumentException {
    public ConfigException(ConfigException.ConfigErrorCode errorCode) {
        super("License Key Error: Invalid license key provided: " + errorCode);
    }

    public enum ConfigErrorCode {
        LICENSE_INVALID_KEY(100011),
        LICENSE_DECRYPT_ERROR(100012),
        LICENSE_GENERIC_ERROR(100013),
        LICENSE_KEY_TOO_SMALL(100014),
        LICENSE_KEY_NO_JSON(100015),
        LICENSE_KEY_INVALID_JWT(100016);

        ConfigErrorCode(int code) {
        }
    }
}
