/*
 * Hosts the main screen after login: it sets up the navigation drawer and the toolbar menu, and it
 * opens the Weipos POS devices. onCreate starts device initialisation first. If nobody is logged
 * in, it sends the user to LoginActivity and finishes. Otherwise it asks ShopService for the
 * store, or for the store statistics when a shop is already cached, and shows MemberHomeFragment
 * with that shop. Drawer items pick a fragment or an activity from the tag on the clicked view.
 * The opened printer and the isPOS flag are static, so other classes can read them.
 */
package com.solsalio.cardstore.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cn.zenvavan.pos.sdk.AuthorizationManager;
import cn.zenvavan.pos.sdk.BizServiceInvoker;
import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.MagneticReader;
import cn.zenvavan.pos.sdk.Photograph;
import cn.zenvavan.pos.sdk.Printer;
import cn.zenvavan.pos.sdk.PsamManager;
import cn.zenvavan.pos.sdk.Scanner;
import cn.zenvavan.pos.sdk.ServiceManager;
import cn.zenvavan.pos.sdk.Sonar;
import cn.zenvavan.pos.sdk.Weipos;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import com.rey.material.widget.SnackBar;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Member;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.BaseActivity;
import com.solsalio.cardstore.client.Utils;
import com.solsalio.cardstore.client.ui.fragment.MemberHomeFragment;
import com.solsalio.cardstore.client.ui.fragment.NavigationDrawerFragment;
import com.solsalio.cardstore.service.ShopService;

public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    private static final String TAG = MainActivity.class.getSimpleName();
    public static final String CURRENT_SHOP = "ca:current_shop";
    /**
     * Set by the first back press on the last screen and cleared whenever a drawer item is picked.
     * A second press while it is true closes the activity.
     */
    boolean isExit = false;

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The count is compared with more than one entry, so the bottom fragment is never popped.
        // Back on that fragment uses the press-again-to-exit logic instead.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            if(isExit){
                finish();
            }else{
                Toast.makeText(this,R.string.toast_back_again_exit,Toast.LENGTH_LONG).show();
                isExit = true;
            }
        }
    }

    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title.
     */
    private CharSequence mTitle;

    private Sonar sonar;
    private Scanner scanner;
    /**
     * Static, so code outside this activity can print. It stays null until onInitOk opens it
     * without an exception.
     */
    public static Printer printer;
    /**
     * True only after openPrinter has succeeded. If initialisation fails or openPrinter throws, it
     * stays false.
     */
    public static boolean isPOS;
    private MagneticReader mMagneticReader;
    private AuthorizationManager mAuthorizationManager;
    private LatticePrinter latticePrinter;
    private Photograph mPhotograph;
    private ServiceManager mServiceManager;
    private BizServiceInvoker mBizServiceInvoker;
    private PsamManager psamManager;

    private SnackBar mSnackBar;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both are filled only on the logged-in path of onCreate and are null otherwise.
     */
    Member currUser = null;
    Shop mshop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before any login check, so the devices are opened even when the activity is about
        // to redirect to login.
        initWeipos();

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        mSnackBar = (SnackBar) findViewById(R.id.main_sn);
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolBar);

        if (isLogin()) {
            currUser = Application.getCurMember();
            mshop = Application.getCurShop();

            // With no cached shop, the full store record is requested and MemberHomeFragment is
            // told the shop is not loaded yet. With a cached shop, only the statistics are
            // refreshed. Both requests use the member's Merid as the store ID.
            if (mshop == null) {
                MemberHomeFragment.isGetShop = false;
                Intent shopintent = new Intent(this, ShopService.class);
                shopintent.putExtra("ca:args_store_id", currUser.Merid.longValue());
                shopintent.setAction("ca:action_get_store");
                startService(shopintent);
            } else {
                Log.d("getstat", currUser.Merid.longValue() + "!");
                Intent statintent = new Intent(this, ShopService.class);
                statintent.putExtra("ca:args_store_id", currUser.Merid.longValue());
                statintent.setAction("ca:action_get_storestat");
                startService(statintent);
            }

            // The bundle stays empty when no shop is cached. In that case the fragment gets no
            // CURRENT_SHOP entry and must wait for the service.
            Bundle bundle = new Bundle();
            if (mshop != null) {
                bundle.putBundle(CURRENT_SHOP, mshop.toBundle());
            }
            showFragment("MemberHomeFragment", bundle);
        } else {
            // 跳转至登录页面
            startActivity("LoginActivity");
            // Finishing here removes this activity from the back stack, so LoginActivity becomes
            // the task root and starts MainActivity again after a successful login.
            finish();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, View view) {
        isExit = false;
        // String concatenation turns a missing tag into the text "null". That is not empty, so
        // such a view reaches the final no-find-tag toast.
        String tagName = "" + view.getTag();
        if (!TextUtils.isEmpty(tagName)) {
            // The tag suffix chooses the action: for example "MemberHomeFragment" is shown with
            // showFragment and "MessageActivity" is started by name.
            if (tagName.endsWith("Fragment")) {
                showFragment(tagName, null);
            } else if (tagName.endsWith("Activity")) {
                startActivity(tagName);
            } else if (tagName.equals("UpdateOnline")) {
                Utils.toastMessage(MainActivity.this, "当前已是最新版本");
            } else {
                Utils.toastMessage(MainActivity.this, "no find tag '" + tagName + "' !");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_message) {
            startActivity("MessageActivity");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WeiposImpl.as().destroy();
    }

    public SnackBar getSnackBar() {
        return mSnackBar;
    }

    //初始化旺POS设备
    private void initWeipos() {
        // All device handles are opened inside the init callback, so they stay null until it
        // fires. onError only logs, so every handle then stays null and isPOS stays false.
        WeiposImpl.as().init(mContext, new Weipos.OnInitListener() {
            @Override
            public void onInitOk() {
                String data = WeiposImpl.as().getDeviceInfo();
                System.out.println("deviceInfo ------------------ " + data);
                scanner = WeiposImpl.as().openScanner();
                sonar = WeiposImpl.as().openSonar();
                mServiceManager = WeiposImpl.as().openServiceManager();
                //printer初始化
                try {
                    printer = WeiposImpl.as().openPrinter();
                    isPOS = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The toast is posted with runOnUiThread so it is shown on the main thread
                // whatever thread calls onInitOk.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(mContext,
                                "旺POS 设备初始化完成", Toast.LENGTH_SHORT).show();
                    }
                });
                //MagneticReader初始化
                try {
                    mMagneticReader = WeiposImpl.as().openMagneticReader();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Photograph初始化
                try {
                    mPhotograph = WeiposImpl.as().openPhotograph();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //latticePrinter初始化
                try {
                    latticePrinter = WeiposImpl.as().openLatticePrinter();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //mAuthorizationManager初始化
                try {
                    mAuthorizationManager = WeiposImpl.as().openAuthorizationManager();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //psamManager初始化
                try {
                    psamManager = WeiposImpl.as().openPsamManager();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //mBizServiceInvoker初始化
                try {
                    mBizServiceInvoker = WeiposImpl.as().openBizServiceInvoker();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, "onError=" + message);
            }
        });
    }
}
