/*
 * Stand-in for the CMS's XML serialization of an object: one "xeobject"
 * element holding a "property" element for each named value.
 */
package com.hp.mx.core.utilities.xmlserialize;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XeXmlHelper {
	public static String classHeader(String className, String version) {
		return "<xeobject class=\"" + escape(className) + "\" version=\"" + escape(version) + "\">";
	}

	public static String simpleStringProperty(String name, String value) {
		return "<property name=\"" + escape(name) + "\">" + escape(value) + "</property>";
	}

	public static String classTrailer() {
		return "</xeobject>";
	}

	/**
	 * @param parent the parsed "xeobject" element
	 */
	public static String getSimplePropertyByName(String name, Node parent) throws XeXmlException {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(((Element) child).getAttribute("name")))
				return child.getTextContent();
		}
		throw new XeXmlException("no property " + name);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
