package cn.solnetro.branch.common.bean;

import java.io.Serializable;

/**
 * The broker's figures of the month (/api/open/broker/stat-month-total.htm): orders, their total
 * and the cash back, as display text.
 */
public class MainHomeData implements Serializable {
    private String count;
    private String amount;
    private String balance;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
