/*
 * Checks the exact text HPRepairXml.write produces from its public fields, both for a full input
 * and for SNMP-only inputs.
 */
package com.hp.mx.core.tools.configrepairagents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

import org.junit.Test;

public class HPRepairXmlTest {

	private static String write(HPRepairXml xml) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(bytes, "UTF-8");
		xml.write(writer);
		// OutputStreamWriter buffers, so without flush the byte array could miss the written text.
		writer.flush();
		return bytes.toString("UTF-8");
	}

	@Test
	public void writesEveryPartOfAFullInput() throws Exception {
		HPRepairXml xml = new HPRepairXml();
		xml.snmpread = "ro";
		xml.set_traps = true;
		xml.snmptraps = "cms,cms.corp,10.0.0.1";
		xml.cert_cn = "cms";
		xml.admin_hash = "AH";
		xml.verify_hash = "VH";
		xml.ssh_type = "host";
		xml.ssh_usernames = "root";
		xml.ssh_hostnames = "cms";
		// Elements come in the order trust, snmp, legacy, ssh; the hostnames use is both when read
		// and traps are set, and the ssh elements have no line breaks around them.
		assertEquals("<?xml version=\"1.0\" ?>\n<repair-settings-input-file>\n"
				+ "    <trust mode=\"certificate\">\n       <cert-cn>cms</cert-cn>\n    </trust>\n"
				+ "    <snmp>\n        <community-string type=\"read\">ro</community-string>\n"
				+ "        <hostnames use=\"both\">cms,cms.corp,10.0.0.1</hostnames>\n    </snmp>\n"
				+ "    <legacy>\n        <admin>\n            <password-hash>AH</password-hash>\n"
				+ "            <verify-hash>VH</verify-hash>\n        </admin>\n    </legacy>\n"
				+ "    <ssh type=\"host\">root</ssh>    <ssh-hostnames>cms</ssh-hostnames>"
				+ "</repair-settings-input-file>", write(xml));
	}

	@Test
	public void snmpOnlyInputNamesTheUseOfTheHostnames() throws Exception {
		HPRepairXml readOnly = new HPRepairXml();
		readOnly.snmpread = "ro";
		String written = write(readOnly);
		// With only a read community, the hostnames use is readonly.
		assertTrue(written, written.contains("<hostnames use=\"readonly\">null</hostnames>"));
		// Unset trust, legacy and ssh fields write nothing, so snmp closes the document.
		assertTrue(written, written.endsWith("    </snmp>\n</repair-settings-input-file>"));

		HPRepairXml trapsOnly = new HPRepairXml();
		trapsOnly.set_traps = true;
		trapsOnly.snmptraps = "cms";
		written = write(trapsOnly);
		// With only traps, no community-string element is written and the use is hostonly.
		assertTrue(written, written.contains("<snmp>\n        <hostnames use=\"hostonly\">cms</hostnames>"));
	}
}
