/*
 * Provides the shared base for the app's fragments. It sets a custom screen density, inflates the
 * layout named by bindLayout, and binds views with ButterKnife. Once the view exists, it runs
 * initViews and then doBusiness, so setup code can rely on ready views. Helpers for toasts,
 * starting activities, view visibility, EventBus and loading dialogs let subclasses skip null and
 * duplicate checks. The ButterKnife binding is released in onDestroyView, and every RxJava
 * subscription added to mCompositeDisposable is disposed in onDestroy.
 */
package com.melbetra.forest.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.listener.OnPlayBackListener;
import com.melbetra.forest.listener.OnToggleMenuListener;
import com.melbetra.forest.utils.BaseUtils;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.ScreenUtil;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.utils.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment implements IBaseFragment {

    protected final MangroveUtils mMangroveUtils = MangroveUtils.getInstance();

    /**
     * Null until setOnPlayBackListener is called, and nothing in this class checks it, so code
     * that calls it must check for null first.
     */
    protected OnPlayBackListener onPlayBackListener;

    /**
     * Root view kept from onCreateView; hideView and showView search inside it, so they only work
     * once onCreateView has run.
     */
    protected View mContextView = null;

    protected OnLoadListener mOnLoadListener;

    protected OnToggleMenuListener mOnToggleMenuListener;

    protected final ServerUtils mServerUtils = ServerUtils.getInstance();
    protected final GlobalDataUtils mGlobalDataUtils = GlobalDataUtils.getInstance();
    private Unbinder mUnBinder;
    // 管理Disposable
    protected final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the layout is inflated with the adjusted density;
        // getActivity is non-null here because the fragment is already attached.
        ScreenUtil.setCustomDensityByLongEdge(getActivity(), getActivity().getApplication());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //①绑定视图
        mContextView = inflater.inflate(bindLayout(), null);
        //绑定ButterKnife注入控件View
        mUnBinder = ButterKnife.bind(this, mContextView);
        //返回view
        return mContextView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ///②初始化多个控件View
        initViews(mContextView);

        ///③处理多个控件View对应的事务
        doBusiness(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnBinder.unbind();
    }

    public void showToast(String content){
        // Null or empty text is skipped, so no blank toast is shown.
        if(StringUtil.isNotEmpty(content)){
            ToastUtils.getInstance().showToast(getActivity(), content);
        }
    }

    public void showToast(int id){
        if(StringUtil.isNotEmpty(getString(id))){
            ToastUtils.getInstance().showToast(getActivity(), getString(id));
        }
    }

    /**
     * 跳转到目标Activity
     *
     * @param cla 目标class
     * @param bundle 传递的参数，可为null
     */
    public void push(Class<? extends BaseActivity> cla, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cla);

        // 传递参数
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    protected void hideView(int id){
        // GONE also removes the view from layout, while showView restores it with VISIBLE.
        BaseUtils.hideOrShowView(mContextView, id, View.GONE);
    }

    protected void showView(int id){
        BaseUtils.hideOrShowView(mContextView, id, View.VISIBLE);
    }

    /**
     * Scans the list in order and returns the first node whose id equals nodeId and whose type is
     * Node.VHICLE, or null when there is no match. Example: for [A(id "7", other type), B(id "7",
     * VHICLE)], asking for "7" returns B. A null or empty list returns null at once; otherwise
     * nodeId must be non-null.
     */
    protected Node getNodeInfoById(String nodeId, List<Node> nodeList) {
        if (null == nodeList || nodeList.size() == 0) {
            return null;
        }

        for (int i = 0; i < nodeList.size(); i++) {
            if (nodeId.equals(nodeList.get(i).getId()) && nodeList.get(i).getType() == Node.VHICLE) {
                return nodeList.get(i);
            }
        }
        return null;
    }

    public void setOnLoadListener(OnLoadListener loadListener){
        this.mOnLoadListener = loadListener;
    }

    public void setOnToggleMenuListener(OnToggleMenuListener toggleMenuListener){
        this.mOnToggleMenuListener = toggleMenuListener;
    }

    public void setOnPlayBackListener(OnPlayBackListener listener) {
        this.onPlayBackListener = listener;
    }

    protected void registerEventBus(){
        // EventBus throws if the same subscriber registers twice, so this check makes repeated
        // calls harmless.
        if (EventBus.getDefault().isRegistered(this)){
            return;
        }
        EventBus.getDefault().register(this);
    }

    protected void unRegisterEventBus(){
        // Makes unregistering a fragment that never registered a no-op.
        if (!EventBus.getDefault().isRegistered(this)){
            return;
        }
        EventBus.getDefault().unregister(this);
    }

    protected void eventPostMsg(Object object){
        // Delivered to every subscriber currently registered for the object's event type.
        EventBus.getDefault().post(object);
    }

    protected void showLoading(){
        // Without a loading listener both showLoading and dismissLoading do nothing.
        if(this.mOnLoadListener == null){
            return;
        }
        this.mOnLoadListener.showLoadDialog();
    }

    protected void dismissLoading(){
        if(this.mOnLoadListener == null){
            return;
        }
        this.mOnLoadListener.dismissLoadDialog();
    }

    /**
     * clear disposes every stored subscription but leaves the container usable, unlike dispose.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销所有disposableSet中保存事件流
        mCompositeDisposable.clear();
    }

}
