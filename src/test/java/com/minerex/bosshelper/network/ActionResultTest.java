/*
 * Checks how ActionResult reads a server reply. The one-argument form needs the capitalised
 * integer key and valid JSON; otherwise it gives AR_E_JSONERROR and no JSON object. The
 * two-argument form reads the lower-case string key first, then the capitalised one, and counts a
 * reply with neither as success.
 */
package com.minerex.bosshelper.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionResultTest {
	@Test
	public void readsTheCapitalisedIntForm() throws Exception {
		// 0 means success, and the reply's other fields stay reachable through getJsonObject.
		ActionResult ok = new ActionResult("{\"ActionResult\":0,\"Name\":\"Li\"}");
		assertTrue(ok.isActionSucess());
		assertEquals("Li", ok.getJsonObject().getString("Name"));

		ActionResult refused = new ActionResult("{\"ActionResult\":45}");
		assertFalse(refused.isActionSucess());
		assertEquals(45, refused.getActionResult());
	}

	@Test
	public void oneArgumentFormRequiresTheKeyAndValidJson() {
		// This form ignores the lower-case key, even when it holds a valid 0.
		ActionResult noKey = new ActionResult("{\"actionResult\":\"0\"}");
		assertEquals(ActionResult.AR_E_JSONERROR, noKey.getActionResult());
		assertNull(noKey.getJsonObject());
		assertEquals(ActionResult.AR_E_JSONERROR, new ActionResult("").getActionResult());
	}

	@Test
	public void twoArgumentFormPrefersLowerCaseThenCapitalisedThenSuccess() {
		// With both keys present, the lower-case "30" wins over the capitalised 0.
		assertEquals(30, new ActionResult("{\"actionResult\":\"30\",\"ActionResult\":0}", "").getActionResult());
		assertEquals(20, new ActionResult("{\"ActionResult\":20}", "").getActionResult());
		ActionResult none = new ActionResult("{\"currentTime\":5}", "");
		assertTrue(none.isActionSucess());
		assertEquals(5, none.getJsonObject().optInt("currentTime"));
		// "0.0" is not an integer string, so the whole result falls back to the JSON error with no
		// object.
		ActionResult notInt = new ActionResult("{\"actionResult\":\"0.0\"}", "");
		assertEquals(ActionResult.AR_E_JSONERROR, notInt.getActionResult());
		assertNull(notInt.getJsonObject());
	}
}
