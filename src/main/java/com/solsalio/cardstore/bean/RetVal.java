/*
 * Generic envelope: Val holds the payload, while Msg and Toast carry text for the caller.
 */
package com.solsalio.cardstore.bean;

/**
 * 接口返回值：Code 为 0 表示成功
 */
public class RetVal<T> {
    public int Code;
    public String Msg;
    public T Val;
    public String Toast;
}
