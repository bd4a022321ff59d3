/*
 * Holds a response's text and error message, both empty by default, plus an optional byte buffer.
 */
package com.calsatro.xxyytbkt.http;

/**
 * Http返回数据
 */
public class HttpRetData {

    public String content = "";//返回内容
    public String err_msg = "";//错误信息
    public byte[] databuffer = null;

}
