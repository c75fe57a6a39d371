package cn.solnetro.branch.utils;

/**
 * The same as {@link cn.solnetro.branch.util.JsonUtil}, under the package some classes import.
 */
public class JsonUtil extends cn.solnetro.branch.util.JsonUtil {
}
