/*
 * Follows a cashier payment from the home scan button. An invalid code is refused, and a known
 * 18-digit code opens the cashier desk with the payer's mobile and balance. An amount over the
 * balance is refused, while a valid amount creates a payment and opens the confirm screen. Pushed
 * messages then drive that screen's hint, its resend button and the paid state. A separate test
 * shows that an unrecognised code disables submit.
 */
package com.solsalio.cardstore.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.ScreenTestBase;

import org.junit.Test;

public class CashierTest extends ScreenTestBase {

    @Test
    public void scanAccountPayConfirmAndPushedResult() throws Exception {
        MainActivity main = signIn();
        click(main, R.id.tv_scan);
        host.scanResult(main, "123456");
        assertEquals("无效付款码", toast());

        click(main, R.id.tv_scan);
        host.scanResult(main, "860000000000000012");
        CashierDeskActivity desk = (CashierDeskActivity) host.nextActivity();
        assertEquals("13900000012", text(desk, R.id.tv_name));
        assertEquals("80.00", text(desk, R.id.tv_balance));
        // 90 exceeds the 80.00 balance and is refused. 30 fits within it, so the desk finishes and
        // hands over to ConfirmPayActivity.
        type(desk, R.id.et_amount, "90");
        click(desk, R.id.btn_submit);
        assertEquals("请输入正确的金额", toast());
        type(desk, R.id.et_amount, "30");
        click(desk, R.id.btn_submit);
        assertTrue(desk.isFinishing());

        ConfirmPayActivity confirm = (ConfirmPayActivity) host.nextActivity();
        JsonObject payment = host.server.rows("payments").get(host.server.rows("payments").size() - 1);
        assertEquals(10, payment.get("Status").getAsInt());
        assertEquals("订单号：" + payment.get("Paymentno").getAsString(), text(confirm, R.id.confirm_pay_order));
        assertEquals("支付金额：30.0", text(confirm, R.id.confirm_pay_money));

        // Zeroing time brings up the resend area without the full wait, and the loop allows it up
        // to 50 polls of 100 ms to appear.
        confirm.time = 0;
        for (int i = 0; i < 50 && confirm.findViewById(R.id.confirm_pay_resend).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            host.runServices();
        }
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.confirm_pay_resend).getVisibility());
        // A push with Code 1 puts its Toast text into the wait hint. Resending then returns to the
        // waiting view and sets the payment row's Resent to 1.
        host.push("{\"Code\":1,\"Toast\":\"用户取消支付\"}");
        assertEquals("用户取消支付", text(confirm, R.id.confirm_pay_wait_hint));
        click(confirm, R.id.confirm_pay_resend_btn);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.confirm_pay_wait).getVisibility());
        assertEquals(1, payment.get("Resent").getAsInt());

        host.push(host.customerConfirms(payment.get("Paymentno").getAsString()));
        assertEquals("用户已支付 30.0 元", text(confirm, R.id.confirm_pay_wait_hint));
        // After the pushed confirmation, the second accounts row holds 50, which is the 80.00
        // balance less the 30 paid.
        assertEquals(50.0, host.server.rows("accounts").get(1).get("Amount").getAsDouble(), 0.001);
    }

    @Test
    public void unknownPayCodeIsNotRecognised() throws Exception {
        signIn();
        CashierDeskActivity desk = host.launch(CashierDeskActivity.class,
                new android.content.Intent(host.app, CashierDeskActivity.class)
                        .putExtra(CashierDeskActivity.ARGS_USER_PAY_CODE, "869999999999999999"));
        assertEquals("支付码未识别", toast());
        assertTrue(!desk.findViewById(R.id.btn_submit).isEnabled());
    }
}
