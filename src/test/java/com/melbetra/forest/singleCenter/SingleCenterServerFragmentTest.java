package com.melbetra.forest.singleCenter;

import static com.melbetra.forest.tab.view.MainTabActivityTest.closeOpened;
import static com.melbetra.forest.tab.view.MainTabActivityTest.idleUntil;
import static com.melbetra.forest.tab.view.MainTabActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.melbetra.forest.MangroveService;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.login.model.LoginResult;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.login.viewmodel.LoginViewModel;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.video.back.view.PlaybackFragmentTest;
import com.melbetra.forest.video.back.view.RealbackVideoFragmentTest;
import com.melbetra.forest.video.real.RealVideoActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SingleCenterServerFragmentTest {

    /**
     * Created in the test; tearDown destroys it only when it is set.
     */
    private ServiceController<MangroveService> service;

    @After
    public void tearDown() {
        // Screens built with open() are closed, newest first, so none stays registered on the
        // shared EventBus.
        closeOpened();
        NetImpl.getInstance().logoutServer();
        if (service != null) service.destroy();
        // The flag lives in a process-wide singleton; resetting it puts later tests back on the
        // path that is not single-centre.
        GlobalDataUtils.getInstance().setSingleCenterServer(false);
        ServerUtils.getInstance().recycle();
    }

    @Test
    public void treeTapOpensTheVehiclesVideoOnTheSingleCentreTab() throws Exception {
        GlobalDataUtils.getInstance().setIsOpenStreamTag(null);
        int port = PlatformServer.start();
        // port 8001 is a single-centre server; the stand-in answers at its own port
        LoginUtils.getInstance().getUserEntity("admin", "admin123", "127.0.0.1:8001");
        // The flag is set by getUserEntity alone, before any login is made.
        assertTrue(GlobalDataUtils.getInstance().isSingleCenterServer());
        service = Robolectric.buildService(MangroveService.class).create(); // the host's part: the bound service
        LoginViewModel viewModel = new LoginViewModel();
        viewModel.loginWebServer(new UserEntity("admin", "admin123", "127.0.0.1:" + port));
        // Waits up to 30 s, idling the main looper, for the login result to be posted.
        idleUntil(() -> viewModel.mLoginWebLiveData.getValue() != null);
        HttpMsg msg = viewModel.mLoginWebLiveData.getValue();
        assertEquals(LoginResult.SUCCESS, ((LoginResult) msg.getMsg()).getErrorCode());
        // initServerAddress is called after the login, in the same order that
        // MainTabActivityTest.loginAndOpen uses.
        ServerUtils.getInstance().initServerAddress();
        MainTabActivity activity = open(MainTabActivity.class, null);
        // On a single-centre server the real-video tab starts out checked.
        assertTrue(activity.mRealVideoButton.isChecked());

        // a tap on Truck 101 in the tree logs its device in and opens its first channel
        activity.onClick(PlaybackFragmentTest.node("101"), 0, true);
        LinearLayout channels = activity.findViewById(R.id.video_channelcount_contianer);
        // before the tap the boxes stand disabled (no device); the logged-in device's first channel is checked
        idleUntil(() -> channels.getChildAt(0).findViewById(R.id.video_channel_cb).isEnabled()
                && ((CheckBox) channels.getChildAt(0).findViewById(R.id.video_channel_cb)).isChecked());
        // The logged-in device is expected to offer four channel rows.
        assertEquals(4, channels.getChildCount());
        // Surfaces are created only after the channel check; the wait below then needs channel 0
        // to be open.
        RealbackVideoFragmentTest.createSurfaces(activity.findViewById(R.id.video_container));
        idleUntil(() -> RealVideoActivityTest.isOpen(0));
    }
}
