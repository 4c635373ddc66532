/*
 * Pairs one day, kept as a string, with its order count.
 */
package com.solsalio.cardstore.bean;

/**
 * 每日订单数
 */
public class OrderStat {
    public String Day;
    public int Count;
}
