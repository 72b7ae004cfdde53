/*
 * Summary of a member card: its number, kind name and the holder's mobile, name and sex, all kept
 * as strings with getters and setters.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class CardBean {

    private String cardNo;
    private String kindName;
    private String mobile;
    private String name;
    /**
     * Every field, sex included, is an unchecked String that stays null until set.
     */
    private String sex;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getKindName() {
        return kindName;
    }

    public void setKindName(String kindName) {
        this.kindName = kindName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
