package cn.rentatec.cwpda

/**
 * Call order: startInfrared, then any number of startInfraredScan and stopInfraredScan calls, then
 * stopInfrared.
 */
interface InfraredManager {
    /**
     * 初始化红外
     * @param callback InfraredInitCallback
     */
    fun startInfrared(callback: InfraredInitCallback)

    /**
     * 开始扫描
     * @param callback InfraredScannerCallback
     */
    fun startInfraredScan(scanImmediately: Boolean, callback: InfraredScannerCallback)

    /**
     *
     * 停止扫描
     */
    fun stopInfraredScan()

    /**
     * 关闭红外
     */
    fun stopInfrared()
}
