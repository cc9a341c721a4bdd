/*
 * Checks that proxy shutdown stops the login service, so a login gets -257. It also checks that a
 * second shutdown leaves NavNet running after it was re-initialised in between, so NavNet.shutdown
 * still succeeds.
 */
package com.ti.et.navnetcommproxy;

import static org.junit.Assert.assertEquals;

import com.ti.eps.navnet.IntegerBox;
import com.ti.eps.navnet.NavNet;
import com.ti.eps.navnet.NodeHandle;

import org.junit.Test;

public class ShutdownTest {
	@Test
	public void shutdownStopsLoginAndNavNetOnce() throws Exception {
		NavNetCommProxy proxy = NodeTestSupport.start();
		proxy.startLoginService();
		NodeHandle node = NavNet.attachNode(NodeTestSupport.info(0x0F, 3));
		NodeTestSupport.recorder.expect("nodeConnected");
		proxy.shutdown();
		assertEquals(-257, NavNet.loginNode(node, "ann", "pw", new IntegerBox(), new IntegerBox()));
		NavNet.init("");
		proxy.shutdown();
		assertEquals(1, NavNet.shutdown());
	}
}
