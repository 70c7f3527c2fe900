/*
 * Runs ConfigureOrRepairAgentSettings on one device the way a stored task runs: a settings map
 * fills the wizard bean, and its parameters are written as XML, loaded back and prepared. The task
 * is then started, run and completed. Tests check the recorded target state, the output and error
 * lines, and in some cases the messages logged at FINEST. The logger and MX_BASE_DIR are
 * process-wide, and finally blocks restore them.
 */
package com.hp.mx.core.tools.configrepairagents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.mx.core.nodemanager.XeDevice;
import com.hp.mx.core.taskmanager.RunAgentRepairTask;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.nodesecurity.MxDefaultCredential;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.portal.taskandjob.AgentRepair.AgentRepairBean;
import com.hp.mx.utilities.MxGetHostName;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class ConfigureOrRepairAgentSettingsTest {
	/**
	 * Name of the machine running the tests; the expected trap destination and trust certificate
	 * path are built from it.
	 */
	private static final String HOST = MxGetHostName.getHostname();

	/** The CMS's way: the wizard's settings are stored, loaded and run on the target. */
	private static ConfigureOrRepairAgentSettings run(XeDevice device, boolean cancelled, String... settings)
			throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		values.put("user", "root");
		values.put("password", "secret");
		// Settings are name, value pairs added to the fixed user and password; an odd count throws
		// ArrayIndexOutOfBoundsException, and a repeated name keeps the later value.
		for (int i = 0; i < settings.length; i += 2)
			values.put(settings[i], settings[i + 1]);
		AgentRepairBean bean = RunAgentRepairTask.wizard(values);
		bean.setArgumentValues();
		String storedTask = bean.getTaskUserParameters().writeXeXmlDataString();
		ConfigureOrRepairAgentSettings task = new ConfigureOrRepairAgentSettings();
		// Set before run so the run already sees the task as cancelled.
		task.setTaskCancelled(cancelled);
		RunAgentRepairTask.run(task, RunAgentRepairTask.load(storedTask), device);
		return task;
	}

	/** Runs the task with its debug log at FINEST and adds the log's messages to log. */
	private static ConfigureOrRepairAgentSettings logged(final List<String> log, XeDevice device,
			String... settings) throws Exception {
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				// Only the raw, unformatted message is kept, so checks match the text exactly as
				// logged, trailing newline included.
				log.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger logger = Logger.getLogger(ConfigureOrRepairAgentSettings.class.getName());
		logger.setLevel(Level.FINEST);
		logger.addHandler(handler);
		try {
			return run(device, false, settings);
		} finally {
			logger.removeHandler(handler);
			// A null level makes the logger inherit its parent's level again; finally restores it
			// even when the run throws.
			logger.setLevel(null);
		}
	}

	private static String output(ConfigureOrRepairAgentSettings task) {
		// Output lines, an errors: marker, then error lines; the result is both the searched text
		// and the assertion message.
		return String.join("\n", task.getOutput()) + "\nerrors:\n" + String.join("\n", task.getErrors());
	}

	private static int count(List credentials, String community) {
		int found = 0;
		for (Object credential : credentials)
			found += ((MxDefaultCredential) credential).getUsername().equals(community) ? 1 : 0;
		return found;
	}

	@Test
	public void linuxTargetGetsItsSettingsAndTheCommunityIsAddedOnce() throws Exception {
		// Two identical runs; the count below shows the second run did not add the community to
		// the default list again.
		for (int i = 0; i < 2; i++) {
			ConfigureOrRepairAgentSettings task = run(new XeDevice("localhost", "LINUX"), false, "snmpread",
					"linux-ro", "trap", "yes", "trust", "certificate", "legacy", "admin-pw", "ssh", "host");
			String output = output(task);
			assertEquals(output, MxTargetState_t.COMPLETE, task.getTargetState());
			assertTrue(output, output.contains("The Linux agent settings were configured.\nrepairlinux on"));
			assertTrue(output, output.contains("SNMP read community: linux-ro\nSNMP trap destination (CMS): "
					+ HOST + "\ntrust certificate: /var/opt/mx/tmp/" + HOST + ".pem\nadmin password: admin-pw\n"));
		}
		assertEquals(1, count(MxNodeAccessControllerFactory.getNodeAccessController()
				.getDefaultNodeCredentialList("snmp"), "linux-ro"));
	}

	@Test
	public void hpuxTargetRunsItsScriptAndReportsTheWbemCertificateFailure() throws Exception {
		List<String> log = new ArrayList<String>();
		ConfigureOrRepairAgentSettings task = logged(log, new XeDevice("localhost", "HPUX"), "snmpread", "ux-ro",
				"wbemcert", "yes");
		String output = output(task);
		String delete = "/opt/wbem/sbin/cimtrust -r -i \"";
		// The removal command must appear twice, once for each order of the certificate subject's
		// components.
		assertTrue(log.toString(), log.contains(delete + "/O=CMS stand-in/CN=cms\" -S \"/O=CMS stand-in/CN=cms\"\n"));
		assertTrue(log.toString(), log.contains(delete + "/CN=cms/O=CMS stand-in\" -S \"/CN=cms/O=CMS stand-in\"\n"));
		assertTrue(output, output.contains("The HP-UX agent settings were configured.\nrepairhpux on"));
		assertTrue(output, output.contains("SNMP read community: ux-ro"));
		assertTrue(output, output.contains("The WBEM certificate could not be configured."));
		assertTrue(output, output.contains("cimtrust"));
		assertEquals(output, MxTargetState_t.FAILED, task.getTargetState());
	}

	@Test
	public void unreadableWbemCertificateIsReportedAndNotInstalled() throws Exception {
		new ConfigureOrRepairAgentSettings(); // its repair scripts stay those of the stand-in install folder
		String base = System.getProperty("MX_BASE_DIR");
		// A base folder whose certificate file holds non-certificate text; sslclivermode is copied
		// from the current base so only the certificate differs.
		Path broken = Files.createTempDirectory("mx");
		Files.createDirectories(broken.resolve("bin"));
		Files.createDirectories(broken.resolve("certstor"));
		Files.copy(Paths.get(base, "bin", "sslclivermode"), broken.resolve("bin/sslclivermode"));
		Files.write(broken.resolve("certstor/hpsimwbem.cert"), "no certificate".getBytes());
		// Switched only after the constructor call above, and restored in finally so later tests
		// use the original folder.
		System.setProperty("MX_BASE_DIR", broken.toString());
		ConfigureOrRepairAgentSettings task;
		try {
			task = run(new XeDevice("localhost", "HPUX"), false, "wbemcert", "yes");
		} finally {
			System.setProperty("MX_BASE_DIR", base);
		}
		String output = output(task);
		assertEquals(output, MxTargetState_t.FAILED, task.getTargetState());
		assertTrue(output, output.contains("The WBEM certificate could not be configured."));
		// No cimtrust text appears, so the failure is reported without any cimtrust command
		// output.
		assertFalse(output, output.contains("cimtrust"));
	}

	@Test
	public void windowsStepsAndUnknownOsWithNoSshAnswerFailToCopyTheRepairFiles() throws Exception {
		for (String os : new String[] { "WINNT", "" }) {
			List<String> log = new ArrayList<String>();
			ConfigureOrRepairAgentSettings task = logged(log, new XeDevice("localhost", os), "snmpread", "win-ro",
					"domain", "corp");
			String output = output(task);
			assertEquals(output, MxTargetState_t.FAILED, task.getTargetState());
			// List.contains needs an output line equal to this whole text.
			assertTrue(output, task.getOutput().contains("The repair folder could not be created on the system."));
			assertFalse(output, output.contains("repairlinux"));
			// smbclient is given the password outside its command line, and the domain and user joined by one backslash
			assertTrue(log.toString(), log.stream().anyMatch(line -> line.contains(" -U corp\\root -c mkdir")));
			assertFalse(log.toString(), log.stream().anyMatch(line -> line.contains("secret")));
		}
	}

	@Test
	public void cancelledDeletedAndAddresslessTargetsRunNothing() throws Exception {
		XeDevice deleted = new XeDevice("localhost", "LINUX");
		deleted.setDeviceDeleted(true);
		// Each case holds a device, a cancelled flag and the expected state; a name under .invalid
		// resolves to no address, so canDeviceBePolled is false.
		Object[][] cases = { { new XeDevice("localhost", "LINUX"), true, MxTargetState_t.CANCELLED },
				{ deleted, false, MxTargetState_t.FAILED },
				{ new XeDevice("no-such-host.invalid", "LINUX"), false, MxTargetState_t.SKIPPED } };
		for (Object[] c : cases) {
			ConfigureOrRepairAgentSettings task = run((XeDevice) c[0], (Boolean) c[1], "snmpread", "none-ro");
			String output = output(task);
			assertEquals(output, c[2], task.getTargetState());
			// No text containing repair may appear, which rules out both the script names and the
			// repair folder message.
			assertFalse(output, output.contains("repair"));
		}
	}
}
