/*
 * Member entity; toBundle copies id, Merid and Name under member: keys.
 */
package com.solsalio.cardstore.bean;

import android.os.Bundle;

public class Member extends Bean<Member> {
    public Long Merid;
    public String Name;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("member:id", Id);
        // A null Merid is stored as 0 rather than unboxed into a NullPointerException.
        bundle.putLong("member:merid", Merid == null ? 0 : Merid);
        bundle.putString("member:name", Name);
        return bundle;
    }
}
