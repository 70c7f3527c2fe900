/*
 * Stand-in for the CMS's running task, which holds the transaction it runs in.
 */
package com.hp.mx.core.taskmanager;

public class RunnableTask {
	private final Object transaction = new Object();

	public Object getTransaction() {
		return transaction;
	}
}
