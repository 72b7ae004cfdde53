/*
 * Full detail of one member card: the holder's particulars, balances, points settings, coupon
 * counts and two coupon lists, valid and invalid. All values are strings except the coupon lists,
 * which hold CouponBean entries, and no field is parsed or checked here. Several fields, such as
 * the address, e-mail and validity dates, have only setters, so code reading this bean cannot get
 * them back.
 */
package com.pelribex.server.mobilephone.crm.bean;

import java.util.List;

public class CardDetailBean {

    private String cardNo;
    private String kindName;
    private String name;
    private String mobile;
    private String sex;
    /**
     * Points held on the card, kept as text; any arithmetic needs the caller to parse it.
     */
    private String cardScore;
    /**
     * Stored value and remaining uses; balanceTimes has a setter but no getter.
     */
    private String balanceMoney;
    private String balanceTimes;
    /**
     * Coupon counts: the total has a getter, while the valid and invalid counts can only be set;
     * the lists below carry the coupons themselves.
     */
    private String ticketNums;
    private String ticketValidNums;
    private String ticketInvalidNums;
    /**
     * The points-to-money settings are only held here; nothing in this class applies scoreRule or
     * scoreToMoney.
     */
    private String scoreMoneyFlg;
    private String scoreRule;
    private String scoreToMoney;
    /**
     * Upper bound on coupons, as text; the class does not enforce it against the coupon lists.
     */
    private String maxTicketCount;
    /**
     * From the address through the work unit only birthday has a getter; the others are write-only
     * here.
     */
    private String address;
    private String birthday;
    private String email;
    private String oldBit;
    private String englishName;
    private String remarks;
    /**
     * Validity bounds are raw strings; no date parsing or range check happens in this bean.
     */
    private String validBegin;
    private String validEnd;
    private String workUnit;
    /**
     * The lists are stored by reference, so changing the list passed to a setter changes what the
     * getter returns; they stay null until set.
     */
    private List<CouponBean> ticketValidInfo;
    private List<CouponBean> ticketInvalidInfo;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCardScore() {
        return cardScore;
    }

    public void setCardScore(String cardScore) {
        this.cardScore = cardScore;
    }

    public String getBalanceMoney() {
        return balanceMoney;
    }

    public void setBalanceMoney(String balanceMoney) {
        this.balanceMoney = balanceMoney;
    }

    public void setBalanceTimes(String balanceTimes) {
        this.balanceTimes = balanceTimes;
    }

    public String getTicketNums() {
        return ticketNums;
    }

    public void setTicketNums(String ticketNums) {
        this.ticketNums = ticketNums;
    }

    public void setTicketValidNums(String ticketValidNums) {
        this.ticketValidNums = ticketValidNums;
    }

    public void setTicketInvalidNums(String ticketInvalidNums) {
        this.ticketInvalidNums = ticketInvalidNums;
    }

    public String getScoreMoneyFlg() {
        return scoreMoneyFlg;
    }

    public void setScoreMoneyFlg(String scoreMoneyFlg) {
        this.scoreMoneyFlg = scoreMoneyFlg;
    }

    public String getScoreRule() {
        return scoreRule;
    }

    public void setScoreRule(String scoreRule) {
        this.scoreRule = scoreRule;
    }

    public String getScoreToMoney() {
        return scoreToMoney;
    }

    public void setScoreToMoney(String scoreToMoney) {
        this.scoreToMoney = scoreToMoney;
    }

    public String getMaxTicketCount() {
        return maxTicketCount;
    }

    public void setMaxTicketCount(String maxTicketCount) {
        this.maxTicketCount = maxTicketCount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOldBit(String oldBit) {
        this.oldBit = oldBit;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public void setWorkUnit(String workUnit) {
        this.workUnit = workUnit;
    }

    /**
     * Returns the stored list itself, possibly null, not a copy.
     */
    public List<CouponBean> getTicketValidInfo() {
        return ticketValidInfo;
    }

    public void setTicketValidInfo(List<CouponBean> ticketValidInfo) {
        this.ticketValidInfo = ticketValidInfo;
    }

    public List<CouponBean> getTicketInvalidInfo() {
        return ticketInvalidInfo;
    }

    public void setTicketInvalidInfo(List<CouponBean> ticketInvalidInfo) {
        this.ticketInvalidInfo = ticketInvalidInfo;
    }
}
