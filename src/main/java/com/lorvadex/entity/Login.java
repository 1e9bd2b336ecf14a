/*
 * Parcelable record of the logged-in user, all strings: ids, names, sn, face URL, password and
 * token. writeToParcel and CREATOR.createFromParcel must list the fields in the same order,
 * because a Parcel is read back by position.
 */
package com.lorvadex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Login implements Parcelable {
	private String userId;
	private String uname;
	private String nickname;
	private String sn;
	private String face;
	private String first;
	private String remark;
	private String pwd;
	private String token;

	public static final Parcelable.Creator<Login> CREATOR = new Parcelable.Creator<Login>() {
		@Override
		public Login createFromParcel(Parcel in) {
			// Reads the nine strings in exactly the order writeToParcel wrote them. If a field is
			// added in only one of the two places, every later value shifts by one.
			Login l = new Login();
			l.userId = in.readString();
			l.uname = in.readString();
			l.nickname = in.readString();
			l.sn = in.readString();
			l.face = in.readString();
			l.first = in.readString();
			l.remark = in.readString();
			l.pwd = in.readString();
			l.token = in.readString();
			return l;
		}

		@Override
		public Login[] newArray(int size) {
			// Only allocates; the slots stay null until the framework fills them with unparcelled
			// items.
			return new Login[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(uname);
		dest.writeString(nickname);
		dest.writeString(sn);
		dest.writeString(face);
		dest.writeString(first);
		dest.writeString(remark);
		dest.writeString(pwd);
		dest.writeString(token);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
