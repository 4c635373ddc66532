package com.solsalio.cardstore.intent;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * 通过扫码应用扫描二维码，并读取其返回结果
 */
public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

    private final Fragment fragment;

    public IntentIntegrator(Fragment fragment) {
        this.fragment = fragment;
    }

    public void initiateScan() {
        Intent intent = new Intent(ACTION_SCAN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 不是扫码请求时返回 null；取消扫码时结果内容为 null
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new IntentResult(intent.getStringExtra(EXTRA_SCAN_RESULT));
        }
        return new IntentResult(null);
    }
}
