package com.solsalio.cardstore.service;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.solsalio.cardstore.bean.Message;
import com.solsalio.cardstore.bean.Pager;
import com.solsalio.cardstore.bean.RetVal;
import com.solsalio.cardstore.client.Events;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.TreeMap;

/**
 * 消息服务队列
 */
public class MessageService extends BaseService {

    //消息列表
    public static final String ACTION_GET_MESSAGES = "ca:action_get_messages";

    //商户Id
    public static final String ARGS_STORE_ID = "ca:args_store_id";

    //当前页数
    public static final String ARGS_MESSAGE_PAGE = "ca:args_message_page";

    public void handleAction(Intent intent) {
        if (ACTION_GET_MESSAGES.equals(intent.getAction())) {
            EventBus.getDefault().post(new Events.EventMessageList(getMessages(
                    intent.getLongExtra(ARGS_STORE_ID, 0), intent.getIntExtra(ARGS_MESSAGE_PAGE, 1))));
        }
    }

    //消息列表
    public RetVal<Pager<Message>> getMessages(long merid, int page) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", "" + merid);
        params.put("page", "" + page);
        Type type = new TypeToken<RetVal<Pager<Message>>>() {
        }.getType();
        return (RetVal<Pager<Message>>) method(BaseService.Method.GET, "/merchant/messages", params, type);
    }
}
