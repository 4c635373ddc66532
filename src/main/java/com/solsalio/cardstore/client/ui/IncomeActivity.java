/*
 * Shows a paged list of payments received by the current shop and lets staff narrow it by time
 * span, status, search keyword and, for a main shop, a branch. It also lets staff refund a paid
 * payment, resend a pending one and print receipts or statistics. Each load or action is an intent
 * to PaymentService, and results come back as EventBus events on the main thread. The filter
 * fields are shared state that startServicePullData reads, so a filter change must be stored
 * before onRefresh is called. initView runs from the base onCreate and issues the first load
 * before this class registers with EventBus; printing goes through the static
 * MainActivity.printer.
 */
package com.solsalio.cardstore.client.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvavan.pos.sdk.IPrint;

import com.rey.material.app.Dialog;
import com.rey.material.widget.Spinner;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.ConsumeStatistics;
import com.solsalio.cardstore.bean.Member;
import com.solsalio.cardstore.bean.Payment;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.client.ui.adapter.IncomeAdapter;
import com.solsalio.cardstore.pos.ToolsUtil;
import com.solsalio.cardstore.service.PaymentService;
import com.solsalio.cardstore.utils.TimeUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IncomeActivity extends ListActivity implements View.OnClickListener {

    /**
     * Same key as the literal that onActivityResult reads to get the branch bundle back from
     * ShopBranchActivity.
     */
    public static final String ARGS_BRANCH = "ca:args_branch";

    /**
     * Null means no branch is chosen, and loads then send branch id 0; initView resets it to null.
     */
    private Shop mSelectedBranch;
    private Spinner mySpinner;
    private Spinner statusSpinner;
    /**
     * Taken from the current shop in initView; stays 0 if there is no current shop.
     */
    private long mStoreid = 0;
    /**
     * Id of the current member, sent with refund and resend requests; left unset if no member is
     * logged in.
     */
    private long mUserid;
    // time span: 10 = today, 20 = last three days, 30 = last seven days
    private int mTimeSelected = 10;
    // payment status: 0 = all, 10 = pending, 30 = paid, 40 = refunded
    private int mStatusSelected = 0;
    /**
     * Empty when the search view is closed; set only when a query is submitted.
     */
    private String mKeyword = "";
    /**
     * Set only by setBeginTimeSpan, always as a date followed by " 00:00:00".
     */
    private String mBeginDate;
    /**
     * Reset to the current time on every refresh but not in onMore, so later pages keep the window
     * of the refresh that started them.
     */
    private String mEndDate;
    TextView tvBranch;
    TextView tvIncomeSummery;
    SearchView searchView;

    /**
     * Created lazily and reused for each receipt print.
     */
    private ProgressDialog pd;
    private Button printAll;

    /**
     * The base handler clears the loading flag and fills or appends the list first. The summary
     * then shows the branch name (empty when none), the total count and the formatted total
     * amount. A failed event leaves the summary as it was.
     */
    public void onEventMainThread(Events.EventPaymentList event) {
        super.onEventMainThread(event);
        if (event != null && event.isSuccess()) {
            int num = event.getTotalSize();
            double amount = event.getTotalAmount();

            if (tvIncomeSummery != null) {
                if (mSelectedBranch != null) {
                    tvIncomeSummery.setText(Html.fromHtml(getString(R.string.txt_fmt_income_summary, mSelectedBranch.Name, num, Utils.getBanlanceFormat(amount))));
                } else {
                    tvIncomeSummery.setText(Html.fromHtml(getString(R.string.txt_fmt_income_summary, "", num, Utils.getBanlanceFormat(amount))));
                }
            }
        }
    }

    /**
     * Handles results of one-off service actions, chosen by action string. A refund success
     * reloads the list, a resend success only shows a toast, and a statistics result is printed.
     * Unsuccessful refunds and resends get no feedback here.
     */
    public void onEventMainThread(Events.EventRet<?> event) {
        if (event != null) {
            if (event.action.equals("ca:action_payment_refund")) {
                if (event.isSuccessful) {
                    Utils.toastMessage(this, "退款成功");
                    // 退款成功之后刷新列表
                    onRefresh();
                }
            } else if (event.action.equals("ca:action_payment_resend")) {
                if (event.isSuccessful) {
                    Utils.toastMessage(this, "已重发支付请求");
                }
            } else if (event.action.equals("ca:action_consumption_statistics")) {
                ConsumeStatistics cs = (ConsumeStatistics) event.retVal.Val;
                Shop shop = Application.getCurShop();
                // Printing needs both a current shop, whose name goes on the slip, and a POS
                // printer; otherwise the user is asked to log in again.
                if (shop != null && null != MainActivity.printer) {
                    ToolsUtil.printStatistics(MainActivity.printer, cs, shop.Name);
                } else {
                    Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Turns mTimeSelected into a begin date at midnight. For example, 10 gives today's date plus "
     * 00:00:00", and 20 gives the date from Utils.addDays(-3) plus " 00:00:00". Any other value
     * leaves mBeginDate unchanged.
     */
    private void setBeginTimeSpan() {
        Date curDate = new Date();
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
        if (mTimeSelected == 10) {
            mBeginDate = df2.format(curDate) + " 00:00:00";
        } else if (mTimeSelected == 20) {
            mBeginDate = df2.format(Utils.addDays(-3)) + " 00:00:00";
        } else if (mTimeSelected == 30) {
            mBeginDate = df2.format(Utils.addDays(-7)) + " 00:00:00";
        }
    }

    @Override
    public void onClick(View v) {
        // The branch text opens the branch picker, print_all requests statistics, and the receipt
        // button prints the Payment held in the clicked view's tag.
        switch (v.getId()) {
            case R.id.tv_branch: {
                Intent intent = new Intent();
                intent.setClass(this, ShopBranchActivity.class);
                // Request code 101 must match the check in onActivityResult, or the picked branch
                // is ignored.
                this.startActivityForResult(intent, 101);
            }
            break;
            case R.id.print_all:
                // 统一打印
                Intent intent = new Intent(this, PaymentService.class);
                intent.setAction("ca:action_consumption_statistics");
                // Unlike list loads, the begin date is sent empty and the end date is the current
                // time. The reply arrives as an EventRet with this action and is printed in
                // onEventMainThread.
                intent.putExtra("ca:args_payment_begindate", "");
                intent.putExtra("ca:args_payment_enddate", TimeUtil.formatTime(new Date().getTime(), "yyyy-MM-dd HH:mm:ss"));
                startService(intent);
                break;
            case R.id.tv_print_receipt:
                if (MainActivity.printer != null) {

                    // The clicked view's tag must hold a Payment, or this cast fails.
                    Payment p = (Payment) v.getTag();
                    if (pd == null) {
                        pd = new ProgressDialog(mContext);
                    }
                    pd.setMessage("正在打印小票...");
                    pd.show();
                    // The listener is set on the shared printer for every print and replaces any
                    // earlier one; onDestroy clears it.
                    MainActivity.printer.setOnEventListener(new IPrint.OnEventListener() {
                        @Override
                        public void onEvent(final int what, final String in) {
                            // runOnUiThread lets the dialog be hidden whichever thread the printer
                            // reports on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (pd != null) {
                                        pd.hide();
                                    }
                                    // A result dialog appears only when getPrintErrorInfo returns
                                    // non-empty text; a null or empty result just hides the
                                    // progress.
                                    String info = ToolsUtil.getPrintErrorInfo(what, in);
                                    if (info != null && info.length() >= 1)
                                        showResultInfo("打印", "打印结果信息", info);
                                }
                            });
                        }
                    });
                    // Printing starts only after the listener is in place, so its outcome is
                    // reported to this screen.
                    ToolsUtil.printNormal(MainActivity.printer, p);
                } else {
                    Utils.toastMessage(this, "请使用旺POS来打印小票");
                }
                break;
        }
    }

    /**
     * Shows "titleHeader:info" under the operInfo title; both buttons only dismiss the dialog.
     */
    private void showResultInfo(String operInfo, String titleHeader, String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(titleHeader + ":" + info);
        builder.setTitle(operInfo);

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no data and keeps the current branch. Otherwise the returned
        // bundle replaces the branch and page 1 is reloaded for it.
        if (data != null && requestCode == 101) {
            Bundle bd = data.getBundleExtra("ca:args_branch");
            mSelectedBranch = Shop.fromBundle(bd);
            onRefresh();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order, menu);
        MenuItem searchViewButton = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchViewButton.getActionView();
        searchView.setQueryHint("请输入手机号或流水号");
        // Closing the search clears the keyword and reloads the unfiltered list.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mKeyword = "";
                searchView.clearFocus();
                // onRefresh always asks for page 1 and startServicePullData sets mCurPage itself.
                // This assignment only matters when a load is already running and the new request
                // is dropped.
                mCurPage = 1;
                onRefresh();
                return false;
            }
        });
        // Typing does nothing; only a submitted query filters the list.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                mKeyword = query;
                mCurPage = 1;
                onRefresh();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run initView and started the first load by the time this
        // registers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Detaches this activity from the static printer so later print callbacks don't reach a
        // destroyed screen.
        if (MainActivity.printer != null)
            MainActivity.printer.setOnEventListener(null);
    }

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_income);
    }

    @Override
    public void initView() {
        // The base initView binds the list, pull-to-refresh and scroll paging.
        super.initView();
        tvBranch = (TextView) findViewById(R.id.tv_branch);
        mSelectedBranch = null;
        Date curDate = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Provisional end date; onRefresh replaces it with the current time before each load.
        mEndDate = df.format(curDate.getTime());
        setBeginTimeSpan();

        mySpinner = (Spinner) findViewById(R.id.list_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.row_spn, new String[]{"今天", "近三天", "近一周"});
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        mySpinner.setAdapter(adapter);
        // Positions 0, 1 and 2 map to time codes 10, 20 and 30. Loading happens only on a change,
        // so a first callback at position 0 (code 10, the default) doesn't start a second load.
        mySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View view, int position, long id) {
                int selecteddate = 0;
                switch (position) {
                    case 0:
                        selecteddate = 10;
                        break;

                    case 1:
                        selecteddate = 20;
                        break;

                    case 2:
                        selecteddate = 30;
                        break;
                }

                if (selecteddate != mTimeSelected) {
                    mTimeSelected = selecteddate;
                    setBeginTimeSpan();
                    onRefresh();
                }
            }
        });

        statusSpinner = (Spinner) findViewById(R.id.status_spinner);
        ArrayAdapter<String> statusadapter = new ArrayAdapter<String>(this,
                R.layout.row_spn, new String[]{"全部", "待确认", "已支付", "已退款"});
        statusadapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        statusSpinner.setAdapter(statusadapter);
        // Positions 0 to 3 map to status codes 0, 10, 30 and 40. As with the time spinner, only a
        // change reloads.
        statusSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View view, int position, long id) {
                int selectedstatus = 0;
                switch (position) {
                    case 0:
                        selectedstatus = 0;
                        break;
                    case 1:
                        selectedstatus = 10;
                        break;
                    case 2:
                        selectedstatus = 30;
                        break;
                    case 3:
                        selectedstatus = 40;
                        break;
                }

                if (selectedstatus != mStatusSelected) {
                    mStatusSelected = selectedstatus;
                    onRefresh();
                }
            }
        });

        printAll = (Button) findViewById(R.id.print_all);

        // The print-all button is wired only on POS devices; elsewhere it keeps the layout's
        // visibility and has no click handler.
        if (MainActivity.isPOS) {
            printAll.setVisibility(View.VISIBLE);
            printAll.setOnClickListener(this);
        }
        Shop curShop = Application.getCurShop();


        if (curShop != null) {
            mStoreid = curShop.Id;
        }

        Member user = Application.getCurMember();
        if (user != null) {
            mUserid = user.Id;
        }

        // Only a main shop gets the branch picker. With no current shop, the view keeps its layout
        // visibility and is not clickable.
        if (curShop != null) {
            if (curShop.Ismain) {
                tvBranch.setVisibility(View.VISIBLE);
                tvBranch.setOnClickListener(this);
            } else {
                tvBranch.setVisibility(View.GONE);
            }
        }

        tvIncomeSummery = (TextView) findViewById(R.id.tv_income_summary);

        if (tvIncomeSummery != null) {
            // Placeholder summary with an empty name, zero count and zero amount until the first
            // list event arrives.
            tvIncomeSummery.setText(Html.fromHtml(getString(R.string.txt_fmt_income_summary, "", 0, 0)));
        }

        // The adapter must exist before onRefresh, since the base event handler fills it.
        mAdapter = new IncomeAdapter(this, R.layout.list_item_income, this, this);
        mListView.setAdapter(mAdapter);
        onRefresh();

    }

    @Override
    public void onRefresh() {
        mEndDate = TimeUtil.formatTime(new Date().getTime(), "yyyy-MM-dd HH:mm:ss");
        if (mSelectedBranch != null) {
            startServicePullData(1, mKeyword, mSelectedBranch.Id);
        } else {
            startServicePullData(1, mKeyword, 0L);
        }
    }

    @Override
    public void onMore() {
        if (mSelectedBranch != null) {
            startServicePullData(mCurPage + 1, mKeyword, mSelectedBranch.Id);
        } else {
            startServicePullData(mCurPage + 1, mKeyword, 0L);
        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        int vid = view.getId();
        if (vid == R.id.iv_refund || vid == R.id.iv_confirm) {
            final Payment item = (Payment) mAdapter.getItem(position);
            if (item != null) {
                final Dialog mDialog = new Dialog(IncomeActivity.this);
                if (vid == R.id.iv_refund) {
                    if (item.Status == 30) {
                        mDialog.title(R.string.title_payment_refund_dialog).positiveAction(R.string.btn_refund_confirm)
                                .positiveActionClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d("UserID", "" + mUserid);
                                        Intent i = new Intent(getApplicationContext(), PaymentService.class);
                                        i.setAction("ca:action_payment_refund");
                                        i.putExtra("ca:args_merchant_id", mStoreid);
                                        i.putExtra("ca:args_merchant_userid", mUserid);
                                        i.putExtra("ca:args_payment_no", item.Paymentno);
                                        startService(i);
                                        // Both cancel and dismiss are called on the dialog after
                                        // the refund request is sent.
                                        mDialog.cancel();
                                        mDialog.dismiss();
                                    }
                                }).negativeAction(R.string.btn_refund_cancel)
                                .negativeActionClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.cancel();
                                        mDialog.dismiss();
                                    }
                                }).cancelable(true);
                        mDialog.show();
                    }
                } else {
                    if (item.Status == 10) {
                        Intent i = new Intent(getApplicationContext(), PaymentService.class);
                        i.setAction("ca:action_payment_resend");
                        i.putExtra("ca:args_merchant_id", mStoreid);
                        i.putExtra("ca:args_merchant_userid", mUserid);
                        i.putExtra("ca:args_payment_no", item.Paymentno);
                        startService(i);
                    }
                }
            }
        }
    }

    /**
     * While isLoading is true the request is dropped, so a filter changed during a load is stored
     * but not fetched until a later refresh. mCurPage moves to the requested page before any
     * result arrives. isLoading is cleared only by the base list event handler.
     */
    private void startServicePullData(int page, String keyword, long branchid) {
        if (!isLoading) {
            mCurPage = page;
            isLoading = true;
            Intent i = new Intent(this, PaymentService.class);
            i.setAction("ca:action_get_payments");
            i.putExtra("ca:args_payments_page", page);
            i.putExtra("ca:args_merchant_id", mStoreid);
            i.putExtra("ca:args_search_keyword", keyword);
            i.putExtra("ca:args_branch_id", branchid);
            i.putExtra("ca:args_payment_status", mStatusSelected);
            i.putExtra("ca:args_payment_begindate", mBeginDate);
            i.putExtra("ca:args_payment_enddate", mEndDate);
            startService(i);
        }
    }
}
