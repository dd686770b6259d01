/*
 * Mutable holder for one account record: an amount, a message about that amount, a creation time
 * and an id. All four are kept as unparsed strings, which stay null until their setter runs.
 */
package com.ly.gjcar.driver.bean;

public class AccountInfoBean {
    private String amount;
    private String amountMsg;
    private String createTime;
    private String id;

    public String getAmount() {
        return amount;
    }

    public String getAmountMsg() {
        return amountMsg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmountMsg(String amountMsg) {
        this.amountMsg = amountMsg;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }
}
