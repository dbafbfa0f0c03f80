/*
 * Finds the app's launcher activity the way a home screen does, by resolving a MAIN/LAUNCHER
 * intent limited to this package. It then builds that activity with the same intent and checks
 * that it is the login screen in login mode.
 */
package beldatra.com.mysmartmirror2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: Robolectric, as the host, opens the manifest's launcher activity from its intent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLoginScreenInLoginMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving through the package manager tests the manifest's launcher declaration instead
        // of naming the class directly.
        ActivityInfo launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        // The class is loaded by name from the resolved entry, and the launch intent is aimed at
        // it, as a real launch would be.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launcher.name).asSubclass(Activity.class),
                launch.setClassName(app, launcher.name)).setup().get();

        assertEquals(Login_Activity.class, screen.getClass());
        int[] shown = {R.id.emailEdit, R.id.passwordEdit, R.id.loginBtn, R.id.goToRegisterBtn,
                R.id.txtView_account_message, R.id.backBtnEmailLogin};
        for (int id : shown) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        // The name field is INVISIBLE rather than GONE, so it still takes space in the layout,
        // while the register button and indicator are GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.nameEdit).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.registerBtn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.avi).getVisibility());
    }
}
