/*
 * Parcelable reply to a request: an int code, a sequence number and a token, written and read in
 * that order.
 */
package cn.zenvavan.service.bizInvoke;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 请求的即时结果：错误码、流水号与应答时对应的token
 */
public class RequestResult implements Parcelable {
	public int requestCode;
	public String seqNo;
	public String token;

	public RequestResult(int requestCode, String seqNo, String token) {
		this.requestCode = requestCode;
		this.seqNo = seqNo;
		this.token = token;
	}

	protected RequestResult(Parcel in) {
		// Java evaluates arguments left to right, so the reads run in write order: requestCode,
		// then seqNo, then token.
		this(in.readInt(), in.readString(), in.readString());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(requestCode);
		dest.writeString(seqNo);
		dest.writeString(token);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RequestResult> CREATOR = new Creator<RequestResult>() {
		@Override
		public RequestResult createFromParcel(Parcel in) {
			return new RequestResult(in);
		}

		@Override
		public RequestResult[] newArray(int size) {
			return new RequestResult[size];
		}
	};
}
