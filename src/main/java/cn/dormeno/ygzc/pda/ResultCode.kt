/*
 * Status codes: the number goes into event maps, the name into promise rejections.
 */
package cn.dormeno.ygzc.pda

enum class ResultCode(val code: Int) {
    NOT_PDA(-2),
    UNKNOWN(-1),
    CANCEL(1),
    SUCCESS(2);
}
