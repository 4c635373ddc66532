/*
 * Declares the client side of the biz-invoke protocol. A caller checks or starts a subscription to
 * a service by sdCode and bpId, and registers one OnResponseListener. It then sends requests whose
 * RequestResult comes back at once, while response data and the subscription outcome arrive later
 * through the listener.
 */
package cn.zenvavan.pos.sdk;

import cn.zenvavan.service.bizInvoke.RequestInvoke;
import cn.zenvavan.service.bizInvoke.RequestResult;

/**
 * 请求调用接口
 */
public interface BizServiceInvoker {

	/**
	 * REQ_NONE is the result code the implementation in this package returns when no request could
	 * be made at all.
	 */
	public static final int REQ_NONE = -1;
	public static final int REQ_SUCCESS = 0;
	public static final int REQ_ERR_INVAILD_PARAM = 1;// 参数错误，可能是sdCode参数为空等参数问题;
	public static final int REQ_ERR_NO_SERVICE = 2;// 设备可能不支持此能力;
	public static final int REQ_ERR_NO_BP = 3;// 渠道侧不存在

	//启动业务触发
	public static final int LAUNCH_TYPE_DEFAULT = 0; //默认启动方式，选择当前渠道的业务应用调起
	public static final int LAUNCH_TYPE_ACTIVITY = 1; //自身渠道的业务应用调起特指
	public static final int LAUNCH_TYPE_SERVICE = 2;  //零模块方式调起
	
	/**
	 * The implementation delivers both callbacks on the main thread.
	 */
	public interface OnResponseListener {

		/**
		 * 有应答数据时将触发
		 * 
		 * @param sdCode
		 *            云端SDCode
		 * @param requestToken
		 *            请求者 requestToken
		 * @param data
		 *            应答数据内容
		 */
		public void onResponse(String sdCode, String requestToken, byte[] data);

		/**
		 * 订阅完成
		 * 
		 * @param is_success
		 *            true-成功，false-失败
		 * @param error
		 *            错误描述
		 */
		public void onFinishSubscribeService(boolean is_success, String error);
	}

	/**
	 * 获取是否已经订阅了此服务
	 * @param sdCode
	 * @param bpId
	 * @return
	 */
	boolean isSubscribeService(String sdCode, String bpId);

	/**
	 * 订阅一个服务
	 * 
	 * @param sdCode
	 *            服务识别码
	 * @param bpId
	 *            渠道ID
	 */
	void subscribeService(String sdCode, String bpId);

	/**
	 * 设置服务应答监听器
	 */
	void setOnResponseListener(OnResponseListener onResponseListener);

	/**
	 * 请求一个服务
	 * 
	 * @return 立即返回错误码{@value #REQ_SUCCESS}/{@value #REQ_ERR_INVAILD_PARAM}
	 */
	RequestResult request(RequestInvoke reqInvoker);

}
