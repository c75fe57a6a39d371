package cn.solnetro.branch.bean;

import java.io.Serializable;

/**
 * The account balance as /api/open/account/balance.htm answers it: the balance text, the number
 * of bound bank cards and when the balance last changed.
 */
public class MineCenterBean implements Serializable {
    private String balance;
    private int cardNum;
    private Long lastTime;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getCardNum() {
        return cardNum;
    }

    public void setCardNum(int cardNum) {
        this.cardNum = cardNum;
    }

    public Long getLastTime() {
        return lastTime;
    }

    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }
}
