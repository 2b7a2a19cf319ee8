/*
 * Drives the account side of the SDK through the sdk proxy and checks the callback messages it
 * sends back. It covers init, login with getInfo, switch and logout, binding, role report,
 * language, sharing and exit. Each test starts from the state SdkHostTest resets. await is given
 * the number of replies expected so far on a callback name, so a later check reads an earlier
 * reply by index.
 */
package com.global.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.global.sdk.base.Config;
import com.teltetia.SdkProxy;

import org.junit.Test;

import standin.SdkPart;

public class AccountTest extends SdkHostTest {
    @Test
    public void initSdkSetsUpGmsdkAndStartsBilling() throws Exception {
        assertEquals(0, await("OnInitCallback", 1).get(0).getInt("code"));
        assertSame(activity, GMSDK.getActivity());
        // Billing setup starts on its own after init, and its answer reaches the GooglePayManager
        // log with code 3, Play Billing's billing-unavailable code.
        until(() -> logged("billingResult Code=3"));
    }

    @Test
    public void loginSwitchLogoutAndGetInfo() throws Exception {
        String uid = login();
        assertTrue(logged(" start loginCheckOrderRepair"));
        sdk.getInfo("uid");
        // An unknown key still answers, with CODE_UNSUPPORTED, so two replies are awaited and the
        // second is read by index 1.
        sdk.getInfo("nope");
        assertEquals(uid, await("OnGetInfoCallback", 2).get(0).getString("value"));
        assertEquals(SdkProxy.CODE_UNSUPPORTED, messages("OnGetInfoCallback").get(1).getInt("code"));

        sdk.switchAccount();
        String other = await("OnSwitchAccountCallback", 1).get(0).getString("uid");
        assertNotEquals(uid, other);
        sdk.logout();
        assertEquals(0, await("OnLogoutCallback", 1).get(0).getInt("code"));
        // Logout also clears the user held in Config.
        assertNull(Config.getInstance().getmUser());
    }

    @Test
    public void bindAccountNeedsSignIn() throws Exception {
        // Before login the bind is refused. After login the second reply, at index 1, succeeds
        // with code 0.
        sdk.bindAccount("google");
        assertEquals(SdkProxy.CODE_NOT_LOGGED_IN, await("OnBindAccountCallback", 1).get(0).getInt("code"));
        login();
        sdk.bindAccount("google");
        assertEquals(0, await("OnBindAccountCallback", 2).get(1).getInt("code"));
    }

    @Test
    public void reportLanguageShareAndExit() throws Exception {
        String uid = login();
        // The report fills Config's role info at once but reaches SdkPart's users map later, hence
        // the until before reading it.
        sdk.report("{'roleId':'r1','roleName':'Aria','serverId':'s1','serverName':'Dawn'}");
        assertEquals("Aria", Config.getInstance().getRoleInfo().roleName);
        until(() -> SdkPart.users.get(uid).role != null);
        assertEquals("Dawn", SdkPart.users.get(uid).role.get("serverName"));

        sdk.setLanguage("ko");
        // idle lets the locale change run on the main looper before the configuration is read.
        idle();
        assertEquals("ko", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());

        sdk.share("system", "join me");
        // The system share opens a chooser wrapping the text. The mail share is unsupported, and
        // its answer is the second share reply.
        sdk.share("mail", "join me");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("join me", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(SdkProxy.CODE_UNSUPPORTED, await("OnShareCallback", 2).get(1).getInt("code"));

        sdk.exit();
        assertEquals(0, await("OnExitCallback", 1).get(0).getInt("code"));
    }
}
