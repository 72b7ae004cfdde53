/*
 * Holds the result of a payment status query, carried in ScanCodeStatusResponseBean's data field.
 * It stores a return code and message, a trade state, a transaction id, total and discount
 * amounts, an end time and an attach value. Its field names contain underscores, so the accessors
 * read getRet_code, setTime_end and so on; renaming a field without its accessors breaks that
 * pairing.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class PayResultBean {

    private String attach;
    private String mdiscount;
    private String ret_code;
    private String ret_msg;
    private String time_end;
    /**
     * total_money and mdiscount are Strings, unlike the double amounts in ScanCodeRequestBean, so
     * amounts arrive here as text with no conversion.
     */
    private String total_money;
    private String trade_state;
    private String transaction_id;

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setMdiscount(String mdiscount) {
        this.mdiscount = mdiscount;
    }

    public String getRet_code() {
        return ret_code;
    }

    public void setRet_code(String ret_code) {
        this.ret_code = ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getTrade_state() {
        return trade_state;
    }

    public void setTrade_state(String trade_state) {
        this.trade_state = trade_state;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }
}
