// Stand-in for the HuiYuanBao payment plug-in's pay request (no registry serves it): the amount
// in fen and the pay type.
package com.chpartner.huiyuanbao.pay.bao5;

public class OnecommPayRequest {
    private int amount;
    private int payType;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
