/*
 * Stand-in for the Ping++ SDK's com.pingplusplus.android.PingppLog (served by no registry; billing, so
 * a plain stand-in). Only the flag the app sets.
 */
package com.pingplusplus.android;

public class PingppLog {

	public static boolean DEBUG = false;
}
