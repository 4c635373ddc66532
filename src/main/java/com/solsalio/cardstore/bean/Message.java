/*
 * Message entity; toBundle copies id, date, title and content under message: keys, passing null
 * strings through unchanged.
 */
package com.solsalio.cardstore.bean;

import android.os.Bundle;

public class Message extends Bean<Message> {
    public String Date;
    public String Title;
    public String Content;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("message:id", Id);
        bundle.putString("message:date", Date);
        bundle.putString("message:title", Title);
        bundle.putString("message:content", Content);
        return bundle;
    }
}
