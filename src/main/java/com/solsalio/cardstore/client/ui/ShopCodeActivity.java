/*
 * Puts ShopCodeFragment into R.id.container for a logged-in user; otherwise it shows a
 * please-login toast and leaves the container empty.
 */
package com.solsalio.cardstore.client.ui;

import android.os.Bundle;

import com.solsalio.cardstore.R;
import com.solsalio.cardstore.client.BaseActivity;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.client.ui.fragment.ShopCodeFragment;

public class ShopCodeActivity extends BaseActivity {

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_shopcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLogin()) {
            // replace swaps out any fragment already in the container, including one restored
            // after recreation.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new ShopCodeFragment()).commit();
        } else
            Utils.toastMessage(this, getString(R.string.toast_please_login));
    }
}
