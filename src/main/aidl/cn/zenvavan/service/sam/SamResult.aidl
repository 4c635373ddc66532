package cn.zenvavan.service.sam;

parcelable SamResult;
