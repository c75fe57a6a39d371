package cn.solnetro.branch.order.insurance;

/**
 * The 退款单 tab of the home screen: the refund lists by status, as OrderTabFragment2 shows them.
 */
public class RefundOrderFragment extends OrderTabFragment2 {
}
