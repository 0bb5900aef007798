package com.ralrotia.core;

/**
 * Switches that keep the floating window hidden: blocked by the game, or suspended while an SDK
 * screen is in front.
 */
public class SdkFlags {
	/**
	 * Both start false, so nothing here hides the window until one is set.
	 */
	public static boolean floatWindowBlocked = false;
	public static boolean floatWindowSuspended = false;
}
