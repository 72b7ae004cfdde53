/*
 * Payment bill that presets the inherited head and adds print time, discount lines, payment ways,
 * CrmInfo entries, voucher tickets and several amount fields. Amounts are kept as strings, so no
 * arithmetic happens here and values print exactly as the caller formatted them. All list fields
 * start empty, and getters hand back the live lists.
 */
package com.pelribex.print.bean;

import java.util.ArrayList;

public class PayBillPrintBean extends BasePrintBean {

    String printTime;//打印时间
    ArrayList<String> disContInfo = new ArrayList<>();//折扣信息
    ArrayList<PayWayPrintInfo> payWayInfos = new ArrayList<>();
    ArrayList<CrmInfo> crmInfo = new ArrayList<>();
    /**
     * allMoney, discont, AR, AA, GiveChange and AutoRnd are independent strings. The bean derives
     * none of them from the others, so the caller must keep them consistent.
     */
    String allMoney; //总价
    String discont; //折扣
    String AR;
    String AA;
    String GiveChange;//找零
    String AutoRnd;//抹零
    ArrayList<TicketInfo> tickets = new ArrayList<>(); //代金券信息

    public PayBillPrintBean() {
        head = "结账单";
    }

    public String getPrintTime() {
        return printTime;
    }

    public void setPrintTime(String printTime) {
        this.printTime = printTime;
    }

    public ArrayList<String> getDisContInfo() {
        return disContInfo;
    }

    public void setDisContInfo(ArrayList<String> disContInfo) {
        this.disContInfo = disContInfo;
    }

    public ArrayList<PayWayPrintInfo> getPayWayInfos() {
        return payWayInfos;
    }

    public void setPayWayInfos(ArrayList<PayWayPrintInfo> payWayInfos) {
        this.payWayInfos = payWayInfos;
    }

    public String getAllMoney() {
        return allMoney;
    }

    public void setAllMoney(String allMoney) {
        this.allMoney = allMoney;
    }

    public String getDiscont() {
        return discont;
    }

    public void setDiscont(String discont) {
        this.discont = discont;
    }

    public String getAR() {
        return AR;
    }

    public void setAR(String AR) {
        this.AR = AR;
    }

    public String getAA() {
        return AA;
    }

    public void setAA(String AA) {
        this.AA = AA;
    }

    public String getGiveChange() {
        return GiveChange;
    }

    /**
     * The capitalised fields are assigned without this, which works because the parameter names
     * start lowercase and do not shadow them.
     */
    public void setGiveChange(String giveChange) {
        GiveChange = giveChange;
    }

    public String getAutoRnd() {
        return AutoRnd;
    }

    public void setAutoRnd(String autoRnd) {
        AutoRnd = autoRnd;
    }

    public ArrayList<TicketInfo> getTickets() {
        return tickets;
    }

    public void setTickets(ArrayList<TicketInfo> tickets) {
        this.tickets = tickets;
    }

    public ArrayList<CrmInfo> getCrmInfo() {
        return crmInfo;
    }

    public void setCrmInfo(ArrayList<CrmInfo> crmInfo) {
        this.crmInfo = crmInfo;
    }
}
