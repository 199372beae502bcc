/*
 * Callback that TutorialManager.recordResult invokes with each tutorial type and status it saves.
 */
package com.prinevia.zips.tutorial;

public interface TutorialListener
{
	void onResult(TutorialType type, TutorialStatus status);
}
