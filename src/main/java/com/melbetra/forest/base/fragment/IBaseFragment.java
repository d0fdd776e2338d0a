/*
 * A fragment supplies its layout id, sets up views from the inflated root, then starts its work.
 */
package com.melbetra.forest.base.fragment;

import android.content.Context;
import android.view.View;

/**
 * Fragment 的基本流程：布局、初始化控件、业务
 */
public interface IBaseFragment {

    int bindLayout();

    void initViews(View view);

    void doBusiness(Context context);
}
