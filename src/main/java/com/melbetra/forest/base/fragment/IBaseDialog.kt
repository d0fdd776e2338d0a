/*
 * Contract for BaseDialogFragment subclasses: the layout resource to inflate, then setup of the
 * inflated view.
 */
package com.melbetra.forest.base.fragment

import android.view.View

interface IBaseDialog {

    fun bindLayout() : Int

    fun initViews(view : View?)

}
