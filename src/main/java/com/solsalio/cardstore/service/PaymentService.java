package com.solsalio.cardstore.service;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.solsalio.cardstore.bean.ActionResult;
import com.solsalio.cardstore.bean.ConsumeStatistics;
import com.solsalio.cardstore.bean.Pager;
import com.solsalio.cardstore.bean.Payment;
import com.solsalio.cardstore.bean.RetVal;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.bean.UserAccount;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.Events;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.TreeMap;

/**
 * 收款服务队列
 */
public class PaymentService extends BaseService {

    //按付款码查询用户账户
    public static final String ACTION_GET_USERACCOUNT = "ca:action_get_useraccount";

    //发起收款
    public static final String ACTION_ADD_PAYMENT = "ca:action_add_payment";

    //重新发起收款
    public static final String ACTION_READD_PAYMENT = "ca:action_readd_payment";

    //收款列表
    public static final String ACTION_GET_PAYMENTS = "ca:action_get_payments";

    //退款
    public static final String ACTION_PAYMENT_REFUND = "ca:action_payment_refund";

    //重发支付请求
    public static final String ACTION_PAYMENT_RESEND = "ca:action_payment_resend";

    //收款统计
    public static final String ACTION_CONSUMPTION_STATISTICS = "ca:action_consumption_statistics";

    //用户付款码
    public static final String ARGS_USER_PAYCODE = "ca:args_user_paycode";

    //商户Id
    public static final String ARGS_MERCHANT_ID = "ca:args_merchant_id";

    //操作用户Id
    public static final String ARGS_MERCHANT_USERID = "ca:args_merchant_userid";

    //收款金额
    public static final String ARGS_PAYMENT_AMOUNT = "ca:args_payment_amount";

    //收款单号
    public static final String ARGS_PAYMENT_ORDERNO = "ca:args_payment_orderno";
    public static final String ARGS_PAYMENT_NO = "ca:args_payment_no";

    //当前页数
    public static final String ARGS_PAYMENTS_PAGE = "ca:args_payments_page";

    //查询字符
    public static final String ARGS_SEARCH_KEYWORD = "ca:args_search_keyword";

    //分店Id
    public static final String ARGS_BRANCH_ID = "ca:args_branch_id";

    //收款状态
    public static final String ARGS_PAYMENT_STATUS = "ca:args_payment_status";

    //起止时间
    public static final String ARGS_PAYMENT_BEGINDATE = "ca:args_payment_begindate";
    public static final String ARGS_PAYMENT_ENDDATE = "ca:args_payment_enddate";

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public void handleAction(Intent intent) {
        String action = intent.getAction();
        long mid = intent.getLongExtra(ARGS_MERCHANT_ID, 0);
        long uid = intent.getLongExtra(ARGS_MERCHANT_USERID, 0);
        RetVal retVal = null;
        switch (action) {
            case ACTION_GET_USERACCOUNT:
                retVal = getUserAccount(intent.getStringExtra(ARGS_USER_PAYCODE));
                break;
            case ACTION_ADD_PAYMENT:
                retVal = addPayment(mid, uid, intent.getStringExtra(ARGS_USER_PAYCODE),
                        intent.getDoubleExtra(ARGS_PAYMENT_AMOUNT, 0));
                break;
            case ACTION_READD_PAYMENT:
                retVal = resendPayment(0, 0, intent.getStringExtra(ARGS_PAYMENT_ORDERNO));
                break;
            case ACTION_GET_PAYMENTS:
                EventBus.getDefault().post(new Events.EventPaymentList(getPayments(mid,
                        intent.getLongExtra(ARGS_BRANCH_ID, 0), intent.getIntExtra(ARGS_PAYMENT_STATUS, 0),
                        intent.getStringExtra(ARGS_SEARCH_KEYWORD), intent.getStringExtra(ARGS_PAYMENT_BEGINDATE),
                        intent.getStringExtra(ARGS_PAYMENT_ENDDATE), intent.getIntExtra(ARGS_PAYMENTS_PAGE, 1))));
                return;
            case ACTION_PAYMENT_REFUND:
                retVal = refund(mid, uid, intent.getStringExtra(ARGS_PAYMENT_NO));
                break;
            case ACTION_PAYMENT_RESEND:
                retVal = resendPayment(mid, uid, intent.getStringExtra(ARGS_PAYMENT_NO));
                break;
            case ACTION_CONSUMPTION_STATISTICS:
                Shop shop = Application.getCurShop();
                retVal = getStatistics(shop != null ? shop.Id : 0, intent.getStringExtra(ARGS_PAYMENT_BEGINDATE),
                        intent.getStringExtra(ARGS_PAYMENT_ENDDATE));
                break;
            default:
                return;
        }
        EventBus.getDefault().post(new Events.EventRet<>(action, retVal));
    }

    //按付款码查询用户账户
    public RetVal<UserAccount> getUserAccount(String paycode) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("paycode", paycode);
        Type type = new TypeToken<RetVal<UserAccount>>() {
        }.getType();
        return (RetVal<UserAccount>) method(BaseService.Method.GET, "/merchant/useraccount", params, type);
    }

    //发起收款
    public RetVal<Payment> addPayment(long merid, long accountid, String paycode, double amount) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("merid", "" + merid);
        params.put("accountid", "" + accountid);
        params.put("paycode", paycode);
        params.put("amount", "" + amount);
        Type type = new TypeToken<RetVal<Payment>>() {
        }.getType();
        return (RetVal<Payment>) method(BaseService.Method.POST, "/merchant/addpayment", params, type);
    }

    //重发支付请求
    public RetVal<ActionResult> resendPayment(long merid, long userid, String paymentno) {
        return paymentAction("/merchant/resendpayment", merid, userid, paymentno);
    }

    //对一笔收款的操作（重发、退款）
    private RetVal<ActionResult> paymentAction(String path, long merid, long userid, String paymentno) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("merid", "" + merid);
        params.put("userid", "" + userid);
        params.put("paymentno", paymentno);
        Type type = new TypeToken<RetVal<ActionResult>>() {
        }.getType();
        return (RetVal<ActionResult>) method(BaseService.Method.POST, path, params, type);
    }

    //收款列表
    public RetVal<Pager<Payment>> getPayments(long merid, long branchid, int status, String keyword,
                                              String begindate, String enddate, int page) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", "" + merid);
        params.put("branchid", "" + branchid);
        params.put("status", "" + status);
        params.put("keyword", keyword);
        params.put("begindate", begindate);
        params.put("enddate", enddate);
        params.put("page", "" + page);
        Type type = new TypeToken<RetVal<Pager<Payment>>>() {
        }.getType();
        return (RetVal<Pager<Payment>>) method(BaseService.Method.GET, "/merchant/payments", params, type);
    }

    //退款
    public RetVal<ActionResult> refund(long merid, long userid, String paymentno) {
        return paymentAction("/merchant/refund", merid, userid, paymentno);
    }

    //收款统计
    public RetVal<ConsumeStatistics> getStatistics(long merid, String begindate, String enddate) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", "" + merid);
        params.put("begindate", begindate);
        params.put("enddate", enddate);
        Type type = new TypeToken<RetVal<ConsumeStatistics>>() {
        }.getType();
        return (RetVal<ConsumeStatistics>) method(BaseService.Method.GET, "/merchant/statistics", params, type);
    }
}
