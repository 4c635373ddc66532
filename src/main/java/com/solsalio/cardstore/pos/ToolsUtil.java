package com.solsalio.cardstore.pos;

import com.solsalio.cardstore.bean.ConsumeStatistics;
import com.solsalio.cardstore.bean.Payment;
import com.solsalio.cardstore.client.Utils;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.Printer;

/**
 * 旺POS 打印：收款小票与收款统计
 */
public class ToolsUtil {

    private static void line(Printer printer, String text, IPrint.FontSize size, IPrint.Gravity gravity) {
        printer.printText(text + "\n", IPrint.FontFamily.SONG, size, IPrint.FontStyle.NORMAL, gravity);
    }

    /**
     * 收款小票
     */
    public static void printNormal(Printer printer, Payment payment) {
        line(printer, "收款小票", IPrint.FontSize.LARGE, IPrint.Gravity.CENTER);
        line(printer, "流水号：" + payment.Paymentno, IPrint.FontSize.MEDIUM, IPrint.Gravity.LEFT);
        line(printer, "付款用户：" + payment.Username, IPrint.FontSize.MEDIUM, IPrint.Gravity.LEFT);
        line(printer, "金额：" + Utils.getBanlanceFormat(payment.Amount), IPrint.FontSize.MEDIUM, IPrint.Gravity.LEFT);
        line(printer, "时间：" + payment.Date, IPrint.FontSize.MEDIUM, IPrint.Gravity.LEFT);
        line(printer, "\n\n", IPrint.FontSize.MEDIUM, IPrint.Gravity.LEFT);
    }

    /**
     * 收款统计
     */
    public static void printStatistics(Printer printer, ConsumeStatistics cs, String shopName) {
        line(printer, "收款统计", IPrint.FontSize.LARGE, IPrint.Gravity.CENTER);
        line(printer, "门店：" + shopName, IPrint.FontSize.MEDIUM, IPrint.Gravity.LEFT);
        line(printer, "起始：" + cs.BeginDate, IPrint.FontSize.MEDIUM, IPrint.Gravity.LEFT);
        line(printer, "截止：" + cs.EndDate, IPrint.FontSize.MEDIUM, IPrint.Gravity.LEFT);
        line(printer, "收款笔数：" + cs.Count, IPrint.FontSize.MEDIUM, IPrint.Gravity.LEFT);
        line(printer, "收款金额：" + Utils.getBanlanceFormat(cs.Amount), IPrint.FontSize.MEDIUM, IPrint.Gravity.LEFT);
        line(printer, "退款笔数：" + cs.RefundCount, IPrint.FontSize.MEDIUM, IPrint.Gravity.LEFT);
        line(printer, "退款金额：" + Utils.getBanlanceFormat(cs.RefundAmount), IPrint.FontSize.MEDIUM, IPrint.Gravity.LEFT);
        line(printer, "\n\n", IPrint.FontSize.MEDIUM, IPrint.Gravity.LEFT);
    }

    /**
     * 打印事件的提示信息；打印完成时返回空
     */
    public static String getPrintErrorInfo(int what, String info) {
        switch (what) {
            case IPrint.EVENT_OK:
                return null;
            case IPrint.EVENT_NO_PAPER:
                return "打印机缺纸";
            case IPrint.EVENT_HIGH_TEMP:
                return "打印机过热";
            case IPrint.EVENT_PRINT_FAILD:
                return "打印失败：" + info;
            default:
                return info;
        }
    }
}
