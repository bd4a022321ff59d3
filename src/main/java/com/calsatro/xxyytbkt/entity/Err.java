package com.calsatro.xxyytbkt.entity;

/**
 * The server's answer to a call that failed.
 */
public class Err {

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
