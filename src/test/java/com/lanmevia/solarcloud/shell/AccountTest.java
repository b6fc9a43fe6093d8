/*
 * Drives the signed-in user's account screens under Robolectric against the shared test server
 * from Cloud. Each test signs a fresh user in through main(), clicks into a screen, and waits with
 * until() for the network replies. It then checks the result on the server or in LoginDataUtil.
 * The server lives for the whole class, so each test uses its own user name, and the version test
 * puts the server's version back afterwards so that later tests see no update dialog.
 */
package com.lanmevia.solarcloud.shell;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.solarcloud.MainActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.application.assist.AboutUsActivity;
import com.lanmevia.solarcloud.application.assist.ActivityPrivacy;
import com.lanmevia.solarcloud.feature.person.authorization.login.LoginActivity;
import com.lanmevia.solarcloud.feature.person.exhibition.MyGroupActivity;
import com.lanmevia.solarcloud.feature.person.modification.password.ModifyPasswordActivity;
import com.lanmevia.solarcloud.util.LoginDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Cloud {

    @Test
    public void changePasswordFromThePersonTab() throws Exception {
        MainActivity main = main("gina");
        click(main, R.id.person_modify_password);
        ModifyPasswordActivity modify = next(main, ModifyPasswordActivity.class);
        // The captcha image loads over the network, so waiting for its drawable makes sure
        // lastCaptcha() holds the code this screen fetched before that code is typed in.
        until(() -> ((ImageView) modify.findViewById(R.id.verification_image)).getDrawable() != null);
        type(modify, R.id.old_password, "secret1");
        type(modify, R.id.new_password, "changed1");
        type(modify, R.id.new_password_confirm, "changed1");
        type(modify, R.id.verification_code, server.lastCaptcha());
        click(modify, R.id.modify_password_submit);
        // The screen finishes only once the change has gone through, so both assertions run after
        // the reply, and the saved password must match the one on the server.
        until(modify::isFinishing);
        assertEquals("changed1", server.passwordOf("gina"));
        assertEquals("changed1", LoginDataUtil.getPassword());
    }

    @Test
    public void expiredSessionBringsTheReLoginDialog() throws Exception {
        MainActivity main = main("hal");
        // Expiring every session after sign-in means the groups screen's request meets a timed-out
        // session, which the app must answer with the login_timeout dialog.
        server.expireSessions();
        click(main, R.id.person_group);
        MyGroupActivity groups = next(main, MyGroupActivity.class);
        String expired = groups.getString(R.string.login_timeout);
        until(() -> dialog() != null && dialog().isShowing() && expired.equals(dialogMessage()));
        // button1 is the dialog's positive button, and pressing it must start the login screen
        // from the groups screen, which next() asserts.
        dialogClick(android.R.id.button1);
        next(groups, LoginActivity.class);
    }

    @Test
    public void profileIsShownAndSaved() throws Exception {
        MainActivity main = main("ivy");
        // The login name comes from the profile reply, so waiting for it keeps that reply from
        // later overwriting the values typed below.
        until(() -> "ivy".equals(((TextView) main.findViewById(R.id.person_login_name)).getText().toString()));
        type(main, R.id.person_nickname, "Ivy P");
        type(main, R.id.person_mobile, "5550111");
        click(main, R.id.person_save);
        // profileOf returns the stored fields in order: index 0 holds the nickname and index 1 the
        // mobile number, as the typed values show.
        until(() -> "Ivy P".equals(server.profileOf("ivy")[0]));
        assertEquals("5550111", server.profileOf("ivy")[1]);
    }

    @Test
    public void logOutForgetsThePasswordAndOpensLogin() throws Exception {
        MainActivity main = main("jon");
        click(main, R.id.person_logout);
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logout leaves an empty string as the saved password and marks a new login as needed.
        assertEquals("", LoginDataUtil.getPassword());
        assertTrue(LoginDataUtil.isNeedLogin(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aboutAndPrivacyShowTheirPages() throws Exception {
        MainActivity main = main("kai");
        click(main, R.id.person_about);
        AboutUsActivity about = next(main, AboutUsActivity.class);
        assertEquals(AboutUsActivity.INTRODUCE_EN_URL, shadowOf(about.mWebView).getLastLoadedUrl());
        // The click goes to main again, not to the about screen, and next() takes main's next
        // started activity, the one after the about start it has already consumed.
        click(main, R.id.person_privacy);
        ActivityPrivacy privacy = next(main, ActivityPrivacy.class);
        assertEquals("file:///android_asset/license/userPrivacy.html",
                shadowOf((WebView) privacy.findViewById(R.id.license_webview)).getLastLoadedUrl());
    }

    @Test
    public void newerVersionOnTheServerBringsTheUpdateDialog() throws Exception {
        // Version 99 is set before main() so that the update check made when the main screen
        // starts finds a newer version; false marks the update as not forced.
        server.setVersion(99, "9.9", false);
        MainActivity main = main("kim");
        String text = main.getString(R.string.update_find_version);
        until(() -> dialog() != null && text.equals(dialogMessage()));
        // An old version is restored because the same server serves every later test in this
        // class.
        server.setVersion(1, "1.0", false);
    }
}
