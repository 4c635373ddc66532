/*
 * Keeps only custom-message push broadcasts, parses their text with Gson into a raw RetVal and
 * posts it on the default EventBus under ACTION_GET_JPUSH_MESSAGE.
 */
package com.solsalio.cardstore.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solsalio.cardstore.bean.RetVal;

import cn.jpush.android.api.JPushInterface;

import de.greenrobot.event.EventBus;

/**
 * 推送自定义消息（RetVal JSON）转为 ca:action_get_jpush_message 事件
 */
public class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_GET_JPUSH_MESSAGE = "ca:action_get_jpush_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other push action is ignored.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            // Parsed against the raw RetVal class, so Gson fills Val with its generic JSON types
            // rather than a specific bean.
            RetVal<?> retVal = new Gson().fromJson(message, RetVal.class);
            EventBus.getDefault().post(new Events.EventRet<>(ACTION_GET_JPUSH_MESSAGE, retVal));
        }
    }
}
