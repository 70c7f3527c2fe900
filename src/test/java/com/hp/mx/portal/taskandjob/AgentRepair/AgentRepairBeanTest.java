/*
 * Checks how AgentRepairBean picks its default read community from the shared SNMP default
 * credentials, and when its user info is valid.
 */
package com.hp.mx.portal.taskandjob.AgentRepair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.mx.nodesecurity.MxDefaultCredential;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.portal.ui.MxLoginBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AgentRepairBeanTest {

	private static void setDefaultCommunities(String... communities) {
		List list = new ArrayList();
		for (String community : communities)
			list.add(new MxDefaultCredential("" + list.size(), "snmp", community, ""));
		MxNodeAccessControllerFactory.getNodeAccessController().setDefaultNodeCredentialList(list, "snmp");
	}

	@Test
	public void initializeTakesFirstDefaultCommunityThatIsNeitherPublicNorEmpty() {
		// Public in any case and the empty string are skipped, so cms-ro wins over the later
		// second.
		setDefaultCommunities("public", "PuBlIc", "", "cms-ro", "second");
		AgentRepairBean bean = new AgentRepairBean();
		bean.initialize(new MxLoginBean(), null);
		assertEquals("cms-ro", bean.getSnmpCommunityString());

		setDefaultCommunities("Public", "");
		AgentRepairCommandToolParameters parameters = new AgentRepairCommandToolParameters();
		parameters.setSnmpCommunityString("old");
		// With no qualifying community, the existing value old is kept.
		parameters.getNonPublicCommunityString();
		assertEquals("old", parameters.getSnmpCommunityString());
	}

	@Test
	public void userInfoNeedsUserNameAndPassword() {
		AgentRepairBean bean = new AgentRepairBean();
		bean.initialize(new MxLoginBean(), null);
		bean.setUsername("root");
		bean.setPassword("secret");
		assertTrue(bean.isUserInfoValid());
		bean.setPassword("");
		assertFalse(bean.isUserInfoValid());
		bean.setUsername("");
		bean.setPassword("secret");
		assertFalse(bean.isUserInfoValid());
	}
}
