/*
 * Exercises the income screen against the seeded payments. It checks the summary line under the
 * time-span and status spinners, text search, and a branch picked through ShopBranchActivity for a
 * result. It also covers refunding and resending payments and printing receipts and statistics on
 * the host's fake terminal printer. Rows are found by payment number rather than position because
 * refunds and refreshes reload the list.
 */
package com.solsalio.cardstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rey.material.widget.Spinner;
import com.solsalio.cardstore.client.ui.IncomeActivity;
import com.solsalio.cardstore.client.ui.ShopBranchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IncomeTest extends ScreenTestBase {

    private String summary(IncomeActivity income) {
        return text(income, R.id.tv_income_summary);
    }

    /**
     * Walks the adapter positions of the laid-out list for the row whose tv_seq text equals
     * paymentno. It throws AssertionError if none matches, so a bare call also asserts that the
     * row exists.
     */
    private int rowOf(RecyclerView list, String paymentno) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (paymentno.equals(((TextView) item(list, i).findViewById(R.id.tv_seq)).getText().toString()))
                return i;
        }
        throw new AssertionError("no row " + paymentno);
    }

    @Test
    public void timeSpanStatusSearchAndBranch() throws Exception {
        signIn();
        IncomeActivity income = open(IncomeActivity.class);
        // Each filter change reissues the query through the services that runServices drains, and
        // the summary is rebuilt from the result: 4 payments at first, 9 once the span spinner is
        // at index 2, and 5 after the status spinner moves.
        assertEquals("共 4 笔，合计 77.50 元", summary(income));
        ((Spinner) income.findViewById(R.id.list_spinner)).setSelection(2);
        host.runServices();
        assertEquals("共 9 笔，合计 239.50 元", summary(income));
        ((Spinner) income.findViewById(R.id.status_spinner)).setSelection(2);
        host.runServices();
        assertEquals("共 5 笔，合计 103.00 元", summary(income));

        SearchView search = (SearchView) ((Toolbar) income.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setQuery("13900000012", true);
        host.runServices();
        assertEquals("共 3 笔，合计 38.00 元", summary(income));

        click(income, R.id.tv_branch);
        // The branch screen is started for a result, so the test launches it from the captured
        // Intent and clicks the first branch, which finishes it. Its result code and Intent are
        // then handed back to the income screen, whose summary gains that branch's name as a
        // prefix.
        ShadowActivity.IntentForResult request = shadowOf(income).getNextStartedActivityForResult();
        ShopBranchActivity branches = host.launch(ShopBranchActivity.class, request.intent);
        click(item(list(branches, android.R.id.list), 0));
        assertTrue(branches.isFinishing());
        host.deliverResult(income, request, shadowOf(branches).getResultCode(), shadowOf(branches).getResultIntent());
        assertEquals("卡券东区店 共 1 笔，合计 12.00 元", summary(income));
    }

    @Test
    public void refundPaidAndResendPending() throws Exception {
        signIn();
        IncomeActivity income = open(IncomeActivity.class);
        RecyclerView list = list(income, android.R.id.list);
        click(item(list, rowOf(list, "P000001")).findViewById(R.id.iv_refund));
        clickInDialog("退款");
        assertEquals("退款成功", toast());
        // The list is laid out again after the refund because its rows were reloaded, and the row
        // is located anew. The first accounts row reaching an Amount of 520 shows that the server
        // applied the refund.
        list = list(income, android.R.id.list);
        assertEquals("已退款", ((TextView) item(list, rowOf(list, "P000001")).findViewById(R.id.tv_status)).getText().toString());
        assertEquals(520.0, host.server.rows("accounts").get(0).get("Amount").getAsDouble(), 0.001);

        click(item(list, rowOf(list, "P000002")).findViewById(R.id.iv_confirm));
        assertEquals("已重发支付请求", toast());
        assertEquals(1, host.server.rows("payments").get(1).get("Resent").getAsInt());

        // Sleeps past one second so that the copied payment's Date, formatted at one-second
        // resolution, is later than anything the previous load returned. The refresh must then
        // list it as P000099.
        Thread.sleep(1100);
        JsonObject later = host.server.rows("payments").get(1).deepCopy();
        later.addProperty("Paymentno", "P000099");
        later.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        host.server.rows("payments").add(later);
        income.onRefresh();
        host.runServices();
        rowOf(list(income, android.R.id.list), "P000099");
    }

    @Test
    public void printReceiptAndStatisticsOnTheTerminal() throws Exception {
        signIn();
        IncomeActivity income = open(IncomeActivity.class);
        RecyclerView list = list(income, android.R.id.list);
        View print = item(list, rowOf(list, "P000001")).findViewById(R.id.tv_print_receipt);
        // P000002, which offers resend instead of refund, keeps its receipt button invisible,
        // while P000001 can print.
        assertEquals(View.INVISIBLE, item(list, rowOf(list, "P000002")).findViewById(R.id.tv_print_receipt).getVisibility());
        click(print);
        String receipt = host.device.printer.text();
        assertTrue(receipt, receipt.contains("流水号：P000001") && receipt.contains("金额：20.00")
                && receipt.contains("付款用户：13900000011"));

        // With paperOut set, the print fails and the screen shows the printer status in an alert.
        // The flag and the captured lines are then reset, so the statistics printout starts from
        // empty.
        host.device.printer.paperOut = true;
        click(print);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("打印结果信息:打印机缺纸", shadowOf(dialog).getMessage().toString());
        host.device.printer.paperOut = false;
        host.device.printer.lines.clear();

        click(income, R.id.print_all);
        String stats = host.device.printer.text();
        assertTrue(stats, stats.contains("门店：卡券旗舰店") && stats.contains("收款笔数：6")
                && stats.contains("退款笔数：2") && stats.contains("收款金额：202.00"));

        // Closing and reopening the screen checks that a fresh IncomeActivity can still print a
        // receipt after the first instance is gone.
        host.back(income);
        host.device.printer.lines.clear();
        income = open(IncomeActivity.class);
        list = list(income, android.R.id.list);
        click(item(list, rowOf(list, "P000001")).findViewById(R.id.tv_print_receipt));
        receipt = host.device.printer.text();
        assertTrue(receipt, receipt.contains("流水号：P000001"));
    }
}
