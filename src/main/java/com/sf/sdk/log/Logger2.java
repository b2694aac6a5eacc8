package com.sf.sdk.log;

public class Logger2 extends SdkLogger {
}
