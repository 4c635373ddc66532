/*
 * getAllServiceProvider takes a service type; EventCallback takes a raw provider list tagged with
 * that type, or an error message; invokeService names a provider by id.
 */
package cn.zenvavan.pos.sdk;

import java.util.List;
import java.util.Map;

/**
 * 第三方服务调用
 */
public interface ServiceManager {
	public interface EventCallback {
		public void onGetProviders(List providers, int serviceType);

		public void onError(String message);
	}

	void invokeService(int type, String providerId, Map<String, String> msg, String cbActivity);

	void setEventCallback(EventCallback callback);

	void getAllServiceProvider(int type);
}
