/*
 * Holds a blinking limit and a next blinking time as longs, both set in the constructor and
 * readable or replaceable through plain getters and setters, with no checks on their values.
 */
package com.norvetra.alert;

public class DiscoFlashModelClass {
	/**
	 * Blinking limit and next blinking time for the disco flash
	 * 
	 */
	private long blinkingLimit, nextBlinkingTime;

	public DiscoFlashModelClass(long blinkingTime, long nextTime) {
		this.blinkingLimit = blinkingTime;
		this.nextBlinkingTime = nextTime;
	}

	public long getBlinkingLimit() {
		return blinkingLimit;
	}

	public void setBlinkingLimit(long blinkingTime) {
		this.blinkingLimit = blinkingTime;
	}

	public long getNextBlinkingTime() {
		return nextBlinkingTime;
	}

	public void setNextBlinkingTime(long nextTime) {
		this.nextBlinkingTime = nextTime;
	}

}
