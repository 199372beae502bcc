/*
 * Tutorial progress states, which are saved by name in the tutorials preferences.
 */
package com.prinevia.zips.tutorial;

public enum TutorialStatus
{
	PENDING,
	RUNNING,
	SKIPPED,
	COMPLETED
}
