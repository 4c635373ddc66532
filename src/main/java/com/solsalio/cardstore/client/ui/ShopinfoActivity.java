/*
 * Shows the current shop's name, address, phone and location, and lets the user edit the last
 * three and send them to ShopService. Each editable field has a TextView for read mode and an
 * EditText for edit mode. An icon click flips that field's flag, and renderForm swaps the two
 * views. bindView fills both views from mShop and puts every field back in read mode. Submit sends
 * all three values when any flag is set, and the EventRet reply replaces the stored current shop
 * and rebinds. The location text can also be filled from the Baidu LocationClient.
 */
package com.solsalio.cardstore.client.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.solsalio.cardstore.R;
import com.solsalio.cardstore.bean.Member;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.client.Application;
import com.solsalio.cardstore.client.BaseActivity;
import com.solsalio.cardstore.client.Events;
import com.solsalio.cardstore.service.BaseService;
import com.solsalio.cardstore.service.ShopService;

import de.greenrobot.event.EventBus;

public class ShopinfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown from submit until the update reply arrives.
     */
    Dialog loading;
    private Shop mShop;
    private Member mUser;
    private TextView tvShopname, tvAddress, tvLocation, tvPhone, tvChangeloc;
    private EditText etAddress, etPhone, etLoc;
    private ImageView ivAddress, ivPhone, ivLoc;
    private Button btnSubmit;
    /**
     * Edit flags flipped by the icons; submit sends only when at least one is true.
     */
    private boolean addressEditing = false;
    private boolean phoneEditing = false;
    private boolean locEditing = false;
    /**
     * Taken from Application only when the change-location link is tapped, so it stays null until
     * then; onDestroy stops it and removes mLocListener.
     */
    private LocationClient mClient;
    private BDLocationListener mLocListener;

    @Override
    protected void setActivityLayout() {
        setContentView(R.layout.activity_shopinfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // initView is called here, after EventBus registration, and runs after the layout is set.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the client only if it was started, then removes this activity's listener, and only
        // if a client was ever obtained.
        if (mClient != null && mClient.isStarted()) {
            mClient.stop();
        }
        if (mClient != null)
            mClient.unRegisterLocationListener(mLocListener);
    }

    protected void initView() {
        mShop = Application.getCurShop();
        mUser = Application.getCurMember();
        tvShopname = (TextView) findViewById(R.id.tv_shopname);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        etAddress = (EditText) findViewById(R.id.et_address);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etLoc = (EditText) findViewById(R.id.et_loc);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvChangeloc = (TextView) findViewById(R.id.tv_changeloc);

        // Listeners are attached only to optional views that exist in the layout.
        if (tvChangeloc != null) tvChangeloc.setOnClickListener(this);
        ivAddress = (ImageView) findViewById(R.id.iv_address);
        if (ivAddress != null) ivAddress.setOnClickListener(this);
        ivPhone = (ImageView) findViewById(R.id.iv_phone);
        if (ivPhone != null) ivPhone.setOnClickListener(this);
        ivLoc = (ImageView) findViewById(R.id.iv_loc);
        if (ivLoc != null) ivLoc.setOnClickListener(this);
        tvLocation = (TextView) findViewById(R.id.tv_location);

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        // Runs last, once every view has been found.
        bindView();
    }

    protected void bindView() {
        tvShopname.setText(mShop.Name);
        tvAddress.setText(mShop.Address);
        etAddress.setText(mShop.Address);
        tvPhone.setText(mShop.Phone);
        etPhone.setText(mShop.Phone);
        // Location shows as "longitude,latitude", for example "120.1,30.2"; submit splits on the
        // comma in the same order.
        tvLocation.setText(mShop.Longitude + "," + mShop.Latitude);
        etLoc.setText(mShop.Longitude + "," + mShop.Latitude);

        //reset editable text
        etAddress.setText(tvAddress.getText());
        // Each field goes back to read mode with the pencil icon, as in the not-editing branch of
        // renderForm.
        etAddress.setVisibility(View.GONE);
        tvAddress.setVisibility(View.VISIBLE);
        ivAddress.setImageResource(R.drawable.ic_mode_edit_black_24dp);

        etPhone.setText(tvPhone.getText());
        etPhone.setVisibility(View.GONE);
        tvPhone.setVisibility(View.VISIBLE);
        ivPhone.setImageResource(R.drawable.ic_mode_edit_black_24dp);

        etLoc.setText(tvLocation.getText());
        etLoc.setVisibility(View.GONE);
        tvChangeloc.setVisibility(View.GONE);
        tvLocation.setVisibility(View.VISIBLE);
        ivLoc.setImageResource(R.drawable.ic_mode_edit_black_24dp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // All three editor texts are sent, not just the ones being edited; an untouched
                // editor holds the displayed value copied in by bindView or renderForm.
                if ((addressEditing || phoneEditing || locEditing) && mShop != null) {

                    Intent updateintent = new Intent(this, ShopService.class);
                    updateintent.putExtra("ca:args_store_id", mShop.Id);

                    updateintent.putExtra("ca:args_store_address", etAddress.getText().toString());
                    updateintent.putExtra("ca:args_store_phone", etPhone.getText().toString());
                    // "120.5,30.2" sends both coordinates. ",30.2" sends only the latitude.
                    // "120.5," splits to one element (trailing empties are dropped), so neither
                    // coordinate is sent but the address and phone still go. "abc,30" fails to
                    // parse, and break leaves the switch: nothing is sent, only a log line.
                    String[] inputs = etLoc.getText().toString().split(",");
                    if (inputs.length == 2) {
                        double mLongitude, mLatitude;
                        if (!inputs[0].equals("")) {
                            try {
                                mLongitude = Double.parseDouble(inputs[0]);
                            } catch (NumberFormatException nfe) {
                                Log.d("change location", "Longitude convert failed");
                                break;
                            }
                            updateintent.putExtra("ca:args_store_longitude", mLongitude);
                        }
                        if (!inputs[1].equals("")) {
                            try {
                                mLatitude = Double.parseDouble(inputs[1]);
                            } catch (NumberFormatException nfe) {
                                Log.d("change location", "Latitude convert failed");
                                break;
                            }
                            updateintent.putExtra("ca:args_store_latitude", mLatitude);
                        }
                    }
                    updateintent.setAction("ca:action_update_location");
                    // The dialog is shown before the service starts, so it is up before any reply
                    // can come.
                    loading = createLoadingDialog(this, "更新中...");
                    loading.show();
                    this.startService(updateintent);
                }
                break;
            case R.id.iv_address:
                // Flips the flag and redraws that field; leaving edit mode throws away typed text.
                addressEditing =! addressEditing;
                renderForm(1);
                break;
            case R.id.iv_phone:
                phoneEditing =! phoneEditing;
                renderForm(2);
                break;
            case R.id.tv_changeloc:
                // Clears the field and removes this activity's previous listener before adding a
                // new one, so only one is registered. Each location fix writes
                // "longitude,latitude" into etLoc. start is called before requestLocation.
                etLoc.setText("");
                mClient = Application.getLocClient();
                if (mLocListener != null)
                    mClient.unRegisterLocationListener(mLocListener);
                mClient.registerLocationListener(mLocListener = new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        etLoc.setText(bdLocation.getLongitude() + "," + bdLocation.getLatitude());
                    }
                });
                mClient.start();
                mClient.requestLocation();
                break;
            case R.id.iv_loc:
                locEditing =! locEditing;
                renderForm(3);
                break;
        }
    }

    /**
     * edittype 1 is the address, 2 the phone and 3 the location; any other value does nothing.
     * Edit mode hides the text, shows and focuses the editor, and shows the close icon. Read mode
     * copies the shown text back into the editor, dropping edits, and shows the pencil icon. The
     * location field also shows or hides the change-location link.
     */
    private void renderForm(int edittype){
        if (edittype == 1) {
            if (addressEditing) {
                tvAddress.setVisibility(View.GONE);
                etAddress.setVisibility(View.VISIBLE);
                // The editor is made focusable before requestFocus so that it can take focus.
                etAddress.setFocusable(true);
                etAddress.setFocusableInTouchMode(true);
                etAddress.requestFocus();
                ivAddress.setImageResource(R.drawable.ic_close_black_24dp);
            } else {
                etAddress.setText(tvAddress.getText());
                etAddress.setVisibility(View.GONE);
                tvAddress.setVisibility(View.VISIBLE);
                ivAddress.setImageResource(R.drawable.ic_mode_edit_black_24dp);
            }
        } else if (edittype == 2) {
            if (phoneEditing) {
                tvPhone.setVisibility(View.GONE);
                etPhone.setVisibility(View.VISIBLE);
                etPhone.setFocusable(true);
                etPhone.setFocusableInTouchMode(true);
                etPhone.requestFocus();
                ivPhone.setImageResource(R.drawable.ic_close_black_24dp);
            } else {
                etPhone.setText(tvPhone.getText());
                etPhone.setVisibility(View.GONE);
                tvPhone.setVisibility(View.VISIBLE);
                ivPhone.setImageResource(R.drawable.ic_mode_edit_black_24dp);
            }
        } else if (edittype == 3){
            if (locEditing) {
                tvLocation.setVisibility(View.GONE);
                etLoc.setVisibility(View.VISIBLE);
                etLoc.setFocusable(true);
                etLoc.setFocusableInTouchMode(true);
                etLoc.requestFocus();
                tvChangeloc.setVisibility(View.VISIBLE);
                ivLoc.setImageResource(R.drawable.ic_close_black_24dp);
            } else {
                etLoc.setText(tvLocation.getText());
                etLoc.setVisibility(View.GONE);
                tvChangeloc.setVisibility(View.GONE);
                tvLocation.setVisibility(View.VISIBLE);
                ivLoc.setImageResource(R.drawable.ic_mode_edit_black_24dp);
            }
        }
    }

    public void onEventMainThread(Events.EventRet<?> event) {
        if (event != null && event.action.equals("ca:action_update_location")) {
            if (loading != null) loading.dismiss();
            // retVal.Val is taken as the updated Shop. It replaces the stored current shop and is
            // read back through Application, the same source initView uses. bindView then
            // refreshes the views and restores read mode.
            Shop newShop = (Shop) event.retVal.Val;
            BaseService.removeCurShop();
            BaseService.storeCurShop(newShop);
            mShop = Application.getCurShop();

            bindView();
        }
    }
}
