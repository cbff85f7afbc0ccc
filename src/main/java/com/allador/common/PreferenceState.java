/*
 * Plain static fields, one copy per process, read and written directly.
 */
package com.allador.common;

/*
 * App-wide state flags shared by the activities and services
 */
public class PreferenceState {
	public static int appMode;
	public static boolean active;
	public static boolean disabled;
	public static boolean pttMainVisible;
	public static boolean recording;
}
