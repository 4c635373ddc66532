/*
 * Declares the provider side of the biz-invoke protocol: a service that received a request answers
 * it by passing the request's token and the reply bytes to response, and gets back one of the
 * RESP_ codes.
 */
package cn.zenvavan.pos.sdk;

/**
 * 服务提供接口
 */
public interface BizServiceProvider {

	public static final String KEY_REQ_PARAMS = "requestParams";
	public static final String KEY_REQ_TOKEN = "requestToken";
	public static final String KEY_REQ_SDCODE = "sdCode";
	public static final String KEY_SEQ_NO = "seqNo";
	public static final String KEY_REQ_BPID = "bpId";

	/**
	 * RESP_NONE (-1) is also what the implementation returns when the call never reached the
	 * remote manager.
	 */
	public static final int RESP_NONE = -1;
	public static final int RESP_SUCCESS = 0;
	public static final int RESP_ERR_NO_TOKEN = 1;// 要求回应的token不存在，请求端可能已经超时
	public static final int RESP_ERR_INVAILD_TOKEN = 2;// 要求回应的token格式不正确
	public static final int RESP_ERR_NO_SERVICE = 3;// 服务功能尚未连接上服务端,没有注册要求的服务
	public static final int RESP_ERR_NO_CALLBACK = 4;// 服务没有服务端连接
	public static final int RESP_ERR_CALLBACK_DISCONNECT = 5;// 服务连接已经断开
	public static final int RESP_ERR_INVAILD_PARAM = 6;// 参数错误

	/**
	 * 服务响应接口，在收到请求事件给予响应
	 * 
	 * @param token
	 *            请求中对应的token
	 * @param response
	 *            响应内容
	 * @return 返回错误码
	 */
	int response(String token, byte[] response);
}
