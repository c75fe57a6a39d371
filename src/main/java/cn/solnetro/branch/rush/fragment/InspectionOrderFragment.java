package cn.solnetro.branch.rush.fragment;

/**
 * The 检测单 choice of the home screen's order tab: the same tabbed list of the broker's detection
 * orders as 我的诊断.
 */
public class InspectionOrderFragment extends OrderTabFragment {
}
