/*
 * Base of the serializable entities; each subclass here copies its fields into a Bundle under keys
 * prefixed with its own lowercase name.
 */
package com.solsalio.cardstore.bean;

import android.os.Bundle;

import java.io.Serializable;

/**
 * 实体基类：Id 是缓存键（类名:Id）的一部分
 */
public abstract class Bean<T> implements Serializable {
    public long Id;

    public abstract Bundle toBundle();
}
