/*
 * Keeps every BaseActivity passed to addActivity in one stack held in the companion object, so all
 * AppManager instances share the same list. The top of the stack is the last activity added. The
 * finish methods remove entries and call finish on them, and finishAllActivity empties the stack.
 * Callers reach the manager through get(), which lazily creates one shared instance.
 */
package com.melbetra.forest.utils

import android.app.Activity

import com.melbetra.forest.base.activity.BaseActivity

import java.util.Stack

/**
 *
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
class AppManager {

    /**
     * 添加Activity到堆栈
     */
    fun addActivity(activity: BaseActivity) {
        activityStack.add(activity)
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun getTopActivity(): Activity {
        // lastElement throws on an empty stack, so call this only after an activity has been
        // added.
        return activityStack.lastElement() as Activity
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    fun finishTopActivity() {
        val activity = activityStack.lastElement()
        finishActivity(activity)
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(cls:Class<*>) {
        // Uses the iterator so entries can be removed while looping. Every instance whose exact
        // class matches is removed and finished, not only the first.
        val iterator = activityStack.iterator()
        while (iterator.hasNext()) {
            val itemActivity = iterator.next() as Activity
            if (itemActivity.javaClass == cls) {
                iterator.remove()
                itemActivity.finish()
            }
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        for (activity in activityStack) {
            activity.finish()
            LogUtils.d("finishAllActivity", "finishAllActivity activity name is "+activity.javaClass.simpleName)

        }
        activityStack.clear()
    }

    /**
     * 结束指定的Activity
     */
    private fun finishActivity(activity: BaseActivity) {
        activityStack.remove(activity)
        activity.finish()
    }

    /**
     * 根据class返回实例
     */
    fun getActivity(cls: Class<*>): Activity? {
        for (activity in activityStack)
            // Returns the earliest-added match, since the loop runs from the bottom of the stack
            // upward.
            if (activity.javaClass == cls) {
                return activity
            }
        return null

    }
        /**
     * 单例模式
     */
    companion object {


        private val activityStack: Stack<BaseActivity> = Stack()
        private var instance: AppManager? = null
        private fun setInstance(instance: AppManager?){
            this.instance = instance
        }
        private fun getInstance(): AppManager? {
            if (instance == null) {
                instance = AppManager()
            }
            return instance
        }

        fun get(): AppManager {
            return AppManager.getInstance() ?: AppManager()
        }

        fun getActivityStack(): Stack<BaseActivity> = activityStack
    }
}
