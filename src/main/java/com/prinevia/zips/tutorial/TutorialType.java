/*
 * Tutorial kinds; their names key the stored statuses, and their ordinals travel in launch
 * intents.
 */
package com.prinevia.zips.tutorial;

public enum TutorialType
{
	ALL,
	PENDING,
	VPN,
	SITE_INSIGHT,
	AFW_PERSONAL
}
