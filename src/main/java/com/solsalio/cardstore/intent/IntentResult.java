package com.solsalio.cardstore.intent;

/**
 * 扫码结果
 */
public final class IntentResult {
    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
