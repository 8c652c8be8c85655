package com.tencent.open;

/**
 * Stand-in for the QQ SDK's "network unavailable" failure (the QQ service can't be had here).
 */
public class NetworkUnavailableException extends Exception {
}
