/*
 * Keeps a process-wide stack of activities, oldest first, and finishes them singly, by class, or
 * all at once. The holder class Creator builds the single instance on the first getInstance call,
 * and its constructor assigns the static mStack. Every public stack method is synchronized on that
 * instance. finishActivity removes an entry before finishing it, while removeActivity drops an
 * entry without finishing it.
 */
package com.nearme.clouddisk.util;

import android.app.Activity;

import java.util.List;
import java.util.Stack;

/**
 * Activity 管理类：用于Activity管理和应用程序退出
 */
public class ActivityManager {

    private static class Creator {
        final static ActivityManager INSTANCE = new ActivityManager();
    }

    public static ActivityManager getInstance() {
        return Creator.INSTANCE;
    }

    /**
     * 应用程序退出，结束所有Activity
     */
    public void AppExit() {
        finishAllActivity();
    }
    /**
     * Static but assigned in the private constructor, which runs once through Creator.
     */
    private static Stack<Activity> mStack;

    private ActivityManager() {
        mStack = new Stack<Activity>();
    }

    /**
     * 添加到Activity堆栈中
     */
    public synchronized void addActivity(Activity activity) {
        mStack.add(activity);
    }

    /**
     * 获取当前的Activity
     */
    public synchronized Activity currentActivity() {
        if (mStack == null || mStack.isEmpty()) {
            return null;
        }
        // The most recently added activity.
        Activity activity = mStack.lastElement();
        return activity;
    }
    /**
     * 查找具体的Activity
     */
    public synchronized Activity findActivity(Class<?> cls) {
        // Matches the exact class, so subclasses are skipped; the earliest-added match wins.
        for (Activity item: mStack) {
            if (item.getClass().equals(cls)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 指定结束Activity
     */
    public synchronized void finishActivities(List<Class<?>> cls) {
        // Every instance of each listed class is finished, not just the first.
        for (int i = 0; i < cls.size(); i++) {
            for (int j = 0; j < mStack.size(); j++) {
                Activity activity = mStack.get(j);
                if (activity.getClass().equals(cls.get(i))) {
                    finishActivity(activity);
                    // the removed entry shifted the rest down by one
                    j--;
                }
            }
        }
    }

    /**
     * 结束当前Activity
     */
    public synchronized void finishActivity() {
        // Throws NoSuchElementException on an empty stack, unlike currentActivity.
        Activity activity = mStack.lastElement();
        finishActivity(activity);
    }

    /**
     * 结束指定的Activity.
     * @param activity Activity.
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            mStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类型的第一个Activity
     */
    public synchronized void finishActivity(Class<?> cls) {
        for (int i = 0; i < mStack.size(); i++) {
            Activity activity = mStack.get(i);
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
                return;
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public synchronized void finishAllActivity() {
        // Finishes oldest first without removing entries, so indices stay valid, then clears the
        // stack in one step.
        int size = mStack.size();
        for (int i = 0; i < size; i++) {
            if (null != mStack.get(i)) {
                mStack.get(i).finish();
            }
        }
        mStack.clear();
    }

    /**
     * 结束除指定Activity以外的其他
     */
    public synchronized void finishAllExceptActivity(Class<?> cls) {
        // Walks from the top down so each removal shifts only entries already visited.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity activity = mStack.get(i);
            if (!activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 将Activity从Activity堆栈中移除
     */
    public synchronized void removeActivity(Activity activity) {
        mStack.remove(activity);
    }
}
