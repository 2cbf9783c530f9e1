// Stand-in for Honeywell's AIDC UnsupportedPropertyException: a reader property the scanner lacks.
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {
}
