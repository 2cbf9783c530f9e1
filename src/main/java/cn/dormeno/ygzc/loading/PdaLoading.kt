/*
 * Shows a PDA overlay over the window's decor view, driven by the infrared init callbacks: onStart
 * raises the state to LOADING and onFinish raises it to FINISH. As in JsLoading, the state only
 * moves forward and is replayed by bindActivity. There is no minimum display time here: FINISH
 * removes the view as soon as it exists. Being a singleton, the object keeps its state across
 * activities, so once FINISH is reached a later onStart shows nothing.
 */
package cn.dormeno.ygzc.loading

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.dormeno.ygzc.R
import cn.rentatec.cwpda.InfraredInitCallback

object PdaLoading : InfraredInitCallback {

    private var loading: LoadState = LoadState.AWAIT
    private var mRoot: FrameLayout? = null
    private var mLoadingView: View? = null

    private fun showLoading() {
        synchronized(this) {
            loading = max(loading, LoadState.LOADING)
            loadStateChanged()
        }
    }

    private fun hideLoading() {
        synchronized(this) {
            loading = max(loading, LoadState.FINISH)
            loadStateChanged()
        }
    }

    /**
     * Replays the current state against the new root, so a LOADING that arrived before binding is
     * shown now.
     */
    fun bindActivity(activity: Activity) {
        val v = activity.window.decorView
        if (v is FrameLayout) {
            mRoot = v
        }
        loadStateChanged()
    }

    @Synchronized
    private fun loadStateChanged() {
        val root = mRoot
        Log.i("PDA-Loading", "loadStateChanged: ${loading.name}")
        when (loading) {
            LoadState.LOADING -> {
                if (root == null) return@loadStateChanged
                root.post {
                    // A replayed LOADING finds the view already added, and an onFinish that came
                    // before this task keeps it out.
                    if (loading == LoadState.LOADING && mLoadingView?.parent == null) {
                        root.addView(getLoadingView(root))
                    }
                }
            }
            LoadState.FINISH -> {
                // When FINISH arrives before the view was ever created, there is nothing to
                // remove, and the guard in the LOADING post keeps the view from being added later.
                if (mLoadingView != null) {
                    if (root == null) return@loadStateChanged
                    root.post {
                        // Reads mRoot at run time rather than the captured root, so a root already
                        // cleared skips the removal.
                        mRoot?.removeView(mLoadingView)
                        mLoadingView = null
                        // Clearing the root makes later state changes no-ops until bindActivity
                        // runs again.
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
                LayoutInflater.from(group.context)
                    .inflate(R.layout.view_pda_loading, group, false)
        }
        return mLoadingView!!
    }

    /**
     * The later enum constant wins, for example FINISH over LOADING.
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

    /**
     * Invoked by the PDA manager when infrared initialisation begins.
     */
    override fun onStart() {
        showLoading()
    }

    /**
     * Invoked when infrared initialisation completes.
     */
    override fun onFinish() {
        hideLoading()
    }
}
