/*
 * Checks through the "Unity" log that, after initSdk("GameRoot"), OnInitCallback reports code 0
 * and an unknown plugin type still reaches GameRoot's OnPluginCallback with
 * SdkProxy.CODE_UNSUPPORTED.
 */
package com.teltetia;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class BridgeTest extends UnityHostTest {
    @Test
    public void initSdkKeepsTheGameObjectForEveryCallback() throws Exception {
        List<JSONObject> init = await("OnInitCallback", 1);
        assertEquals(0, init.get(0).getInt("code"));

        sdk.plugin("NoSuchPlugin", "");
        idle();
        assertEquals(SdkProxy.CODE_UNSUPPORTED, await("OnPluginCallback", 1).get(0).getInt("code"));
    }
}
