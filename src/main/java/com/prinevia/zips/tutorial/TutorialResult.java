/*
 * Holds a tutorial type together with the status it ended in. Instances come only from create, and
 * because there are no setters the pair does not change afterwards.
 */
package com.prinevia.zips.tutorial;

public class TutorialResult
{
	private TutorialType type;
	private TutorialStatus result;

	private TutorialResult(TutorialType type, TutorialStatus status)
	{
		this.type = type;
		this.result = status;
	}

	public static TutorialResult create(TutorialType type, TutorialStatus status)
	{
		return new TutorialResult(type, status);
	}

	public TutorialStatus getResult()
	{
		return result;
	}

	public TutorialType getType()
	{
		return type;
	}
}
