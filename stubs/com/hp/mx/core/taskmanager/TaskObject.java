/*
 * Stand-in for the CMS's stored task.
 */
package com.hp.mx.core.taskmanager;

public class TaskObject {
}
