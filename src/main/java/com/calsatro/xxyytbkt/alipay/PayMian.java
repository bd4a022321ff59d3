package com.calsatro.xxyytbkt.alipay;

/**
 * An Alipay order made by the server: the signed order string and its trade number.
 */
public class PayMian {

    private String payInfo;
    private String out_trade_no;

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

}
