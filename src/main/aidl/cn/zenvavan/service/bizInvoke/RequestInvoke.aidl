package cn.zenvavan.service.bizInvoke;

parcelable RequestInvoke;
