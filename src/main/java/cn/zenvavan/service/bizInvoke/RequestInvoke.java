/*
 * Parcelable request record sent across a binder: six public fields that writeToParcel and the
 * Parcel constructor handle in the same fixed order. CREATOR rebuilds instances on the receiving
 * side.
 */
package cn.zenvavan.service.bizInvoke;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务请求：服务识别码、渠道、启动方式、流水号与请求参数
 */
public class RequestInvoke implements Parcelable {
	public String pkgName;
	public String sdCode;
	public String bpId;
	public int launchType;
	public String seqNo;
	public byte[] params;

	public RequestInvoke() {
	}

	/**
	 * Reads must follow the exact order writeToParcel writes; adding a field means changing both.
	 */
	protected RequestInvoke(Parcel in) {
		pkgName = in.readString();
		sdCode = in.readString();
		bpId = in.readString();
		launchType = in.readInt();
		seqNo = in.readString();
		// createByteArray returns null when a null array was written, so a null params round-trips
		// as null.
		params = in.createByteArray();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pkgName);
		dest.writeString(sdCode);
		dest.writeString(bpId);
		dest.writeInt(launchType);
		dest.writeString(seqNo);
		dest.writeByteArray(params);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RequestInvoke> CREATOR = new Creator<RequestInvoke>() {
		@Override
		public RequestInvoke createFromParcel(Parcel in) {
			return new RequestInvoke(in);
		}

		@Override
		public RequestInvoke[] newArray(int size) {
			return new RequestInvoke[size];
		}
	};
}
