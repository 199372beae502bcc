package com.prinevia.zips.events.model;

/**
 * Trigger an action to notify that the Eula has been declined */
public class EulaDeclinedEvent {
}
