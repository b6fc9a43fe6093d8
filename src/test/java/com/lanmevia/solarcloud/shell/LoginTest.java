/*
 * Covers the login screen's paths against the test server: repeated wrong passwords that bring up
 * a captcha, registration, and a password reset with a mailed code. Each test opens LoginActivity
 * directly, fills fields with type(), submits with click(), and follows the started screens with
 * next(). Each one ends when the main screen opens.
 */
package com.lanmevia.solarcloud.shell;

import android.view.View;
import android.widget.ImageView;

import com.lanmevia.solarcloud.MainActivity;
import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.feature.person.authorization.login.LoginActivity;
import com.lanmevia.solarcloud.feature.person.authorization.register.RegisterActivity;
import com.lanmevia.solarcloud.feature.person.modification.password.ForgetPassword;
import com.lanmevia.solarcloud.feature.person.modification.password.ResetPasswordActivity;
import com.lanmevia.solarcloud.util.LoginDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Cloud {

    @Test
    public void thirdWrongPasswordBringsTheCaptchaWhichThenLetsTheUserIn() throws Exception {
        server.addUser("dave", "secret1");
        LoginActivity login = open(LoginActivity.class);
        // Submitting an empty form only shows a toast asking for the user name.
        click(login, R.id.login_submit);
        toast(login.getString(R.string.put_hint_username));
        type(login, R.id.username, "dave");
        // Three wrong passwords in a row. Before each one the captcha row must still be hidden.
        // Each attempt waits for a new toast by count rather than by text, because the error text
        // can repeat.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, login.findViewById(R.id.login_verification_layout).getVisibility());
            type(login, R.id.password, "wrong" + i + "x");
            int shown = ShadowToast.shownToastCount();
            click(login, R.id.login_submit);
            until(() -> ShadowToast.shownToastCount() > shown);
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_verification_layout).getVisibility());
        // The captcha image is fetched after the row appears, and its drawable shows that
        // lastCaptcha() now holds this screen's code.
        until(() -> ((ImageView) login.findViewById(R.id.verification_image)).getDrawable() != null);
        type(login, R.id.password, "secret1");
        // Once the captcha is shown, a correct password alone is refused with the code hint toast.
        click(login, R.id.login_submit);
        toast(login.getString(R.string.put_hint_code));
        type(login, R.id.verification_code, server.lastCaptcha());
        click(login, R.id.login_submit);
        next(login, MainActivity.class);
        assertEquals("dave", LoginDataUtil.getUsername());
    }

    @Test
    public void registerLogsTheNewUserIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.username, "erin");
        type(register, R.id.password, "secret1");
        type(register, R.id.confirm_password, "secret1");
        type(register, R.id.phone, "5550100");
        type(register, R.id.email, "erin@example.org");
        click(register, R.id.submit_register);
        next(register, MainActivity.class);
        assertEquals("secret1", server.passwordOf("erin"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        server.addUser("fay", "secret1");
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_forget_password);
        ForgetPassword forget = next(login, ForgetPassword.class);
        // The forgotten-password screen fetches a captcha as it opens, and this wait makes sure
        // one has been issued before its code is read.
        until(() -> server.lastCaptcha() != null);
        type(forget, R.id.account, "fay");
        type(forget, R.id.verification_code, server.lastCaptcha());
        click(forget, R.id.next);
        ResetPasswordActivity reset = next(forget, ResetPasswordActivity.class);
        type(reset, R.id.reset_password, "newpass1");
        type(reset, R.id.reset_password_confirm, "newpass1");
        // The reset needs the code the server mailed to the account, which is separate from the
        // captcha.
        type(reset, R.id.verification_code, server.lastMailedCode("fay"));
        click(reset, R.id.reset_password_submit);
        next(reset, MainActivity.class);
        assertEquals("newpass1", server.passwordOf("fay"));
    }
}
