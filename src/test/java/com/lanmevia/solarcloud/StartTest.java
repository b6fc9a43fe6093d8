/*
 * Checks the app's start path and the login timeout under Robolectric. The launcher resolves to
 * WelcomeActivity, which finishes and opens ActivityModelChoose once 1400 to 1600 ms of looper
 * time have passed. The choose screen's buttons store the picked mode through LoginDataUtil, and
 * without a tap it starts nothing. LoginDataUtil.isNeedLogin turns true only when the saved login
 * time is between 3h59m and 4h00m01s old or older.
 */
package com.lanmevia.solarcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.lanmevia.solarcloud.application.assist.WelcomeActivity;
import com.lanmevia.solarcloud.util.LoginDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsThePickAfterTheWelcomeDelayAndSavesThePick() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL);
        // StartApp follows this same first launcher entry.
        assertEquals(WelcomeActivity.class.getName(), launchers.get(0).activityInfo.name);

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // After 1400 ms the welcome screen is still open, and 200 ms more finish it, so the delay
        // lies in (1400, 1600] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(welcome.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityModelChoose.class.getName(), next.getComponent().getClassName());

        ActivityModelChoose choose = Robolectric.buildActivity(ActivityModelChoose.class, next).setup().get();
        // The local button already exists before any click.
        assertNotNull(choose.findViewById(R.id.button_module_local));
        choose.findViewById(R.id.button_module_cloud).performClick();
        // Each tap overwrites the stored mode, so the last button tapped wins: cloud, then local.
        assertEquals(ActivityModelChoose.MODULE_CLOUD, LoginDataUtil.getModeule());
        choose.findViewById(R.id.button_module_local).performClick();
        assertEquals(ActivityModelChoose.MODULE_LOCAL, LoginDataUtil.getModeule());
    }

    @Test
    public void nothingChosenStaysOnThePick() {
        ActivityController<ActivityModelChoose> controller = Robolectric.buildActivity(ActivityModelChoose.class).setup();
        // With setup alone, no activity is started and the screen does not finish.
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void loginIsNeededAfterThreeWholeHours() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh app with no saved user needs a login.
        assertTrue(LoginDataUtil.isNeedLogin(context));
        LoginDataUtil.saveUserInfo("user", "secret");
        // Saving a user makes login unnecessary at once, so the save also records a current login
        // time.
        assertFalse(LoginDataUtil.isNeedLogin(context));
        long hour = 60 * 60 * 1000L;
        // A login 3h59m old is still valid.
        setLoginTime(context, System.currentTimeMillis() - 3 * hour - 59 * 60 * 1000L);
        assertFalse(LoginDataUtil.isNeedLogin(context));
        // A login 4h and 1 s old needs a new login, so the limit falls between these two ages.
        setLoginTime(context, System.currentTimeMillis() - 4 * hour - 1000L);
        assertTrue(LoginDataUtil.isNeedLogin(context));
    }

    /**
     * Writes straight into the preference file and key that isNeedLogin reads. commit() is
     * synchronous, so the next check sees the new time.
     */
    private static void setLoginTime(Context context, long time) {
        context.getSharedPreferences("shared_preferences_login_data", Context.MODE_PRIVATE)
                .edit().putLong("login_date_time", time).commit();
    }
}
