/*
 * Carries six text fields of a bought course through a Parcel, writing them in field order and
 * reading them back through the constructor in the same order. Any change to the fields must keep
 * writeToParcel, createFromParcel and the constructor in one order, or the values arrive in the
 * wrong fields.
 */
package com.renraro.cuplmba.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bought-course row of UserBuiedCourse, passed in a Bundle: cover url, "N节/H小时", title,
 * expiry text, jieNum, course id.
 */
public class CourseBuiedUtils implements Parcelable {
	private String data01;//课程封面
	private String data02;//节数/时长
	private String data03;//课程标题
	private String data04;//有效期
	private String data05;//课程节数
	private String data06;//课程id

	public CourseBuiedUtils(String data01, String data02, String data03,
			String data04, String data05, String data06) {
		this.data01 = data01;
		this.data02 = data02;
		this.data03 = data03;
		this.data04 = data04;
		this.data05 = data05;
		this.data06 = data06;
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
	public String getData06() {
		return data06;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(data01);
		dest.writeString(data02);
		dest.writeString(data03);
		dest.writeString(data04);
		dest.writeString(data05);
		dest.writeString(data06);
	}

	public static final Parcelable.Creator<CourseBuiedUtils> CREATOR = new Parcelable.Creator<CourseBuiedUtils>() {
		@Override
		public CourseBuiedUtils createFromParcel(Parcel source) {
			// The arguments are evaluated left to right, so the six reads fill data01 to data06 in
			// the order they were written.
			return new CourseBuiedUtils(source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString(), source.readString());
		}

		@Override
		public CourseBuiedUtils[] newArray(int size) {
			return new CourseBuiedUtils[size];
		}
	};
}
