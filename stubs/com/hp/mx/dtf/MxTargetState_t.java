/*
 * Stand-in for the CMS's task target states.
 */
package com.hp.mx.dtf;

public enum MxTargetState_t {
	RUNNING, CANCELLED, FAILED, SKIPPED, COMPLETE
}
