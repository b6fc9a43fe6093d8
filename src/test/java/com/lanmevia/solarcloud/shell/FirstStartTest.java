/*
 * Walks a first start from the welcome screen through the module chooser and the login form to the
 * main screen, opening each screen that next() finds started.
 */
package com.lanmevia.solarcloud.shell;

import com.lanmevia.solarcloud.ActivityModelChoose;
import com.lanmevia.solarcloud.MainActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.application.assist.WelcomeActivity;
import com.lanmevia.solarcloud.feature.person.authorization.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends Cloud {

    @Test
    public void firstStartGoesThroughLoginToTheMainScreen() throws Exception {
        // The account must exist on the server before the form is submitted, or the login would
        // not reach the main screen.
        server.addUser("alice", "secret1");
        WelcomeActivity welcome = open(WelcomeActivity.class);
        ActivityModelChoose choose = next(welcome, ActivityModelChoose.class);
        click(choose, R.id.button_module_cloud);
        LoginActivity login = next(choose, LoginActivity.class);
        type(login, R.id.username, "alice");
        type(login, R.id.password, "secret1");
        click(login, R.id.login_submit);
        MainActivity main = next(login, MainActivity.class);
        // An attached user fragment shows that the main screen built its content after the login.
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.fragment_user));
    }
}
