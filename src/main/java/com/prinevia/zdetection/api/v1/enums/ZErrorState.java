package com.prinevia.zdetection.api.v1.enums;

public enum ZErrorState {
    NO_ERROR                // no issue, running normally
    , AUTH_FAILED
    , SIMULATOR             // running in a simulator
    , CONNECTION_ERROR
    , LICENSE_EXPIRED       // if license is expired
    , LOGIN_CANCELLED       // login screen cancelled
    , LICENSE_INVALID       // license is not valid
    , LICENSE_LIMIT_EXCEEDED
    , LOGGED_OUT

}
