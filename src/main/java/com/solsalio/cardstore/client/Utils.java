/*
 * Static UI helpers: toasts, a confirm-only dialog, money formatting, day offsets and dp-to-pixel
 * conversion.
 */
package com.solsalio.cardstore.client;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 界面工具
 */
public class Utils {

    public static void toastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 金额显示，保留两位小数
     */
    public static String getBanlanceFormat(double amount) {
        // Locale.CHINA fixes the decimal point; e.g. 3.14159 gives "3.14" and 2.5 gives "2.50".
        return String.format(Locale.CHINA, "%.2f", amount);
    }

    /**
     * 当前时间加减天数
     */
    public static Date addDays(int days) {
        Calendar calendar = Calendar.getInstance();
        // Negative days go back, and Calendar rolls months and years over; e.g. -1 on the 1st
        // gives the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 1.5 gives 15.5 and
        // then 15; 3dp gives 5.0 and then 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void showResultDialog(Context context, String message, String title) {
        // A null listener on the confirm button just dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确认", null).create().show();
    }
}
