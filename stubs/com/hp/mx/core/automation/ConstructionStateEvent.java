/*
 * Stand-in for the CMS's event that a task's run starts or ends.
 */
package com.hp.mx.core.automation;

public class ConstructionStateEvent {
}
