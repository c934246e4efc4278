/*
 * Generic response envelope that Gson fills: code and msg describe the result, and recordset holds
 * the typed payload.
 */
package com.velmedex.project.base;

/**
 * 接口返回的外层数据: code, msg 和数据 recordset
 */
public class BasesBean<T> {
    private int code;
    private String msg;
    private T recordset;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getRecordset() {
        return recordset;
    }
}
