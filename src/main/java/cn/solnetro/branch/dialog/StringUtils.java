package cn.solnetro.branch.dialog;

/**
 * Text checks of the framework, under the package some screens import.
 */
public class StringUtils extends cn.callalin.android.core.utils.StringUtils {
}
