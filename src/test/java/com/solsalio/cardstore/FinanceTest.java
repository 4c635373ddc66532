/*
 * Screen tests for the finance page and the withdrawal page using seeded shop data. The finance
 * test checks balance, today's income, the record list and the button that starts withdrawal. The
 * withdrawal test checks the seeded list, refuses an amount above the balance, and accepts a valid
 * request. It then checks the new balance on screen and in the server's shop row.
 */
package com.solsalio.cardstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solsalio.cardstore.client.ui.FinanceActivity;
import com.solsalio.cardstore.client.ui.WithdrawalActivity;

import org.junit.Test;

public class FinanceTest extends ScreenTestBase {

    @Test
    public void balanceIncomeAndRecords() throws Exception {
        signIn();
        FinanceActivity finance = open(FinanceActivity.class);
        assertEquals("5000.00", text(finance, R.id.tv_income_summary));
        assertEquals("32.00", text(finance, R.id.tv_today_income));
        RecyclerView list = list(finance, android.R.id.list);
        assertEquals(4, list.getAdapter().getItemCount());
        // Amounts show two decimals, and the third record carries a leading minus.
        assertEquals("-66.00", ((TextView) item(list, 2).findViewById(R.id.tv_amount)).getText().toString());
        click(finance, R.id.buttonWithdrawal);
        Intent withdrawal = nextStarted();
        assertEquals(WithdrawalActivity.class.getName(), withdrawal.getComponent().getClassName());
    }

    @Test
    public void withdrawalOverBalanceRefusedValidOneHeadsList() throws Exception {
        signIn();
        WithdrawalActivity withdrawal = open(WithdrawalActivity.class);
        RecyclerView seeded = list(withdrawal, android.R.id.list);
        assertEquals(2, seeded.getAdapter().getItemCount());
        String applied = ((TextView) item(seeded, 0).findViewById(R.id.tv_date)).getText().toString();
        // Dates use the yyyy-MM-dd HH:mm:ss shape. The seeded time of day is fixed at 10:00:00
        // while the date itself varies.
        assertTrue(applied, applied.matches("\\d{4}-\\d{2}-\\d{2} 10:00:00"));
        // 6000 exceeds the 5000.00 balance, so the request is refused with a toast and nothing
        // changes.
        type(withdrawal, R.id.et_amount, "6000");
        click(withdrawal, R.id.buttonApply);
        assertEquals("请输入正确的金额", toast());

        // 100 is accepted: 5000 − 100 leaves 4900.00 on screen and in storage. The new request
        // heads the list with the under-review status, growing it from 2 to 3.
        type(withdrawal, R.id.et_amount, "100");
        click(withdrawal, R.id.buttonApply);
        assertEquals("4900.00", text(withdrawal, R.id.tv_income_summary));
        RecyclerView list = list(withdrawal, android.R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("100.00", ((TextView) item(list, 0).findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("审核中", ((TextView) item(list, 0).findViewById(R.id.tv_status)).getText().toString());
        assertEquals(4900.0, host.server.rows("shops").get(0).get("Balance").getAsDouble(), 0.001);
    }
}
