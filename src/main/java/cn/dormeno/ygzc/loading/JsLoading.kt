/*
 * Shows a splash overlay over the window's decor view while JavaScript loads and keeps it on
 * screen for at least minTime. The state only moves forward, AWAIT to LOADING to FINISH.
 * bindActivity supplies the root view and replays the current state. LOADING adds the view on the
 * UI thread and starts a thread that sleeps 1500 ms, then sets loadingEnd and re-evaluates. FINISH
 * removes the view only once loadingEnd is true, so whichever comes last, hideLoading or the
 * timer, takes it down. After removal the root is cleared, and later calls do nothing until
 * bindActivity runs again.
 */
package cn.dormeno.ygzc.loading

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.dormeno.ygzc.R

object JsLoading {

    private var loading: LoadState = LoadState.AWAIT
    private var mRoot: FrameLayout? = null
    private var mLoadingView: View? = null

    fun showLoading() {
        synchronized(this) {
            // max never moves the state backwards: if the state is already FINISH, showLoading
            // leaves it at FINISH.
            loading = max(loading, LoadState.LOADING)
            loadStateChanged()
        }

    }

    fun hideLoading() {
        Log.i("loadStateChanged: ", "hideLoading")
        synchronized(this) {
            loading = max(loading, LoadState.FINISH)
            loadStateChanged()
        }
    }

    fun bindActivity(activity: Activity) {
        Log.i("loadStateChanged: ", "bindActivity")
        val v = activity.window.decorView
        if (v is FrameLayout) {
            mRoot = v
        }
        loadStateChanged()
    }

    /**
     * Set by the timer thread; it gates the removal in the FINISH branch.
     */
    private var loadingEnd =false;

    // Minimum time in milliseconds the loading view stays visible
    private var minTime = 1500L;

    @Synchronized
    private fun loadStateChanged() {
        val root = mRoot
        Log.i("loadStateChanged: ", "${loading.name}")
        when (loading) {
            LoadState.LOADING -> {
                // Without a root the LOADING state just waits; a later bindActivity replays it.
                if (root == null) return@loadStateChanged
                root.post {
                    val loadingView = getLoadingView(root)
                    // The cached view is added only once, however many times LOADING is replayed.
                    if (loadingView.parent == null) {
                        root.addView(loadingView)
                    }
                    // If hideLoading has not run yet, the re-entry takes the LOADING branch again,
                    // finds the view attached, and starts another 1500 ms wait.
                    Thread{
                        Thread.sleep(minTime)
                        loadingEnd = true
                        loadStateChanged()
                    }.start()
                }
            }
            LoadState.FINISH -> {
                // Both conditions are needed: the view must exist and the minimum time must have
                // passed.
                if (mLoadingView != null&&loadingEnd) {
                    if (root == null) return@loadStateChanged
                    root.post {
                        mRoot?.removeView(mLoadingView)
                        mLoadingView = null
                        // Clearing the root makes any later state change a no-op until the next
                        // bindActivity.
                        mRoot = null
                    }
                }
            }
            LoadState.AWAIT -> {
            }
        }
    }

    private fun getLoadingView(group: ViewGroup): View {
        if (mLoadingView == null) {
            mLoadingView =
                LayoutInflater.from(group.context).inflate(R.layout.view_splash_loading, group, false)
        }
        return mLoadingView!!
    }

    /**
     * The later enum constant wins, so the state advances but never reverts.
     */
    private fun max(s1: LoadState, s2: LoadState): LoadState {
        return if (s1.ordinal > s2.ordinal) {
            s1
        } else {
            s2
        }
    }

    enum class LoadState {
        AWAIT, LOADING, FINISH
    }
}
