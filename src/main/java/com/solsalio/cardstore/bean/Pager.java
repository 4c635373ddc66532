/*
 * Generic page of results with paging totals; the getters return the public fields as set, and
 * Result may be null if never assigned.
 */
package com.solsalio.cardstore.bean;

import java.util.List;

/**
 * 分页结果
 */
public class Pager<T> {
    public int Index;
    public int TotalPage;
    public int TotalSize;
    public double TotalAmount;
    public List<T> Result;

    public int getIndex() {
        return Index;
    }

    public int getTotalPage() {
        return TotalPage;
    }

    public List<T> getResult() {
        return Result;
    }

    public int gettotalSize() {
        return TotalSize;
    }

    public double gettotalAmount() {
        return TotalAmount;
    }
}
