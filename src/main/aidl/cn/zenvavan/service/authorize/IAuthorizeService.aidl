package cn.zenvavan.service.authorize;

import cn.zenvavan.service.authorize.IAuthorizeCallback;

interface IAuthorizeService {
    void setAuthorizeCallback(IAuthorizeCallback callback);
    void askAuthorize(String number, String pkName, String authorizationName);
    void setAuthorizeApplicationList(String number, in Map logos, int resourceId, in List<String> apps);
}
