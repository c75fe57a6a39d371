package cn.solnetro.branch.util;

/**
 * The same as {@link JsonUtil}, under the name some screens use.
 */
public class JsonUtils extends JsonUtil {
}
