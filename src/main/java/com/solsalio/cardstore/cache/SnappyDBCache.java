/*
 * Implements ICache on one SnappyDB database. Each call opens the database, does its work and
 * closes it again, so no handle is kept between calls. A list is stored as a "lst:"-prefixed key
 * holding a comma-joined Id string, plus one entry per item keyed by the item's simple class name
 * and Id. getList rebuilds the list from those entries. When the database cannot be opened, writes
 * do nothing and reads return false or null.
 */
package com.solsalio.cardstore.cache;

import android.content.Context;
import android.util.Log;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.solsalio.cardstore.bean.Bean;

import java.util.ArrayList;

public class SnappyDBCache implements ICache {
    private Context context;
    /**
     * Every operation opens the database under this same name, so all keys share one store.
     */
    final String dbName = "cardAgent";
    final String TAG=getClass().getSimpleName();
    public SnappyDBCache(Context context) {
        this.context = context;
    }

    /**
     * Returns null when opening fails. Each caller checks for null, so a failed open turns the
     * operation into a no-op.
     */
    private DB getDb() {
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(context, dbName);
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return snappydb;
    }

    @Override
    public <T> void put(String key, T obj) {
        // The handle is closed after each write, so there is no lasting connection to manage.
        DB snappydb = getDb();
        if (snappydb != null) {
            try {
                snappydb.put(key, obj);
                snappydb.close();
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean existKey(String key) {
        boolean ret = false;
        try {
            DB snappydb = getDb();
            if (snappydb != null) {
                ret = snappydb.exists(key);
                snappydb.close();
            }
        }
        catch (SnappydbException e1){
            Log.e(TAG, e1.getMessage());
        }
        return ret;
    }
    /**
     * Uses the same "lst:" prefix as putList and getList, so it reports whether a list was stored
     * under this key.
     */
    public boolean existListKey(String key) {
       String lkey="lst:"+key;
       return existKey(lkey);
    }

    @Override
    public void removeCache(String key) {
       try{
           DB snappydb = getDb();
           if (snappydb != null) {
               snappydb.del(key);
               snappydb.close();
           }
       }
       catch (SnappydbException e1){
           Log.e(TAG, e1.getMessage());
       }
    }

    @Override
    public <T> T get(String key, Class<T> cls) {
        T v = null;
        DB snappydb = getDb();
        if (snappydb != null) {
            try {
                // v stays null when the key count is below 1 or when the read throws.
                if (snappydb.countKeys(key) >= 1) {
                    v = snappydb.getObject(key, cls);
                }
                snappydb.close();
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    @Override
    public <T extends Bean<T>> void putList(String key, ArrayList<T> list) {

        String listkey="lst:"+key;
        // A null list removes only the list key. Item entries already written under "ClassName:Id"
        // stay in the store.
        if(list==null){
            this.removeCache(listkey);
        }
        else {
            // Joins the Ids with commas and no trailing comma: for two items, c=1 < 2 appends a
            // comma and c=2 does not. Ids 5 and 7 give "5,7". An empty list gives "".
            StringBuilder ids = new StringBuilder();
            int c = 1;
            for (Bean<T> item : list) {
                ids.append(item.Id);
                if (c < list.size())
                    ids.append(",");
                c++;
            }
            //add a listKey to DB
            this.put(listkey, ids.toString());
            for (Bean<T> item : list) {
                // Items are keyed by their runtime simple class name, so Shops with Ids 5 and 7
                // land at "Shop:5" and "Shop:7". getList must be called with that same class.
                String objkey = item.getClass().getSimpleName() + ":" + item.Id;
                this.put(objkey, item);
            }
        }

    }

    @Override
    public <T extends Bean<T>> ArrayList<T> getList(String key, Class<T> clazz) {

        // Returns null when the list key is absent or holds an empty Id string. So an empty list
        // that was stored comes back as null, not as an empty list.
        ArrayList<T> result = null;
        String listkey="lst:"+key;
        if (existKey(listkey)) {
            String idstr = this.get(listkey, String.class);
            if (idstr != null && !idstr.equals("")) {
                String[] idarr = idstr.split(",");
                result = new ArrayList<T>();
                for (String id : idarr) {
                    String objkey = clazz.getSimpleName() + ":" + id;
                    // Ids whose item entry is missing are skipped without notice, so the result
                    // can be shorter than the list that was stored.
                    if (existKey(objkey)) {
                        T item = get(objkey, clazz);
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }
}
