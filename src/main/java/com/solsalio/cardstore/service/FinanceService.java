package com.solsalio.cardstore.service;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.solsalio.cardstore.bean.FinancialRecord;
import com.solsalio.cardstore.bean.Pager;
import com.solsalio.cardstore.bean.RetVal;
import com.solsalio.cardstore.bean.Withdrawal;
import com.solsalio.cardstore.client.Events;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.TreeMap;

/**
 * 财务服务队列
 */
public class FinanceService extends BaseService {

    //收支记录
    public static final String ACTION_GET_FINACIALRECORDS = "ca:action_get_finacialrecords";

    //提现记录
    public static final String ACTION_GET_RECORDS = "ca:action_get_records";

    //申请提现
    public static final String ACTION_ADD_WITHDRAWAL = "ca:action_add_withdrawal";

    //商户Id
    public static final String ARGS_STORE_ID = "ca:args_store_id";

    //当前页数
    public static final String ARGS_FINANCE_PAGE = "ca:args_finance_page";

    //提现金额
    public static final String ARGS_WITHDRAWAL_AMOUNT = "ca:args_withdrawal_amount";

    //申请人Id
    public static final String ARGS_MEMBER_ID = "ca:args_member_id";

    public void handleAction(Intent intent) {
        long sid = intent.getLongExtra(ARGS_STORE_ID, 0);
        int page = intent.getIntExtra(ARGS_FINANCE_PAGE, 1);
        switch (intent.getAction()) {
            case ACTION_GET_FINACIALRECORDS:
                EventBus.getDefault().post(new Events.EventFinanceList(getFinancialRecords(sid, page)));
                break;
            case ACTION_GET_RECORDS:
                EventBus.getDefault().post(new Events.EventWithdrawalList(getWithdrawals(sid, page)));
                break;
            case ACTION_ADD_WITHDRAWAL:
                RetVal<Withdrawal> retVal = addWithdrawal(sid, intent.getLongExtra(ARGS_MEMBER_ID, 0),
                        intent.getDoubleExtra(ARGS_WITHDRAWAL_AMOUNT, 0));
                EventBus.getDefault().post(new Events.EventRet<>(ACTION_ADD_WITHDRAWAL, retVal));
                break;
        }
    }

    //收支记录
    public RetVal<Pager<FinancialRecord>> getFinancialRecords(long merid, int page) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", "" + merid);
        params.put("page", "" + page);
        Type type = new TypeToken<RetVal<Pager<FinancialRecord>>>() {
        }.getType();
        return (RetVal<Pager<FinancialRecord>>) method(BaseService.Method.GET, "/merchant/financialrecords", params, type);
    }

    //提现记录
    public RetVal<Pager<Withdrawal>> getWithdrawals(long merid, int page) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", "" + merid);
        params.put("page", "" + page);
        Type type = new TypeToken<RetVal<Pager<Withdrawal>>>() {
        }.getType();
        return (RetVal<Pager<Withdrawal>>) method(BaseService.Method.GET, "/merchant/withdrawals", params, type);
    }

    //申请提现
    public RetVal<Withdrawal> addWithdrawal(long merid, long userid, double amount) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("merid", "" + merid);
        params.put("userid", "" + userid);
        params.put("amount", "" + amount);
        Type type = new TypeToken<RetVal<Withdrawal>>() {
        }.getType();
        return (RetVal<Withdrawal>) method(BaseService.Method.POST, "/merchant/withdraw", params, type);
    }
}
