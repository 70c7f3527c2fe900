package com.hp.mx.core.tools.configrepairagents;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Class for creating Agent Repair XML input file
 */
public class HPRepairXml {
	
	public boolean set_traps = false;
	public String snmpread = null;
	public String snmptraps = null;
	public String cert_cn = null;
	public String admin_hash = null;
	public String verify_hash = null;
	
	public String ssh_type = null;
	public String ssh_usernames = null;
	public String ssh_hostnames = null;

	/**
	 * Constructor
	 */
	HPRepairXml() {}
	
	/*---------------------------------------------------------------------
	 * FUNCTION: write 
	 * 
	 * Writes an XML file to record the input parameters for running Repair XE
	 *---------------------------------------------------------------------*/
	public boolean write(OutputStreamWriter file) {
		try {
			file.write("<?xml version=\"1.0\" ?>\n");
			file.write("<repair-settings-input-file>\n");
			if (!isEmpty(cert_cn)) {
				file.write("    <trust mode=\"certificate\">\n");
				file.write("       <cert-cn>" + escape(cert_cn) + "</cert-cn>\n");
				file.write("    </trust>\n");
			}
			
			if (!isEmpty(snmptraps) || !isEmpty(snmpread)) {
				// <snmp> </snmp> block for community strings and trap info
				file.write("    <snmp>\n");

				// value of the 'use' attribute of hostnames, selected by read string and trap settings
				String[] hostname_usage = { "", "readonly", "hostonly", "both" };
				// Bit 0 is set when a read string is present and bit 1 when traps are set, so the
				// pair picks the 'use' value: read only gives 1 "readonly", traps only gives 2
				// "hostonly", both gives 3 "both".
				int index = 0;
				
				if (!isEmpty(snmpread)) {
					index |= 1;
					file.write("        <community-string type=\"read\">" + escape(snmpread) + "</community-string>\n");
				}

				if (set_traps)
					index |= 2;
				
				// With no read string and traps off, index stays 0 and the attribute is written as
				// an empty string.
				file.write("        <hostnames use=\"" + hostname_usage[index] + "\">" + escape(snmptraps) + "</hostnames>\n");
				file.write("    </snmp>\n");
			}
			
			// The verify hash is written only alongside a non-empty admin hash, never on its own.
			if (!isEmpty(admin_hash)) {
				file.write("    <legacy>\n");
				file.write("        <admin>\n");
				file.write("            <password-hash>" + escape(admin_hash) + "</password-hash>\n");
				file.write("            <verify-hash>" + escape(verify_hash) + "</verify-hash>\n");
				file.write("        </admin>\n");
				file.write("    </legacy>\n");
			}
			
			// The ssh and ssh-hostnames elements are written with no trailing newline, unlike the
			// other elements.
			if (!isEmpty(ssh_type))
				file.write("    <ssh type=\"" + escape(ssh_type) + "\">" + escape(ssh_usernames) + "</ssh>");
			
			if (!isEmpty(ssh_hostnames))
				file.write("    <ssh-hostnames>" + escape(ssh_hostnames) + "</ssh-hostnames>");
			
			file.write("</repair-settings-input-file>");
		} catch (IOException e) {
			// the file may end part way through
			return false;
		}
		return true;
	}

	/**
	 * Escapes the XML markup characters of a value; null is written as "null".
	 */
	private String escape(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/**
	 * Treats both null and the zero-length string as empty.
	 */
	private boolean isEmpty(String s) {
		if (s == null || s.length() == 0)
			return true;
		return false;
	}
}
