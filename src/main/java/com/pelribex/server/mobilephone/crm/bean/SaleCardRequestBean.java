/*
 * Carries the input for selling a member card. It holds the app and operator types, the card kind
 * and cardKindID, a loginID, a comeType and the card number. It also holds the holder's mobile,
 * name, sex, birthday and birthdaytype, a password, an IDCard value and an introducer. All are
 * Strings that start null and are filled one by one through setters, and the class itself enforces
 * no required field.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class SaleCardRequestBean {

    private String apptype;
    private String operatorType;
    /**
     * cardKind and cardKindID are separate fields; setting one does not set the other.
     */
    private String cardKind;
    private String loginID;
    private String comeType;
    private String cardNo;
    private String cardKindID;
    private String mobile;
    private String name;
    private String sex;
    private String birthdaytype;
    private String birthday;
    /**
     * pwd holds a password as plain text for as long as the bean lives.
     */
    private String pwd;
    /**
     * IDCard starts with two capitals, so its accessors are getIDCard and setIDCard, and JavaBeans
     * naming keeps the property name as IDCard rather than lowering the first letter.
     */
    private String IDCard;
    private String introducer;

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public void setCardKind(String cardKind) {
        this.cardKind = cardKind;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public String getComeType() {
        return comeType;
    }

    public void setComeType(String comeType) {
        this.comeType = comeType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardKindID() {
        return cardKindID;
    }

    public void setCardKindID(String cardKindID) {
        this.cardKindID = cardKindID;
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

    public void setBirthdaytype(String birthdaytype) {
        this.birthdaytype = birthdaytype;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getIDCard() {
        return IDCard;
    }

    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public String getIntroducer() {
        return introducer;
    }

    public void setIntroducer(String introducer) {
        this.introducer = introducer;
    }
}
