/*
 * Holds one withdrawal record for display. Every field except expan has only a getter, so only the
 * expanded flag can change after the record is built.
 */
package com.ly.gjcar.driver.bean;

/**
 * A withdrawal record of driver/cashList. cashAccountType: 0 Alipay, 1 domestic bank, 2 overseas
 * bank. expan is the list's expanded state, not sent by the server.
 */
public class AccountRecordBean {
    /**
     * amount and status are kept as strings, so no numeric or code conversion happens here.
     */
    private String amount;
    private String createTime;
    private String status;
    private int cashAccountType;
    private String cashAccountNo;
    private String bankName;
    private String branchName;
    private String bankAddress;
    private String currencyName;
    private String countryName;
    private String swiftCode;
    private String rejectReason;
    /**
     * Defaults to false, so each record starts collapsed until setExpan(true) is called.
     */
    private boolean expan;

    public String getAmount() {
        return amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The type code is kept as a raw int; turning it into text is up to whoever reads it.
     */
    public int getCashAccountType() {
        return cashAccountType;
    }

    public String getCashAccountNo() {
        return cashAccountNo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public boolean isExpan() {
        return expan;
    }

    public void setExpan(boolean expan) {
        this.expan = expan;
    }
}
