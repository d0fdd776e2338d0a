/*
 * Checks the agreement dialog shown on a first login screen. Its text opens the agreement page;
 * agreeing saves the choice, closes the dialog and leads to a storage-permission request;
 * disagreeing kills the process. Both tests start with the agreed flag cleared in the shared
 * preferences singleton, then idle the main looper so that the dialog fragment has been added
 * before it is looked up by its tag.
 */
package com.melbetra.forest.user_argreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import com.melbetra.forest.login.view.LoginActivity;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementDialogTest {

    private static LoginActivity firstLoginScreen() {
        // the preferences singleton outlives a test: start from "not agreed yet"
        SharedPreferencesUtil.getInstance().setAgreedUserPrivacy(false);
        // setupActivity takes the screen through create, start and resume before returning it.
        return Robolectric.setupActivity(LoginActivity.class);
    }

    /**
     * Idles the main looper so the pending fragment transaction that shows the dialog runs, then
     * returns that dialog after asserting that it is showing.
     */
    private static Dialog agreementOf(LoginActivity login) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("UserAgreementDialog")).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    // J2: the first login screen waits for the agreement; its text opens the page, agreeing saves and goes on
    @Test
    public void agreeingSavesAndTheLoginScreenGoesOn() throws Exception {
        LoginActivity login = firstLoginScreen();
        Dialog dialog = agreementOf(login);
        // No permission is requested while the dialog is waiting.
        assertNull(shadowOf(login).getLastRequestedPermission());

        dialog.findViewById(R.id.tv_user_agrement).performClick();
        // The click starts the detail screen; its intent is taken and used to build that screen
        // with the same extras.
        Intent detail = shadowOf(login).getNextStartedActivity();
        assertEquals(UserAgreementDetail.class.getName(), detail.getComponent().getClassName());
        UserAgreementDetail page = Robolectric.buildActivity(UserAgreementDetail.class, detail).setup().get();
        WebView webView = page.findViewById(R.id.user_agreement_webview);
        assertEquals("file:///android_asset/en/user_agreement.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset throws IOException if the page is not packaged, so the test checks the
        // file as well as the URL.
        page.getAssets().open("en/user_agreement.html").close();

        dialog.findViewById(R.id.btn_agreement_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesUtil.getInstance().isAgreedUserPrivacy());
        assertFalse(dialog.isShowing());
        // Only after agreeing does the screen go on to request storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
    }

    // J2: disagreeing ends the process
    @Test
    public void disagreeingEndsTheProcess() {
        Dialog dialog = agreementOf(firstLoginScreen());
        dialog.findViewById(R.id.btn_agreement_disagree).performClick();
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Disagreeing leaves the agreed flag false.
        assertFalse(SharedPreferencesUtil.getInstance().isAgreedUserPrivacy());
    }
}
