/*
 * Provides a reusable labelled input row: a name label, an optional star marker and a
 * length-limited edit field, inflated from setting_para_view. Label text, star visibility and
 * maximum length come from the SettingPara styleable attributes when the view is built. Every text
 * change in the field, including changes made by setValueEditText, is forwarded to the registered
 * OnEditTextListener. The other methods find the edit field under mSettingView to read it, set it
 * or enable it.
 */
package com.melbetra.forest.register.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.melbetra.forest.redforest.R

class SettingParaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), TextWatcher {

    init {
        // Requires an AttributeSet, so the view must be built from XML; a null attrs throws here.
        initView(attrs!!)
    }

    private var mSettingView: View? = null

    private var mOnEditTextListener: OnEditTextListener? = null

    private fun initView(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.SettingPara,
            0,
            0
        )
        mSettingView = LayoutInflater.from(context).inflate(R.layout.setting_para_view, this)
        val valueText = findViewById<EditText>(R.id.et_setting_value)
        valueText?.addTextChangedListener(this)
        // Styleable index 1 gives the label text, index 0 gives the star flag (default shown) and
        // index 2 gives the maximum length (default 100 characters).
        val nameDes = typedArray.getString(1)
        val isShowStar = typedArray.getBoolean(0, true)
        val maxLength = typedArray.getInt(2, 100)
        // Replaces any filters on the field with a single length filter, so input longer than
        // maxLength is cut off.
        valueText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        val nameText =
            findViewById<TextView>(R.id.tv_setting_name)
        nameText?.text = nameDes
        val starText =
            findViewById<TextView>(R.id.tv_setting_star)
        starText?.visibility = if (isShowStar) View.VISIBLE else View.INVISIBLE

        // The typed array is recycled once its values have been read; it must not be used after
        // this call.
        typedArray.recycle()
    }

    fun getCenterEditStr(): String {
        val editText = mSettingView?.findViewById<EditText>(R.id.et_setting_value)
        return editText?.text.toString()
    }

    fun setValueEditText(str: String) {
        mSettingView?.findViewById<EditText>(R.id.et_setting_value)?.setText(str)
    }

    fun setEditTextEnable(enable:Boolean){
        mSettingView?.findViewById<EditText>(R.id.et_setting_value)?.isEnabled = enable
    }

    fun getValueEditText():EditText{
        // Throws if the edit field cannot be found, unlike the other accessors, which quietly do
        // nothing.
        return mSettingView?.findViewById<EditText>(R.id.et_setting_value)!!
    }

    fun setOnEditTextListener(listener: OnEditTextListener) {
        mOnEditTextListener = listener
    }

    interface OnEditTextListener {
        fun onEditTextChanged(str: String)
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Passes the full new text, not just the changed part; the listener is called only when
        // one has been set.
        mOnEditTextListener?.onEditTextChanged(s.toString())
    }


}
