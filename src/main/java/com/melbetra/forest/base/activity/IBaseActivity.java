/*
 * An activity supplies its layout resource id, finds its views, then starts its work.
 */
package com.melbetra.forest.base.activity;

import android.content.Context;

/**
 * Activity 的基本流程：布局、查找控件、业务
 */
public interface IBaseActivity {

    int bindLayout();

    void findViews();

    void doBusiness(Context context);
}
