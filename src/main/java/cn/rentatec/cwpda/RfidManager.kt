package cn.rentatec.cwpda

/**
 * Initialization and scanning are separate steps, and each has its own stop.
 */
interface RfidManager {
    /**
     * 开始扫描
     * @param callback RfidScannerCallback
     */
    fun startRfidScan(callback: RfidScannerCallback)

    /**
     * 初始化 RFID
     * @param callback RfidInitCallback
     */
    fun startRfid(callback: RfidInitCallback)

    /**
     * 关闭 RFID 扫描
     */
    fun stopRfidScan()

    /**
     * 关闭 RFID
     */
    fun stopRfid()
}
