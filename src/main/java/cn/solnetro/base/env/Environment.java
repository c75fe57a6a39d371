package cn.solnetro.base.env;

/**
 * Which deployment the app talks to. useEarthHost picks the earth portal for pages shared from
 * the app (order share links); otherwise the account portal is used.
 */
public class Environment {

    public static boolean useEarthHost;
}
