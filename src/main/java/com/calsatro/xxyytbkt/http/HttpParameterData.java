/*
 * Carries one HTTP request parameter as five public strings; the one-argument constructor sets
 * only the text value and leaves the rest as empty strings.
 */
package com.calsatro.xxyytbkt.http;

/**
 * Http请求数据
 */
public class HttpParameterData {
    public String parameterString;//字符形参数
    public String typeofFile;
    public String filename;
    public String filetext;//文本性参数
    public String fullname;

    /**
     * 字符形参数
     */
    public HttpParameterData(String parameterString) {
        // Delegating gives the other four fields empty strings instead of null.
        this(parameterString, "", "", "", "");
    }

    public HttpParameterData(String parameterString,
                             String typeofFile,
                             String filename,
                              String filetext,
                              String fullname) {
        this.parameterString = parameterString;
        this.typeofFile = typeofFile;
        this.filename = filename;
        this.filetext = filetext;
        this.fullname = fullname;
    }
}
