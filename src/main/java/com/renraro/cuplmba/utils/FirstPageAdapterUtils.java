/*
 * Carries five text fields of a home-list row through a Parcel. writeToParcel writes data01 to
 * data05 in order, and createFromParcel reads them back into the constructor in that same order,
 * so adding or moving a field means changing all three together.
 */
package com.renraro.cuplmba.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One home-list row of the WelcomeFragments, passed in a Bundle: cover url, title, teacher,
 * duration (or album intro), price.
 */
public class FirstPageAdapterUtils implements Parcelable {
	private String data01;//封面
	private String data02;//标题
	private String data03;//主讲老师
	private String data04;//节数或介绍
	private String data05;//价格

	public FirstPageAdapterUtils(String data01, String data02, String data03,
			String data04, String data05) {
		this.data01 = data01;
		this.data02 = data02;
		this.data03 = data03;
		this.data04 = data04;
		this.data05 = data05;
	}

	public String getData01() {
		return data01;
	}
	public String getData02() {
		return data02;
	}
	public String getData03() {
		return data03;
	}
	public String getData04() {
		return data04;
	}
	public String getData05() {
		return data05;
	}

	@Override
	public int describeContents() {
		// Nothing special, such as a file descriptor, is in the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(data01);
		dest.writeString(data02);
		dest.writeString(data03);
		dest.writeString(data04);
		dest.writeString(data05);
	}

	public static final Parcelable.Creator<FirstPageAdapterUtils> CREATOR = new Parcelable.Creator<FirstPageAdapterUtils>() {
		@Override
		public FirstPageAdapterUtils createFromParcel(Parcel source) {
			// Java evaluates these arguments left to right, so each read meets the value written
			// in the same place.
			return new FirstPageAdapterUtils(source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString());
		}

		@Override
		public FirstPageAdapterUtils[] newArray(int size) {
			return new FirstPageAdapterUtils[size];
		}
	};
}
