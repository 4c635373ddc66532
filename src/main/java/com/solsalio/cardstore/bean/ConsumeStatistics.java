/*
 * Plain holder of counts and amounts for one date range, with both dates kept as strings.
 */
package com.solsalio.cardstore.bean;

/**
 * 一段时间内的收款统计
 */
public class ConsumeStatistics {
    public String BeginDate;
    public String EndDate;
    public int Count;
    public double Amount;
    public int RefundCount;
    public double RefundAmount;
}
