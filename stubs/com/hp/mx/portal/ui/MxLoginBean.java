/*
 * Stand-in for the CMS's signed-in user of the portal.
 */
package com.hp.mx.portal.ui;

public class MxLoginBean {
}
