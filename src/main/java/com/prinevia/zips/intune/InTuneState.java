/*
 * Names the states IntuneManager moves through for the sign-in.
 */
package com.prinevia.zips.intune;

/**
 * States of the Microsoft Intune sign-in (IntuneManager).
 */
public class InTuneState
{
	public enum State
	{
		IDLE,
		CANCELLED,
		ERROR
	}
}
