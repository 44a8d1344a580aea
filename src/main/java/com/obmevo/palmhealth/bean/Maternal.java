/*
 * Parcelable record of six public String fields. writeToParcel writes them in a fixed order, and
 * CREATOR rebuilds an instance by reading them back through readFromParcel. The two sequences must
 * stay aligned, because a Parcel holds values in order and carries no field names.
 */
package com.obmevo.palmhealth.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Maternal implements Parcelable{

	public String cqjcdwmc;
	public String sfrq;
	public String msg;
	public String type;
	public String zxid;
	public String fslb;

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only strings, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cqjcdwmc);
		dest.writeString(sfrq);
		dest.writeString(msg);
		dest.writeString(type);
		dest.writeString(zxid);
		dest.writeString(fslb);
	}

	public static final Parcelable.Creator<Maternal> CREATOR = new Creator<Maternal>() {

		@Override
		public Maternal[] newArray(int size) {
			return new Maternal[size];
		}

		@Override
		public Maternal createFromParcel(Parcel source) {
			Maternal maternal = new Maternal();
			readFromParcel(source, maternal);
			return maternal;
		}
	};

	/**
	 * Each readString call consumes the next value, so adding or reordering a field here without
	 * the same change in writeToParcel shifts every later field.
	 */
	protected static void readFromParcel(Parcel source, Maternal maternal) {
		maternal.cqjcdwmc = source.readString();
		maternal.sfrq = source.readString();
		maternal.msg = source.readString();
		maternal.type = source.readString();
		maternal.zxid = source.readString();
		maternal.fslb = source.readString();
	}

}
