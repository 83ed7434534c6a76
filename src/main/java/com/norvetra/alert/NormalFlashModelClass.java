/*
 * Holds one step of a blink pattern: HomePage turns the flash off blinkingLimit ms after it comes
 * on, and turns it on again nextBlinkingTime ms after that same start.
 */
package com.norvetra.alert;

public class NormalFlashModelClass {

	private long blinkingLimit;
	private long nextBlinkingTime;
	
	public NormalFlashModelClass(long blinkingLimit, long nextBlinkingTime)
	{
		this.blinkingLimit = blinkingLimit;
		this.nextBlinkingTime = nextBlinkingTime;
	}

	public long getBlinkingLimit() {
		return blinkingLimit;
	}

	public void setBlinkingLimit(long blinkingLimit) {
		this.blinkingLimit = blinkingLimit;
	}

	public long getNextBlinkingTime() {
		return nextBlinkingTime;
	}

	public void setNextBlinkingTime(long nextBlinkingTime) {
		this.nextBlinkingTime = nextBlinkingTime;
	}
}
