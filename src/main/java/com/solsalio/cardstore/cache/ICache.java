/*
 * Declares a key-value cache for single objects and for lists of Bean items. List keys are tracked
 * apart from plain keys, which is why there is a separate existListKey.
 */
package com.solsalio.cardstore.cache;

import com.solsalio.cardstore.bean.Bean;

import java.util.ArrayList;

public interface ICache {
    public <T> void put(String key, T obj);

    public boolean existKey(String key);

    public boolean existListKey(String key);

    public void removeCache(String key);

    public <T> T get(String key, Class<T> cls);

    /**
     * List operations need Bean items because an implementation may key each element by its Id.
     */
    public <T extends Bean<T>> void putList(String key, ArrayList<T> list);

    public <T extends Bean<T>> ArrayList<T> getList(String key, Class<T> clazz);
}
