/*
 * Parcelable outcome of a PSAM command: the status int followed by the response bytes, in the
 * order both the Parcel constructor and writeToParcel use.
 */
package cn.zenvavan.service.sam;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PSAM 指令的执行结果：状态码与应答数据
 */
public class SamResult implements Parcelable {
	public int status;
	public byte[] data;

	public SamResult(int status, byte[] data) {
		this.status = status;
		this.data = data;
	}

	protected SamResult(Parcel in) {
		// Argument order fixes the read order, status before data; a null data array round-trips
		// as null.
		this(in.readInt(), in.createByteArray());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		dest.writeByteArray(data);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SamResult> CREATOR = new Creator<SamResult>() {
		@Override
		public SamResult createFromParcel(Parcel in) {
			return new SamResult(in);
		}

		@Override
		public SamResult[] newArray(int size) {
			return new SamResult[size];
		}
	};
}
