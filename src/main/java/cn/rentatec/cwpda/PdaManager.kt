package cn.rentatec.cwpda

/**
 * PDA（个人数字助理）管理器
 * 提供了对 NFC（例如 RFID）和红外功能的控制，以及管理各种设备的生命周期事件
 */
interface PdaManager : InfraredManager, RfidManager, ActivityLife
