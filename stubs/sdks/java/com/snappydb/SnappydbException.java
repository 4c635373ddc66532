/*
 * Stand-in for SnappyDB, whose native library is built for Android only.
 */
package com.snappydb;

public class SnappydbException extends Exception {
    public SnappydbException(String message) {
        super(message);
    }
}
