package cn.solnetro.branch.dialog;

/**
 * The app's dialogs under the package some screens import; the same helper as
 * {@link cn.solnetro.branch.util.DialogHelper}.
 */
public class DialogHelper extends cn.solnetro.branch.util.DialogHelper {
}
