/*
 * Stand-in for the CMS's XML reading failure.
 */
package com.hp.mx.core.utilities.xmlserialize;

public class XeXmlException extends Exception {
	public XeXmlException(String message) {
		super(message);
	}
}
