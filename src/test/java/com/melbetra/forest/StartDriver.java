package com.melbetra.forest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.melbetra.forest.login.view.LauncherActivity;
import com.melbetra.forest.redforest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import standin.platform.PlatformServer;

/**
 * The start (README: mvn test -Pstart [-Dlogin=user:password]), left out of the normal test run.
 * It starts the platform stand-in and plays the host's part only: Robolectric creates
 * ForestApplication from the manifest; this creates the service the application binds and each
 * activity the app starts, saves a screenshot of each screen under target/screens/ and, with a
 * login given, types it into the login screen as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {

    /**
     * Numbers the screenshots in the order they are taken. The third one is saved as
     * "03-<name>.png".
     */
    private int screens;

    @Test
    public void start() throws Exception {
        int port = PlatformServer.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application " + app.getClass().getName() + ", platform stand-in on 127.0.0.1:" + port);

        // The user has granted the permissions the app asks for.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // The host's part for the service that ForestApplication binds in onCreate.
        Intent bind = new Intent("com.symetia.mvsp.REDFOREST_SERVICE").setPackage(app.getPackageName());
        // Robolectric does not start bound services itself. This registers the service's binder
        // for the intent that ForestApplication binds.
        ServiceController<MangroveService> service = Robolectric.buildService(MangroveService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MangroveService.class), service.get().onBind(bind));
        // A zero-length idle runs what is already queued on the main looper, including the
        // connection callback, without moving its clock.
        idle(Duration.ZERO);

        Activity screen = show(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        // Five seconds of looper time, not real time.
        idle(Duration.ofSeconds(5)); // the splash animation
        screen = follow(screen);

        String login = System.getProperty("login", "");
        // Only the first colon splits the login: "user:pa:ss" gives user "user" and password
        // "pa:ss".
        if (login.contains(":") && screen != null) {
            agreeIfAsked(screen);
            type(screen, R.id.login_serveraddress, "127.0.0.1:" + port);
            type(screen, R.id.login_username, login.substring(0, login.indexOf(':')));
            type(screen, R.id.login_userpassword, login.substring(login.indexOf(':') + 1));
            shot(screen, "login-filled");
            screen.findViewById(R.id.login_connect).performClick();
            // Waits up to 100 rounds for the next activity, about 10 s of both looper time and
            // real time. The sleep gives the network threads real time to answer.
            for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
                idle(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            follow(screen);
        }
        PlatformServer.stop();
    }

    /** Starts each activity that the app starts from this one, in turn, and returns the last one. */
    private Activity follow(Activity from) throws Exception {
        Activity current = from;
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // visited once. The loop ends when none is left or a screen is null.
        while (current != null && (next = shadowOf(current).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("intent to another app: " + next);
                // Leaves current unchanged and moves on to the next started intent.
                continue;
            }
            // Throws if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = show(Robolectric.buildActivity(type, next).setup().get());
            // Each activity gets two shots: one on creation and one after 2 s of looper time.
            idle(Duration.ofSeconds(2));
            shot(current, type.getSimpleName() + "-settled");
        }
        return current;
    }

    private Activity show(Activity activity) throws Exception {
        // Runs the queued layout first. Otherwise the decor view would still measure 0 and the
        // shot would be skipped.
        idle(Duration.ZERO);
        shot(activity, activity.getClass().getSimpleName());
        return activity;
    }

    /** Taps "agree" on the privacy dialog that the login screen shows on a fresh install. */
    private void agreeIfAsked(Activity screen) throws Exception {
        if (!(screen instanceof FragmentActivity)) {
            return;
        }
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            // Every dialog fragment is checked, but only one with the agree button is tapped.
            if (dialog != null && dialog.findViewById(R.id.btn_agreement_agree) != null) {
                shot(dialog.getWindow().getDecorView(), "UserAgreementDialog");
                dialog.findViewById(R.id.btn_agreement_agree).performClick();
                idle(Duration.ofMillis(500));
            }
        }
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
    }

    private void shot(View root, String name) throws Exception {
        // A view not yet laid out is skipped, since a bitmap cannot be created with zero width or
        // height.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The counter is incremented before use, so the first file is "01-".
        File out = new File("target/screens/" + String.format("%02d-", ++screens) + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen " + name + " -> " + out);
    }
}
