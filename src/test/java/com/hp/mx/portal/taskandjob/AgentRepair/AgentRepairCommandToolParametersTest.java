/*
 * Checks how AgentRepairCommandToolParameters is stored and run. Its XML keeps no clear password,
 * only the ids of the login and legacy credentials, which are kept in the node access controller
 * under AgentRepair. Loading restores every setting, and a clone shares the ids, so deleting it
 * removes both credentials. The prepared argument list carries password server tokens, and the
 * task's completion removes them.
 */
package com.hp.mx.portal.taskandjob.AgentRepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.hp.mx.core.automation.ConstructionStateEvent;
import com.hp.mx.core.taskmanager.RunAgentRepairTask;
import com.hp.mx.core.tools.configrepairagents.ConfigureOrRepairAgentSettings;
import com.hp.mx.dtf.MxDTFPasswordServer;
import com.hp.mx.nodesecurity.MxCredential;
import com.hp.mx.nodesecurity.MxNodeAccessController;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class AgentRepairCommandToolParametersTest {
	private static final MxNodeAccessController STORE = MxNodeAccessControllerFactory.getNodeAccessController();

	private static AgentRepairCommandToolParameters filled() {
		AgentRepairCommandToolParameters parameters = new AgentRepairCommandToolParameters();
		parameters.setUsername("admin");
		parameters.setPassword("login-pw");
		parameters.setDomain("corp");
		// The community holds +, $, % and a space, to check how it is encoded in the arguments.
		parameters.setSnmpCommunityString("ro+c$x%1 y");
		parameters.setFixSnmpTrapDestination("yes");
		parameters.setTrustMode("certificate");
		parameters.setLegacyPassword("legacy-pw");
		parameters.setLanguage("en");
		parameters.setSshMode("host");
		parameters.setWbemEvents("yes");
		parameters.setWbemCert("no");
		// These update flags are compared after loading but do not appear in the argument list,
		// and neither does the language.
		parameters.setUpdateReadCommunityString("true");
		parameters.setUpdateLegacyPassword("false");
		return parameters;
	}

	private static List<String> settings(AgentRepairCommandToolParameters p) {
		return Arrays.asList(p.getUsername(), p.getPassword(), p.getDomain(), p.getSnmpCommunityString(),
				p.isFixingSnmpTrapDestination(), p.getTrustMode(), p.getLegacyPassword(), p.getLanguage(),
				p.getSshMode(), p.getWbemEvents(), p.getWbemCert(), p.getUpdateReadCommunityString(),
				p.getUpdateLegacyPassword());
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	@Test
	public void savedTaskLoadsBackWithCredentialsFromTheStore() throws Exception {
		AgentRepairCommandToolParameters saved = filled();
		String xml = saved.writeXeXmlDataString();
		assertFalse(xml.contains("login-pw") || xml.contains("legacy-pw"));
		Element element = parse(xml);
		String loginId = saved.getXeXmlDataProperty(element, "login");
		String legacyId = saved.getXeXmlDataProperty(element, "admin");
		assertNotEquals(loginId, legacyId);
		MxCredential login = STORE.getNodeCredential(loginId, "AgentRepair");
		MxCredential legacy = STORE.getNodeCredential(legacyId, "AgentRepair");
		// The legacy password is stored under the user name administrator, not under the login
		// user.
		assertEquals(Arrays.asList("admin", "login-pw", "administrator", "legacy-pw"),
				Arrays.asList(login.getUsername(), login.getPassword(), legacy.getUsername(), legacy.getPassword()));

		AgentRepairCommandToolParameters loaded = new AgentRepairCommandToolParameters();
		loaded.readXeXmlData(element);
		assertEquals(settings(saved), settings(loaded));

		AgentRepairCommandToolParameters empty = new AgentRepairCommandToolParameters();
		empty.readXeXmlData(parse("<xeobject/>"));
		// Missing properties load as empty strings for all 13 settings rather than failing.
		assertEquals(Arrays.asList("", "", "", "", "", "", "", "", "", "", "", "", ""), settings(empty));
	}

	@Test
	public void copyKeepsSettingsAndIdsAndDeleteRemovesBothCredentials() throws Exception {
		AgentRepairCommandToolParameters saved = filled();
		Element original = parse(saved.writeXeXmlDataString());
		AgentRepairCommandToolParameters copy = (AgentRepairCommandToolParameters) saved.clone();
		assertEquals(settings(saved), settings(copy));
		Element copied = parse(copy.writeXeXmlDataString());
		for (String id : new String[] { "login", "admin" })
			assertEquals(saved.getXeXmlDataProperty(original, id), copy.getXeXmlDataProperty(copied, id));

		// Deleting through the copy therefore removes the credentials the original saved.
		copy.cleanupForDeleteTask(null);
		assertNull(STORE.getNodeCredential(saved.getXeXmlDataProperty(original, "login"), "AgentRepair"));
		assertNull(STORE.getNodeCredential(saved.getXeXmlDataProperty(original, "admin"), "AgentRepair"));
	}

	@Test
	public void commandLineCarriesTokensUntilTheRunEnds() throws Exception {
		AgentRepairCommandToolParameters parameters = RunAgentRepairTask.load(filled().writeXeXmlDataString());
		List arguments = parameters.getArgumentValues();
		MxDTFPasswordServer server = MxDTFPasswordServer.getInstance();
		String pass = parameters.getEncPass();
		String admin = parameters.getEncElmPassword();
		// Encoding traced: + becomes $2B, $ becomes $24, % becomes $25 and the space becomes +, so
		// ro+c$x%1 y gives ro$2Bc$24x$251+y; both passwords appear only as tokens.
		assertEquals(Arrays.asList("user=admin", "pass=" + pass, "dom=corp", "read=ro$2Bc$24x$251+y",
				"trap=yes", "trust=certificate", "admin=" + admin, "ssh=host", "wbem=yes", "wbemcert=no"),
				arguments);
		// While the run is prepared, the tokens map back to the clear passwords.
		assertEquals("login-pw", server.decodePW(pass));
		assertEquals("legacy-pw", server.decodePW(admin));

		ConfigureOrRepairAgentSettings task = new ConfigureOrRepairAgentSettings();
		task.setDataModel(parameters);
		// Completing the run removes both tokens from the password server, so they no longer
		// decode.
		task.constructionCompleted(new ConstructionStateEvent());
		assertNull(server.decodePW(pass));
		assertNull(server.decodePW(admin));

		// Index 2 is dom and index 6 is admin, in the order above; an empty domain and a blank
		// legacy password both give a single space after the equals sign instead of a token.
		parameters.setDomain("");
		parameters.setLegacyPassword(" ");
		parameters.prepareToRun();
		assertEquals("dom= ", parameters.getArgumentValues().get(2));
		assertEquals("admin= ", parameters.getArgumentValues().get(6));
	}
}
