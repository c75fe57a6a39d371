/*
 * Holds the app name as a static, settable string shared across the module.
 */
package cn.solnetro.base.config;

public class BaseConstants {

    //app名称
    public static String appName;

}
