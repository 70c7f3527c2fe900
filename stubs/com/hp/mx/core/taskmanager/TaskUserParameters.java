/*
 * Stand-in for the CMS's base of a task's user settings.
 */
package com.hp.mx.core.taskmanager;

public class TaskUserParameters {
}
