/*
 * Stand-in for the CMS's base exception.
 */
package com.hp.mx.exceptions;

public class MxException extends Exception {
	public MxException(String message) {
		super(message);
	}
}
