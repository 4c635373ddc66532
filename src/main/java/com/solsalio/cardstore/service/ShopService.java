/*
 * Turns intent-driven shop requests into server calls and posts each result on the default
 * EventBus. handleAction reads the store id and the extras for the intent's action, then calls one
 * request method. It wraps the returned RetVal in an event for subscribers. Each request method
 * builds a sorted TreeMap of string parameters and a Gson TypeToken for the expected RetVal shape.
 * It hands both, with an HTTP verb and a path, to the inherited method helper. The get-store
 * action chains two requests so that statistics arrive attached to the shop.
 */
package com.solsalio.cardstore.service;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.solsalio.cardstore.api.StoreApi;
import com.solsalio.cardstore.bean.ActionResult;
import com.solsalio.cardstore.bean.Pager;
import com.solsalio.cardstore.bean.RetVal;
import com.solsalio.cardstore.bean.Shop;
import com.solsalio.cardstore.bean.ShopCode;
import com.solsalio.cardstore.bean.ShopPhoto;
import com.solsalio.cardstore.bean.ShopStat;
import com.solsalio.cardstore.client.Events;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;
import java.util.TreeMap;

/**
 * 门店服务队列
 */
public class ShopService extends BaseService implements StoreApi {

    //获取门店信息
    public static final String ACTION_GET_STORE = "ca:action_get_store";

    //修改门店的地址、电话、坐标
    public static final String ACTION_UPDATE_SHOPINFO = "ca:action_update_location";

    //获取门店统计信息
    public static final String ACTION_GET_STORESTAT = "ca:action_get_storestat";

    //新增门店图片
    public static final String ACTION_ADD_PHOTO = "ca:action_add_photo";

    //删除门店图片
    public static final String ACTION_DELETE_PHOTO = "ca:action_delete_photo";

    //门店相册列表
    public static final String ACTION_GET_STOREGALLERY = "ca:action_get_storegallery";

    //获取某门店-分店列表
    public static final String ACTION_GET_BRANCH = "ca:action_get_branch";

    //获取分店二维码
    public static final String ACTION_GET_SHOPCODE = "ca:action_get_shopcode";

    //添加意见反馈
    public static final String ACTION_ADD_FEEDBACK = "ca:action_add_feedback";

    //商户Id
    public static final String ARGS_STORE_ID = "ca:args_store_id";

    //商户用户Id
    public static final String ARGS_STORE_USERID = "ca:args_store_userid";

    //商户照片 注意是文件
    public static final String ARGS_STORE_PHOTO = "ca:args_store_photo";

    //商户地址
    public static final String ARGS_STORE_ADDRESS = "ca:args_store_address";

    //商户电话
    public static final String ARGS_STORE_PHONE = "ca:args_store_phone";

    //经度
    public static final String ARGS_STORE_Longitude = "ca:args_store_longitude";

    //纬度
    public static final String ARGS_STORE_Latitude = "ca:args_store_latitude";

    //照片Id
    public static final String ARGS_PHOTO_ID = "ca:args_photo_id";

    //分店查询字符
    public static final String ARGS_BRANCH_KEYWORD = "ca:args_branch_keyword";

    //门店照片类型
    public static final String ARGS_IMAGE_TYPE = "ca:args_image_type";

    //当前页数
    public static final String ARGS_BRANCH_PAGE = "ca:args_branch_page";

    //页面大小
    public static final String ARGS_BRANCH_SIZE = "ca:args_branch_size";

    //反馈意见
    public static final String ARGS_FEEDBACK_CONTENT = "ca:args_feedback_content";

    //包名
    public static final String ARGS_PACKAGE_NAME = "ca:args_package_name";

    //版本号
    public static final String ARGS_VERSION_CODE = "ca:args_version_code";

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public void handleAction(Intent intent) {
        // A missing store id reads as 0, and every case checks for 0. So an intent without it
        // makes no request and posts no event.
        long sid = intent.getLongExtra(ARGS_STORE_ID, 0);
        String action = intent.getAction();
        RetVal retVal;
        // Actions not listed here fall through and do nothing. A null action throws
        // NullPointerException at the switch.
        switch (action) {
            //门店统计信息
            case ACTION_GET_STORESTAT:
                if (sid != 0) {
                    retVal = getStoreStat(sid);
                    // The result is posted even when it is null. EventRet carries the action
                    // string so subscribers can tell the results apart.
                    EventBus.getDefault().post(new Events.EventRet<>(ACTION_GET_STORESTAT, retVal));
                }
                break;
            //分店
            case ACTION_GET_BRANCH:
                if (sid != 0) {
                    // If the extras are absent, the page defaults to 1 and the size to 20. For
                    // example, an intent carrying only a store id asks for the first 20 branches.
                    int page = intent.getIntExtra(ARGS_BRANCH_PAGE, 1);
                    int size = intent.getIntExtra(ARGS_BRANCH_SIZE, 20);
                    // The keyword is null when absent and is passed on as is.
                    String key = intent.getStringExtra(ARGS_BRANCH_KEYWORD);

                    retVal = getBranchShops(sid, key, page, size);
                    // Branch lists use their own event type rather than EventRet.
                    EventBus.getDefault().post(new Events.EventShopBranchList(retVal));
                }
                break;
            //相册
            case ACTION_GET_STOREGALLERY:
                if (sid != 0) {
                    retVal = getStoreGallery(sid);
                    EventBus.getDefault().post(new Events.EventPhotoList(retVal));
                }
                break;
            //分店二维码
            case ACTION_GET_SHOPCODE:
                if (sid != 0) {
                    // A missing user id is sent as 0.
                    long uid = intent.getLongExtra(ARGS_STORE_USERID, 0);
                    retVal = getStoreCode(sid, uid);
                    // The code is posted only when a value came back. On a null result or null
                    // value no event is posted at all. The raw RetVal needs the cast to ShopCode.
                    if (retVal != null && retVal.Val != null) {
                        EventBus.getDefault().post(new Events.ShopCode(((ShopCode) retVal.Val).mcode));
                    }
                }
                break;
            //反馈意见
            case ACTION_ADD_FEEDBACK:
                if (sid != 0) {
                    long muid = intent.getLongExtra(ARGS_STORE_USERID, 0);
                    // A missing version code is sent as 0. The content and package name are null
                    // when absent.
                    int vcode = intent.getIntExtra(ARGS_VERSION_CODE, 0);
                    String content = intent.getStringExtra(ARGS_FEEDBACK_CONTENT);
                    String appname = intent.getStringExtra(ARGS_PACKAGE_NAME);

                    retVal = addFeedback(sid, muid, content, appname, vcode);
                    EventBus.getDefault().post(new Events.EventRet<>(ACTION_ADD_FEEDBACK, retVal));
                }
                break;
            //删除图片
            case ACTION_DELETE_PHOTO:
                if (sid != 0) {
                    // A missing photo id reads as 0 and is still sent to the server.
                    long pid = intent.getLongExtra(ARGS_PHOTO_ID, 0);
                    retVal = deleteStorePhoto(sid, pid);
                    EventBus.getDefault().post(new Events.EventRet<>(ACTION_DELETE_PHOTO, retVal));
                }
                break;
            //商户信息
            case ACTION_GET_STORE:
                if (sid != 0) {
                    retVal = getStore(sid);
                    RetVal<ShopStat> stat;
                    // The stats request runs only when the shop itself loaded. Stat then takes
                    // stat.Val, which may be null. If the stats call returns null, Stat keeps
                    // whatever the shop response held. The event is posted even when retVal is
                    // null.
                    if (retVal != null && ((RetVal<Shop>) retVal).Val != null) {
                        stat = getStoreStat(sid);
                        if (stat != null) {
                            ((RetVal<Shop>) retVal).Val.Stat = stat.Val;
                        }
                    }
                    EventBus.getDefault().post(new Events.EventRet<>(ACTION_GET_STORE, retVal));
                }
                break;
            //上传图片
            case ACTION_ADD_PHOTO:
                if (sid != 0) {
                    String imagefile = intent.getStringExtra(ARGS_STORE_PHOTO);
                    int itype = intent.getIntExtra(ARGS_IMAGE_TYPE, 0);
                    retVal = addStorePhoto(sid, itype, imagefile);
                    // A null result is replaced with an empty RetVal, so subscribers to this
                    // action never receive a null payload.
                    if (retVal == null) {
                        retVal = new RetVal<>();
                    }
                    EventBus.getDefault().post(new Events.EventRet<>(ACTION_ADD_PHOTO, retVal));
                }
                break;
            case ACTION_UPDATE_SHOPINFO:
                if(sid!=0){
                    // Absent coordinates default to 0.0 and are sent as the string "0.0".
                    double longitude = intent.getDoubleExtra(ARGS_STORE_Longitude,0);
                    double latitude = intent.getDoubleExtra(ARGS_STORE_Latitude,0);
                    String address = intent.getStringExtra(ARGS_STORE_ADDRESS);
                    String phone = intent.getStringExtra(ARGS_STORE_PHONE);
                    retVal = updateShopinfo(sid,address,phone,longitude,latitude);
                    EventBus.getDefault().post(new Events.EventRet<>(ACTION_UPDATE_SHOPINFO,retVal));
                }
                break;
        }
    }

    //上传门店图片
    public RetVal<ShopPhoto> addStorePhoto(long merid, int gallerytype, String file) {
        // The TreeMap keeps its keys in sorted order, so parameters always reach the helper in the
        // same order whatever order they are put in.
        TreeMap<String, String> params = new TreeMap<>();
        // String concatenation turns the id into decimal text, e.g. 42 becomes "42".
        params.put("id", "" + merid);
        params.put("type", "" + gallerytype);
        // The anonymous TypeToken subclass keeps the full generic type RetVal<ShopPhoto> at
        // runtime, which erasure would otherwise lose. That lets Gson build the nested value.
        Type type = new TypeToken<RetVal<ShopPhoto>>() {
        }.getType();
        // The image path goes as a separate argument through the overload that takes no HTTP verb.
        RetVal<ShopPhoto> retVal = (RetVal<ShopPhoto>) method("/merchant/UploadImg", params, file, type);
        return retVal;
    }

    //修改门店的地址、电话、坐标
    public RetVal<Shop> updateShopinfo(long merid, String address, String phone, double longitude, double latitude) {
        TreeMap<String, String> params = new TreeMap<>();
        // This endpoint takes the store id under "merid", while the read endpoints use "id".
        params.put("merid", "" + merid);
        params.put("address", address);
        params.put("phone", phone);
        // Doubles use Double.toString, e.g. 116.4 becomes "116.4".
        params.put("longitude", "" + longitude);
        params.put("latitude", "" + latitude);

        Type type = new TypeToken<RetVal<Shop>>() {
        }.getType();
        RetVal<Shop> retVal = (RetVal<Shop>) method(BaseService.Method.POST, "/merchant/updateshopinfo", params, type);
        return retVal;
    }

    //意见反馈
    @Override
    public RetVal<ActionResult> addFeedback(long merid, long userid, String content, String packagename, int version) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userid", "" + userid);
        params.put("merid", "" + merid);
        params.put("content", content);
        params.put("appname", packagename);
        params.put("appversion", "" + version);

        Type type = new TypeToken<RetVal<ActionResult>>() {
        }.getType();
        RetVal<ActionResult> retVal = (RetVal<ActionResult>) method(BaseService.Method.POST, "/merchant/feedback", params, type);
        // A null response is replaced with an empty RetVal, so this method never returns null.
        if (retVal == null) {
            retVal = new RetVal<>();
        }
        return retVal;
    }

    //删除图片
    public RetVal<ActionResult> deleteStorePhoto(long merid, long photoid) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", "" + photoid);
        // The photo id goes under "id" and the store id under "merid".
        params.put("merid", "" + merid);
        Type type = new TypeToken<RetVal<ActionResult>>() {
        }.getType();
        RetVal<ActionResult> retVal = (RetVal<ActionResult>) method(BaseService.Method.POST, "/merchant/delphoto", params, type);
        return retVal;
    }

    //门店相册列表
    public RetVal<List<ShopPhoto>> getStoreGallery(long merid) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", "" + merid);
        // Every gallery request sends the fixed pair width 600 and height 0.
        params.put("width", "" + 600);
        params.put("height", "" + 0);
        Type type = new TypeToken<RetVal<List<ShopPhoto>>>() {
        }.getType();
        RetVal<List<ShopPhoto>> retVal = (RetVal<List<ShopPhoto>>) method(BaseService.Method.GET, "/merchant/gallery", params, type);
        return retVal;
    }

    //获取某门店-分店列表
    public RetVal<Pager<Shop>> getBranchShops(long merid, String keyword, int page, int size) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", "" + merid);
        // A null keyword is stored as a null map value, which TreeMap allows.
        params.put("keyword", keyword);
        // Page and size are sent unchecked, so zero or negative values reach the server unchanged.
        params.put("page", "" + page);
        params.put("size", "" + size);
        Type type = new TypeToken<RetVal<Pager<Shop>>>() {
        }.getType();
        RetVal<Pager<Shop>> retVal = (RetVal<Pager<Shop>>) method(BaseService.Method.GET, "/merchant/branch", params, type);
        return retVal;
    }

    //获取分店二维码
    @Override
    public RetVal<ShopCode> getStoreCode(long merid, long userid) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", "" + merid);
        // "uid" carries the user id, which handleAction defaults to 0.
        params.put("uid", "" + userid);
        Type type = new TypeToken<RetVal<ShopCode>>() {
        }.getType();
        RetVal<ShopCode> retVal = (RetVal<ShopCode>) method(BaseService.Method.GET, "/merchant/mcode", params, type);
        return retVal;
    }

    //获取商户信息
    @Override
    public RetVal<Shop> getStore(long shopid) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", "" + shopid);
        Type type = new TypeToken<RetVal<Shop>>() {
        }.getType();
        // The store id is sent under "id" with a GET to the info path. The result may be null,
        // which handleAction checks before fetching stats.
        RetVal<Shop> retVal = (RetVal<Shop>) method(BaseService.Method.GET, "/merchant/info", params, type);
        return retVal;
    }

    //获取商户扩展信息
    @Override
    public RetVal<ShopStat> getStoreStat(long shopid) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", "" + shopid);
        Type type = new TypeToken<RetVal<ShopStat>>() {
        }.getType();
        // The stats come back as a separate RetVal. handleAction uses it both for the stats action
        // and for filling Shop.Stat.
        RetVal<ShopStat> retVal = (RetVal<ShopStat>) method(BaseService.Method.GET, "/merchant/extend", params, type);
        return retVal;
    }

}
