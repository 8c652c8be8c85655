package com.tencent.open;

/**
 * Stand-in for the QQ SDK's HTTP status failure (the QQ service can't be had here).
 */
public class HttpStatusException extends Exception {
}
