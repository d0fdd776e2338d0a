package com.melbetra.forest.register.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.redforest.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DriverRegisterActivityTest {

    /**
     * Each test assigns it, and tearDown destroys it with no null check.
     */
    private ActivityController<DriverRegisterActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
        // ServerUtils.getInstance() hands back one shared object for the whole run, so it is
        // recycled after every test rather than per instance.
        ServerUtils.getInstance().recycle();
    }

    /**
     * Polls condition, letting 100 ms of main-looper time pass each round and sleeping 10 ms of
     * real time so that background threads can post their replies. It fails with "timed out" once
     * 20 s of wall-clock time have passed.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is false, so a condition that is
            // already true returns at once without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the paused looper's clock, so posts delayed by up to 100 ms also
            // run each round, not only those already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Returns whatever fragment sits in driver_register_container, or null when none has been
     * added; the tests use it to tell the picture step from the form step.
     */
    private Fragment shown() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.driver_register_container);
    }

    // No platform answers the group request: the screen stays up with no groups (an error no subscriber takes ends the app).
    @Test
    public void withoutTheGroupsTheScreenStaysUp() {
        List<Throwable> unhandled = new ArrayList<>();
        // Errors that RxJava sends to its global handler are collected here instead of being
        // thrown by the default handler.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline()); // the request ends before setup returns
        try {
            // The grants are made before setup so that the activity finds them already granted
            // when it is created.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            controller = Robolectric.buildActivity(DriverRegisterActivity.class).setup();
            // Runs what the trampolined request posted back to the main thread before the group
            // list is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(controller.get().getGroupNameList().isEmpty());
            // Comparing the list's string form with "[]" makes a failure print the unexpected
            // errors themselves.
            assertEquals("[]", unhandled.toString());
        } finally {
            // The reset sits in finally so that RxJava's default error and IO scheduler handlers
            // come back even when an assertion fails, and later tests in the same JVM run on real
            // IO threads again.
            RxJavaPlugins.reset();
        }
    }

    // J20: picture taken -> form with the first group preset, name and certificate -> upload picture -> register.
    // The face check itself cannot run here (Robolectric's YuvImage.compressToJpeg gives no frame), so the
    // picture is written into the file that the fragment's own OK button saves and hands to the activity.
    @Test
    public void takenPictureAndFormRegisterTheDriverOnThePlatform() throws Exception {
        PlatformServer.start();
        CompletableFuture<HttpMsg> login = new CompletableFuture<>();
        ServerUtils.getInstance().loginServer(new UserEntity("driver", "driver123", "127.0.0.1:" + PlatformServer.port()), login::complete);
        // get throws TimeoutException after 20 s; the HttpMsg it returns is not checked.
        login.get(20, TimeUnit.SECONDS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        controller = Robolectric.buildActivity(DriverRegisterActivity.class).setup();
        DriverRegisterActivity activity = controller.get();
        // Both conditions are needed, because the form later presets the first of the groups that
        // must have arrived by then.
        waitFor(() -> shown() instanceof DriverTakeFragment && !activity.getGroupNameList().isEmpty());

        // Clearing the path first means the check below can only pass on the path that the OK
        // click hands over, not on one left from earlier.
        activity.setTakePicPath("");
        ((DriverTakeFragment) shown()).getView().findViewById(R.id.btn_takepic_ok).performClick();
        waitFor(() -> shown() instanceof SettingParaFragment && new File(activity.getTakePicPath()).exists());
        // The saved file is overwritten with a blank 480x640 JPEG at quality 90, so the upload
        // sends a decodable image.
        try (OutputStream out = new FileOutputStream(activity.getTakePicPath())) {
            Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        SettingParaFragment form = (SettingParaFragment) shown();
        SettingParaView group = form.getView().findViewById(R.id.spv_tree);
        // The group field already shows a name; looking it up in getGroupIdMap gives the id that
        // the platform's record must carry afterwards.
        String groupId = activity.getGroupIdMap().get(group.getCenterEditStr());
        ((SettingParaView) form.getView().findViewById(R.id.spv_drivername)).setValueEditText("Zhang San");
        ((SettingParaView) form.getView().findViewById(R.id.spv_quacer)).setValueEditText("C-7001");
        // Checked before the click, so a disabled button fails here and not later as a missing
        // toast.
        assertTrue(form.getView().findViewById(R.id.btn_setting_para_register).isEnabled());

        // Clearing earlier toasts makes the wait below end only on a toast shown after the
        // register click.
        ShadowToast.reset();
        form.getView().findViewById(R.id.btn_setting_para_register).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.register_tip_success), ShadowToast.getTextOfLatestToast());
        // After a successful registration the container goes back to the picture fragment.
        waitFor(() -> shown() instanceof DriverTakeFragment);

        JsonObject driver = PlatformServer.data().getAsJsonArray("employees").get(1).getAsJsonObject();
        assertEquals("Zhang San", driver.get("name").getAsString());
        assertEquals(groupId, driver.get("groupId").getAsString());
        assertEquals("C-7001", driver.get("certificate").getAsString());
        assertEquals(1, driver.getAsJsonArray("images").size());
    }
}
