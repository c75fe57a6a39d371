/*
 * Holds the protocol version as a mutable static string that starts at 4.0 and can be raised by
 * ProtocolRegistry.register.
 */
package cn.callalin.android.core.activity.refactorwebview.config;

/**
 * 当前协议版本号
 */
public class ProtocolVersion {

    public static String VERSION = "4.0";

}
