package com.prinevia.zips.events.model;

/**
 * Trigger an action to notify that the Eula has been accepted */
public class EulaAcceptedEvent {
}
