/*
 * Drives a login screen where the user picks or types a server address and an account, then
 * submits them to a view model. Saved servers, each holding its own user list, are loaded from
 * shared preferences into mServerRecordList, and the chosen server's users become mUserRecordList;
 * two drop-down ListViews show them through LoginListAdapter. Two selected-position fields record
 * which saved entries match the text fields. They are shifted or reset on delete and cleared once
 * typed text stops matching. findViews wires listeners and adapters; doBusiness then either shows
 * the privacy dialog and waits for an event, or loads records and starts observing login results.
 */
package com.melbetra.forest.login.view;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbetra.forest.adapter.LoginListAdapter;
import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.listener.TextWatcherImpl;
import com.melbetra.forest.login.model.LoginResult;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.login.model.ServerEntity;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.login.viewmodel.LoginViewModel;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.register.view.DriverRegisterActivity;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.user_argreement.UserAgreementDialog;
import com.melbetra.forest.utils.InputMethodManagerUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.PermissionsChecker;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.SoftKeyBoardListener;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.version.VersionHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity
        implements View.OnFocusChangeListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener, ILogin, PermissionsChecker.PermissionCheckListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Sentinel for "no saved entry selected"; the text watcher also compares the server lookup
     * result against -1 for "no match".
     */
    private static final int POSITION_INITIALIZE = -1;
    @BindView(com.test.lakemvspplus.redforest.R.id.progress_view)
    public View mProgressView;
    @BindView(R.id.fragment_login)
    public LinearLayout mGlobalContainerLayout;
    @BindView(R.id.relativelayout_loginbtn)
    public RelativeLayout mLoginBtnLayout;
    @BindView(R.id.relativelayout_serveraddress)
    public View mServerLay;
    @BindView(R.id.login_body_layout)
    public RelativeLayout mBodyLayout;
    @BindView(R.id.login_serveraddress)
    public EditText mServerAddressEdit;
    @BindView(R.id.login_server_list)
    public ListView mServerRecordListView;
    @BindView(R.id.login_user_indicator)
    public CheckBox mUserIndicator;
    @BindView(R.id.login_server_indicator)
    public CheckBox mServerIndicator;
    @BindView(R.id.login_user_list)
    public ListView mUserRecordListView;
    @BindView(R.id.login_username)
    public EditText mUserNameEdit;
    @BindView(R.id.login_pwd_indicator)
    public CheckBox mPwdIndicator;
    @BindView(R.id.login_userpassword)
    public EditText mPasswordEdit;
    @BindView(R.id.login_connect)
    public Button mLoginBtn;
    /**
     * Indexes into mServerRecordList and mUserRecordList respectively, so every removal from those
     * lists must shift or reset them.
     */
    private int mServerSelectedPosition = POSITION_INITIALIZE;
    private int mUserSelectedPosition = POSITION_INITIALIZE;
    /**
     * Reassigned to whatever list the chosen server entity's getUserList returns, so it always
     * follows the current server selection.
     */
    private List<UserEntity> mUserRecordList;
    private List<ServerEntity> mServerRecordList;
    private LoginListAdapter<ServerEntity> mServerAdapter;
    private LoginListAdapter<UserEntity> mUserAdapter;
    private LoginViewModel mLoginViewModel;

    /**
     * Starts with empty lists so the adapters built in findViews have non-null data before
     * readLoginRecord replaces them.
     */
    public LoginActivity() {
        mServerRecordList = new ArrayList<>();
        mUserRecordList = new ArrayList<>();
    }

    /**
     * Selects the first saved server. The position is set to 0 before the address text changes, so
     * the text watcher sees a matching name and keeps the selection. readLoginRecord has already
     * pointed mUserRecordList at that server's users, so its first user fills the account fields.
     * The cursor then goes to the end of the address.
     */
    private void initializeLogin() {
        if (mServerRecordList != null && !mServerRecordList.isEmpty()) {
            mServerSelectedPosition = 0;
            setServerAddress(mServerRecordList.get(0).getServerName());
            setUserInfoByServer();
            mServerAddressEdit.setSelection(getServerAddress().length());
            mServerAddressEdit.requestFocus();
        }
    }

    private void initServerAddress(){
        mServerAddressEdit.setText("203.0.113.10:6006");
        mServerLay.setVisibility(View.GONE);
    }
    /**
     * Writes the default address only when the setup asks for it. A saved first server loaded
     * later by initializeLogin overwrites it.
     */
    private void resetServerAddress() {
        if(VersionHolder.INSTANCE.getSetup().defaultLoginServer()){
            mServerAddressEdit.setText("203.0.113.11:6006");
        }
        mServerLay.setVisibility(VersionHolder.INSTANCE.getSetup().showServerLine()?View.VISIBLE:View.GONE);
    }

    /**
     * Runs from findViews and again from readLoginRecord. The second call takes the else branches
     * and hands the newly loaded list objects to the existing adapters.
     */
    private void startLoginAdapter() {
        setServerAdapter();
        setUserAdapter(mUserRecordList);
    }

    /**
     * The first call creates and attaches the adapter. Later calls swap in the current list
     * object, because the field may have been reassigned since.
     */
    private void setServerAdapter() {
        if (mServerAdapter == null) {
            mServerAdapter = new LoginListAdapter<>(getApplicationContext(), mServerRecordList);
            mServerRecordListView.setAdapter(mServerAdapter);
        } else {
            mServerAdapter.setAdapterList(mServerRecordList);
            mServerAdapter.notifyDataSetChanged();
        }
    }

    private void setUserAdapter(List<UserEntity> list) {
        if (mUserAdapter == null) {
            mUserAdapter = new LoginListAdapter<>(getApplicationContext(), list);
            mUserRecordListView.setAdapter(mUserAdapter);
        } else {
            mUserAdapter.setAdapterList(list);
            mUserAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires both adapters to exist, so it must run after startLoginAdapter.
     */
    private void deleteItemListener() {
        mServerAdapter.setDeleteItemListener(this::deleteServerStatus);
        mUserAdapter.setDeleteItemListener(this::deleteUserStatus);
    }

    /**
     * The entry is removed and saved first, then the selection is fixed up. Example: with server 2
     * selected, deleting server 0 moves the selection to 1, which is the same entry. Deleting the
     * selected server clears the address, the user list and the account fields. The position is
     * already -1 when the address is cleared, so the watcher keeps it unselected.
     */
    private void deleteServerStatus(int position) {
        deleteAfterSave(true, position);
        if (position == mServerSelectedPosition) {
            initializeServerSelectedPos();
            initializeUserSelectedPos();
            setServerAddress("");
            mServerIndicator.setChecked(false);
            mUserRecordList.clear();
            setAccountInfo("", "");
            setUserAdapter(mUserRecordList);
        } else {
            if (position < mServerSelectedPosition) {
                mServerSelectedPosition = mServerSelectedPosition - 1;
            }
        }
        setServerAdapter();
    }

    private void initializeServerSelectedPos() {
        mServerSelectedPosition = POSITION_INITIALIZE;
    }

    private void initializeUserSelectedPos() {
        mUserSelectedPosition = POSITION_INITIALIZE;
    }

    /**
     * Example: with user 1 selected, deleting user 0 makes the selection 0. Deleting the selected
     * user empties both account fields.
     */
    private void deleteUserStatus(int position) {
        deleteAfterSave(false, position);
        if (position == mUserSelectedPosition) {
            initializeUserSelectedPos();
            setAccountInfo("", "");
        } else if (position < mUserSelectedPosition) {
            mUserSelectedPosition--;
        }
        setUserAdapter(mUserRecordList);
    }

    /**
     * With serverFlag true, position indexes servers; otherwise it indexes the users of the owning
     * server.
     */
    private void deleteAfterSave(boolean serverFlag, int position) {
        if (serverFlag) {
            mServerRecordList.remove(position);
        } else {
            // A saved address typed by hand shows that server's users with no server selected.
            int server = mServerSelectedPosition != POSITION_INITIALIZE ? mServerSelectedPosition
                    : LoginUtils.getInstance().isExistInServers(getServerAddress(), mServerRecordList);
            // The user list is taken from the owning server, edited, and stored back with
            // setUserList. The saved server tree then holds the removal whichever list object
            // getUserList returns.
            mUserRecordList = mServerRecordList.get(server).getUserList();
            mUserRecordList.remove(position);
            mServerRecordList.get(server).setUserList(mUserRecordList);
        }

        //  persist the updated list
        SharedPreferencesUtil.getInstance().putServerList(mServerRecordList);
        mGlobalDataUtils.setLoginList(mServerRecordList);
    }

    private void setAccountInfo(String userName, String pwd) {
        mUserNameEdit.setText(userName);
        mPasswordEdit.setText(pwd);
    }

    /**
     * Reads mUserRecordList, so callers must point it at the chosen server's users first.
     */
    private void setUserInfoByServer() {
        // A server with no saved users leaves no user selected in its (empty) list.
        initializeUserSelectedPos();
        if (mUserRecordList != null && !mUserRecordList.isEmpty()) {
            UserEntity user = mUserRecordList.get(0);
            mUserSelectedPosition = 0;
            setAccountInfo(user.getUserName(), user.getPassWord());
        }
    }

    private void setServerAddress(String address) {
        mServerAddressEdit.setText(address);
    }

    /**
     * Trimmed, so validation and saving ignore leading and trailing spaces typed around the
     * address.
     */
    private String getServerAddress() {
        return mServerAddressEdit.getText().toString().trim();
    }

    private void onItemClickListener() {
        mServerRecordListView.setOnItemClickListener((parent, view, position, id) -> onServerItemClick(position));
        mUserRecordListView.setOnItemClickListener((parent, view, position, id) -> onUserItemClick(position));
    }

    /**
     * The address text is set while the old position is still stored. If it names another server,
     * the watcher resets the position to -1, and it is then set to the clicked row.
     */
    private void onServerItemClick(int position) {
        ServerEntity serverEntity = mServerRecordList.get(position);
        setServerAddress(serverEntity.getServerName());
        setItemClickStatus(mServerRecordListView, mServerIndicator);
        mServerSelectedPosition = position;
        mUserRecordList = serverEntity.getUserList();
        setUserInfoByServer();
        setUserAdapter(mUserRecordList);
    }

    /**
     * Collapses a drop-down and unchecks its indicator. hideListView uses it for both lists.
     */
    private void setItemClickStatus(ListView listView, CheckBox checkBox) {
        listView.setVisibility(View.GONE);
        checkBox.setChecked(false);
    }

    /**
     * Fills the fields before storing the new position, so the username watcher compares against
     * the previously selected user.
     */
    private void onUserItemClick(int position) {
        UserEntity userEntity = mUserRecordList.get(position);
        setAccountInfo(userEntity.getUserName(), userEntity.getPassWord());
        mUserSelectedPosition = position;
        setItemClickStatus(mUserRecordListView, mUserIndicator);
    }

    /**
     * Gives a field the selection-tracking watcher. Focusing it also collapses both lists.
     */
    private void setEditTextAttributes(EditText editText) {
        editText.addTextChangedListener(new MyTextWatcher(editText));
        editText.setOnFocusChangeListener(this);
    }

    private void setPwdEditAttributes() {
        mPasswordEdit.setOnFocusChangeListener(this);
        mPasswordEdit.setTypeface(Typeface.DEFAULT);
        mPasswordEdit.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Only a key event with the Enter key code triggers the login button. Action callbacks
        // with a null event fall through and return false.
        mPasswordEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {    // press enter key
                mLoginBtn.performClick();
                return true;
            }
            return false;
        });
    }

    @OnClick(R.id.login_server_indicator)
    public void loginServerIndicatorClick(View view) {
        setIndicatorStatus(true, mServerIndicator, mServerRecordListView);
    }

    /**
     * A CheckBox toggles before its click listener runs, so isChecked already holds the new state.
     * serverChecked is true when the box is now unchecked, which hides the list. On expanding, the
     * server branch reloads the server list field from the global data holder. The user branch
     * re-reads the selected server's users when a server is selected.
     */
    private void setIndicatorStatus(boolean serverFlag, CheckBox checkBox, ListView listView) {
        boolean serverChecked = !checkBox.isChecked();
        listView.setVisibility(serverChecked ? View.GONE : View.VISIBLE);
        if (serverChecked) { // list was collapsed, nothing to refresh
            return;
        }

        if (serverFlag) {
            mServerRecordList = mGlobalDataUtils.getLoginList();
        } else {
            boolean isServer = mServerSelectedPosition != POSITION_INITIALIZE;
            if (isServer) {
                mUserRecordList = mServerRecordList.get(mServerSelectedPosition).getUserList();
            }
        }

        // close softKeyboard
        InputMethodManagerUtils.closeInputMethod(getApplicationContext(), mServerAddressEdit);

    }

    @OnClick(R.id.login_user_indicator)
    public void loginUserIndicatorClick(View view) {
        setIndicatorStatus(false, mUserIndicator, mUserRecordListView);
    }

    /**
     * Checked shows the password as plain text; unchecked masks it again.
     */
    @OnClick(R.id.login_pwd_indicator)
    public void loginPwdIndicatorClick(View view) {
        boolean pwdFlag = mPwdIndicator.isChecked();
        mPasswordEdit.setInputType(
                pwdFlag ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Tapping the enterprise name or the server row collapses both drop-downs.
     */
    @OnClick({R.id.tab_enterprise_name, R.id.relativelayout_serveraddress})
    public void loginServerAddress(View view) {
        hideListView();
    }

    /**
     * Fields are checked in order: server, then user name, then password. The first empty one
     * shows its prompt and stops. Only the address is trimmed. The progress view is shown before
     * the request and hidden in attemptLogin or by the observer on a null message.
     */
    @OnClick(R.id.login_connect)
    public void login(View view) {
        String serverAddress = getServerAddress();
        String userName = mUserNameEdit.getText().toString();
        String pwd = mPasswordEdit.getText().toString();

        //  close the soft-keyboard
        InputMethodManagerUtils.closeInputMethod(this,view);

        //  hide the list views
        hideListView();

        if (StringUtil.isEmpty(serverAddress)) {
            showToast(R.string.login_tb_placeholder_server);
            return;
        }

        if (StringUtil.isEmpty(userName)) {
            showToast(R.string.login_tip_input_username);
            return;
        }

        if (StringUtil.isEmpty(pwd)) {
            showToast(R.string.login_tip_input_password);
            return;
        }

        //  show progress
        showProgress(true);

        //  do login
        UserEntity userEntity = getUserEntity();
        mLoginViewModel.loginWebServer(userEntity);
    }

    /**
     * Builds the request entity from the fields. Writing the trimmed address back into its field
     * fires the address watcher.
     */
    @Override
    public UserEntity getUserEntity() {
        String serverAddress = getServerAddress();
        String userName = mUserNameEdit.getText().toString();
        String pwd = mPasswordEdit.getText().toString();
         UserEntity usrEntity = LoginUtils.getInstance().getUserEntity(userName,pwd,serverAddress);
        setServerAddress(serverAddress);
        return usrEntity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        hideListView();
    }

    /**
     * On success, saves the auto-login flags and records the server and account. It then opens the
     * driver registration screen or the main tabs, depending on the driver-login flag, and
     * finishes. Failures show a toast chosen by error code. The progress view is hidden in both
     * cases.
     */
    @Override
    public void attemptLogin(LoginResult loginResult) {
        final int errorCode = loginResult.getErrorCode();
        // 0 means the login succeeded
        if (errorCode == LoginResult.SUCCESS) {
            saveLoginSuccessStatus();
            dealAndSetServerAddress();

            if(ServerUtils.getInstance().isDriverLogin){
                push(DriverRegisterActivity.class);
            }
            else {
                push(MainTabActivity.class);
            }
            finish();
        } else {
            showToastMsg(errorCode);
        }

        //  close the progress show.
        showProgress(false);
    }

    /**
     * mServerUtils is reinitialized before the address is recorded. The entity is built before
     * normalization, but only its name and password are passed on.
     */
    private void dealAndSetServerAddress(){
        mServerUtils.initServerAddress();

        UserEntity usrEntity = getUserEntity();
        String serverAddress = getServerAddress();
        // normalize a full-width colon to an ASCII one
        if(serverAddress.contains(":")|| serverAddress.contains("\uff1a"))
        {
                // Example: "srv：80" becomes "srv:80". An address with only an ASCII colon passes
                // through unchanged.
                serverAddress = serverAddress.replace("\uff1a",":");
        }

        setServerAddress(serverAddress);
        LoginUtils.getInstance().writeLoginList(serverAddress,usrEntity.getUserName(),usrEntity.getPassWord());
    }

    private void saveLoginSuccessStatus() {
        SharedPreferencesUtil.getInstance().setLogout(false);
        SharedPreferencesUtil.getInstance().setAutoLogin(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On touch-down, a list is collapsed if its indicator is checked and
        // mMangroveUtils.isShouldHideInput reports true for it. The user list is tested first, so
        // one touch collapses at most one list. Every event is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean userStatus = mUserIndicator.isChecked();
            boolean serverStatus = mServerIndicator.isChecked();
            if ((mMangroveUtils.isShouldHideInput(mUserRecordListView, event)) && userStatus) {
                setIndicatorTouchStatus(mUserIndicator, mUserRecordListView);
            } else if ((mMangroveUtils.isShouldHideInput(mServerRecordListView, event)) && serverStatus) {
                setIndicatorTouchStatus(mServerIndicator, mServerRecordListView);
            }
        }
        return true;
    }

    private void setIndicatorTouchStatus(CheckBox checkBox, ListView listView) {
        checkBox.setChecked(false);
        listView.setVisibility(View.GONE);
    }

    /**
     * Listeners are attached before resetServerAddress writes text, so that write already passes
     * through the watcher. Adapters are created before the delete listeners are set on them.
     */
    @Override
    public void findViews() {
        setEditTextAttributes(mServerAddressEdit);
        setEditTextAttributes(mUserNameEdit);
        setPwdEditAttributes();
        startLoginAdapter();
        deleteItemListener();
        onItemClickListener();

        //   init server address
        resetServerAddress();
    }

    /**
     * The event bus is registered first so that agreeing in the dialog reaches agreedUserPrivacy,
     * which resumes setup. Without the agreement, and with the privacy prompt enabled, setup stops
     * after showing the dialog.
     */
    @Override
    public void doBusiness(Context context) {

        registerEventBus();

        if (!SharedPreferencesUtil.getInstance().isAgreedUserPrivacy()
                && VersionHolder.INSTANCE.getUserPrivacy().showUserPrivacy()) {
            UserAgreementDialog userAgreementDialog = new UserAgreementDialog();
            userAgreementDialog.show(getSupportFragmentManager(),"UserAgreementDialog");
            return;
        }
        afterAgreedUserAgreement();
    }

    /**
     * Loads records before initializeLogin, which reads the loaded lists. The observer treats a
     * null message as "hide progress only"; otherwise it passes the LoginResult on. The storage
     * permission check comes last and, when granted, starts logging in permissionAccess.
     */
    private void afterAgreedUserAgreement() {
        readLoginRecord();

        initializeLogin();
        SoftKeyBoardListener.setListener(this, this);

        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        mLoginViewModel.mLoginWebLiveData.observe(this, msg -> {
            if (msg == null) {
                showProgress(false);
                return;
            }
            attemptLogin((LoginResult) msg.getMsg());
        });

        getPermissionsChecker().doCheck(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
    }

    /**
     * Delivered on the main thread, so the deferred setup can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void agreedUserPrivacy(MessageEvent.AgreedUserAgreement message){
        afterAgreedUserAgreement();
    }

    @Override
    public void keyBoardShow(int height) {
        LogUtils.INSTANCE.d(TAG, "keyBoardShow height is " + height);
        setKeyBoardLayoutParams(true, height);
    }

    @Override
    public void keyBoardHide(int height) {
        LogUtils.INSTANCE.d(TAG, "keyBoardHide height is " + height);
        setKeyBoardLayoutParams(false, height);
    }

    /**
     * Lifts the form so the login button stays above the keyboard. Example: body height 800 and
     * button bottom 700 give an offset of 100. A 300 keyboard is taller than that, so with a
     * 50-high button topMargin drops by 300 - 100 + 50 = 250. Hiding the keyboard resets the
     * margin to 0.
     */
    private void setKeyBoardLayoutParams(boolean showStatus, int keyBoardHeight) {
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) mGlobalContainerLayout.getLayoutParams();
        if (showStatus) {
            int bottom = mLoginBtnLayout.getBottom();
            int offset = mBodyLayout.getHeight() - bottom;
            if (offset < keyBoardHeight) {
                layoutParams.topMargin -= keyBoardHeight - offset + mLoginBtnLayout.getHeight();
            }
        } else {
            layoutParams.topMargin = 0;
        }

        mGlobalContainerLayout.setLayoutParams(layoutParams);
    }

    /**
     * Unlisted error codes are only logged, with no toast.
     */
    private void showToastMsg(int errorCode) {
        switch (errorCode) {
            case LoginResult.USERPWD_ERROR:
                showToast(R.string.login_tip_userpwd_error);
                break;
            case LoginResult.USER_DISUSER:
                showToast(R.string.login_tip_user_disuse);
                break;
            case LoginResult.USER_EXPIRE:
                showToast(R.string.login_tip_user_expire);
                break;
            case LoginResult.SERVER_FAILED:
                showToast(R.string.login_tip_connect_fail);
                break;
            default:
                LogUtils.INSTANCE.d("default");
                break;
        }
    }


    /**
     * Granted storage access enables logcat capture and crash-log writing on the application
     * object.
     */
    @Override
    public void permissionAccess(String permission) {
        LogUtils.INSTANCE.d("permissionAccess", "succcess");
        application.initLogCat();
        application.writeCrashLog();
    }

    @Override
    public void permissionDenied() {
        LogUtils.INSTANCE.d("permissionDenied", "denied");
    }

    private void hideListView() {
        setItemClickStatus(mUserRecordListView, mUserIndicator);
        setItemClickStatus(mServerRecordListView, mServerIndicator);
    }

    /**
     * One instance per watched field, branching on the field id; the password field has none.
     */
    private class MyTextWatcher extends TextWatcherImpl {

        private final EditText mEditText;

        private MyTextWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String content = charSequence.toString();
            LogUtils.INSTANCE.d(TAG, charSequence.toString());
            if (mEditText.getId() == R.id.login_serveraddress) {
                // The user drop-down follows whatever saved server the typed address matches, or
                // becomes empty when none does. mUserRecordList itself is left unchanged.
                int index = LoginUtils.getInstance().isExistInServers(content, mServerRecordList);
                if (-1 == index) {
                    setUserAdapter(new ArrayList<>());
                } else {
                    setUserAdapter(mServerRecordList.get(index).getUserList());
                }

                boolean isServer = mServerSelectedPosition != POSITION_INITIALIZE;
                if (!isServer) {  // no server selected
                    return;
                }

                String contentInListRecord = mServerRecordList.get(mServerSelectedPosition).getServerName();
                if (content.equals(contentInListRecord)) {
                    return;
                }

                // Example: with "a:1" selected, typing "a:12" no longer equals the saved name, so
                // the server selection is cleared.
                initializeServerSelectedPos();
            } else if (mEditText.getId() == R.id.login_username) {
                boolean isUser = mUserSelectedPosition != POSITION_INITIALIZE;
                if (!isUser) {
                    return;
                }
                String contentInListRecord = mUserRecordList.get(mUserSelectedPosition).getUserName();
                if (content.equals(contentInListRecord)) {
                    return;
                }

                // Editing the user name away from the selected saved user clears the user
                // selection, just as for servers.
                initializeUserSelectedPos();
            }
        }

    }

    /**
     * Guarded so a missing progress view is skipped.
     */
    private void showProgress(boolean isShow) {
        if (mProgressView == null) {
            return;
        }

        mProgressView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Fresh empty lists remain when nothing is saved. Otherwise the first server's users become
     * current and the list is mirrored to global data. startLoginAdapter then hands the new list
     * objects to the adapters.
     */
    private void readLoginRecord() {
        mServerRecordList = new ArrayList<>();
        mUserRecordList = new ArrayList<>();
        List<ServerEntity> list = SharedPreferencesUtil.getInstance().getServerList();
        if (list != null && !list.isEmpty()) {
            mServerRecordList = list;
            mUserRecordList = list.get(0).getUserList();
            mGlobalDataUtils.setLoginList(mServerRecordList);
        }
        startLoginAdapter();
    }

    @Override
    protected void onDestroy() {
        // The bus registered in doBusiness is unregistered here.
        super.onDestroy();
        unRegisterEventBus();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_login;
    }
}
