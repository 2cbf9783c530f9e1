/*
 * Lifecycle hooks a PDA manager mirrors; start and restart take an infrared init callback.
 */
package cn.rentatec.cwpda

interface ActivityLife {
    fun onStart(loading: InfraredInitCallback)
    fun onRestart(loading: InfraredInitCallback)
    fun onStop()
    fun onDestroy()
    fun onResume()
    fun onPause()
    fun onCreate()
}
