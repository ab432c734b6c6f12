/*
 * Holds process-wide camera status in static fields, so every caller sees the same values without
 * an instance. start() and stop() set state and active together, isCapturing and isPreviewing test
 * state codes 4 and 2, and getRatioIcon maps a ratio preference string to its drawable.
 */
package com.ss.camera.state;

import beautycam.image.photo.editor.R;

public final class CameraState {
	public static boolean paused			= false;
	public static boolean recording			= false;
	public static int state					= 0; // 0 after stop(), 1 after start(), 2: previewing, 4: capturing
	public static boolean active			= false;
	public static boolean previewing		= false;
	public static boolean locked			= false;
	public static boolean enabled			= false;
	public static boolean visible			= false;

	/**
	 * Nothing in this class sets state to 2 or 4; those values come only from direct writes to the
	 * public field.
	 */
	public static void start() {
		CameraState.state = 1;
		CameraState.active = true;
	}
	public static void stop() {
		CameraState.state = 0;
		CameraState.active = false;
	}
	public static boolean isActive() {
		return CameraState.active;
	}
	public static boolean isCapturing() {
		return CameraState.state == 4;
	}
	public static boolean isPreviewing() {
		return CameraState.state == 2;
	}

	/**
	 * ratio must be non-null because equals is called on it; any unmatched string returns
	 * ratio_none.
	 */
	public static int getRatioIcon(String ratio) {
		if(ratio.equals("preference_ratio_4x3")) {
			return R.drawable.ratio_3x4;
		} else if(ratio.equals("preference_ratio_1x1")) {
			return R.drawable.ratio_1x1;
		}
		return R.drawable.ratio_none;
	}
	
	/**
	 * Private, unlike the other fields, so it is reached only through setFlag and getFlag.
	 */
	private static boolean flag = false;

	public static void setFlag(boolean pFlag) {
		CameraState.flag = pFlag;
	}
	public static boolean getFlag() {
		return CameraState.flag;
	}
}
