/*
 * StoreApi.addFeedback returns this inside RetVal.Val.
 */
package com.solsalio.cardstore.bean;

/**
 * 操作结果，MessageData 带回操作对象的附加数据（如删除图片的类型）
 */
public class ActionResult {
    public int MessageData;
}
