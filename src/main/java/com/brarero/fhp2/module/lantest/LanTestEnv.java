/*
 * Holds a process-wide stop flag, volatile so a write on one thread is seen by others.
 */
package com.brarero.fhp2.module.lantest;

public class LanTestEnv {
	public static volatile boolean forceStop = false;
}
