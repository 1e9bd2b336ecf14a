/*
 * Groups seven TestInsight slots under one record that also holds an id, a gds_id, a time and a
 * user id. Each slot setter ignores null, stores the insight and stamps it with that slot's
 * insightType. setUsual_id copies the record id into every slot filled at the time of the call.
 * The Context constructor looks up an existing record through TestUsualDao to reuse its id and
 * user id, and it fills all seven slots with fresh insights.
 */
package com.lorvadex.entity;

import android.content.Context;

import com.lorvadex.activity.ShowTestDataActivity;
import com.lorvadex.db.TestUsualDao;

import java.io.Serializable;
import java.util.Date;

public class TestUsual implements Serializable {
	private int usual_id;
	private String gds_id = "000000";
	private long time;// 测量时间，默认为创建时间
	private String userid = "";

	// 关联对象
	private TestInsight mor_br;
	private TestInsight mor_af;
	private TestInsight noon_br;
	private TestInsight noon_af;
	private TestInsight afternoon_br;
	private TestInsight afternoon_af;
	private TestInsight sleep_br;

	/**
	 * Leaves all seven slots null until the matching setter receives a non-null insight.
	 */
	public TestUsual() {
		super();
		time = System.currentTimeMillis();
	}

	public TestUsual(Context context, Date... date) {
		TestUsualDao dao = new TestUsualDao(context);
		// Falls back to "000000" when the activity's static gds_id is null.
		String gds_id = ShowTestDataActivity.gds_id == null ? "000000"
				: ShowTestDataActivity.gds_id;
		// The varargs dates go straight to the query. With no match, usual_id stays 0 and userid
		// stays "".
		TestUsual usual = dao.queryCurrentUsual(gds_id, date);
		if (usual != null) {
			usual_id = usual.getUsual_id();
			userid = usual.getUserid() == null ? "" : usual.getUserid();
		}
		// Time is always the construction time, even when an existing record was found.
		time = System.currentTimeMillis();
		// usual_id was assigned to the field directly above, so these new insights keep usual_id 0
		// and insightType 0 until setUsual_id and the slot setters are called.
		mor_br = new TestInsight();
		mor_af = new TestInsight();
		noon_br = new TestInsight();
		noon_af = new TestInsight();
		afternoon_br = new TestInsight();
		afternoon_af = new TestInsight();
		sleep_br = new TestInsight();
	}

	public TestInsight getAfternoon_af() {
		return afternoon_af;
	}

	public TestInsight getAfternoon_br() {
		return afternoon_br;
	}

	public String getGds_id() {
		return gds_id;
	}

	public TestInsight getMor_af() {
		return mor_af;
	}

	public TestInsight getMor_br() {
		return mor_br;
	}

	public TestInsight getNoon_af() {
		return noon_af;
	}

	public TestInsight getNoon_br() {
		return noon_br;
	}

	public TestInsight getSleep_br() {
		return sleep_br;
	}

	public long getTime() {
		return time;
	}

	public String getUserid() {
		return userid;
	}

	public int getUsual_id() {
		return usual_id;
	}

	public void setAfternoon_af(TestInsight afternoon_af) {
		// A null argument leaves the current slot unchanged instead of clearing it.
		if (afternoon_af != null) {
			this.afternoon_af = afternoon_af;
			// The slot numbers are 1 mor_br, 2 mor_af, 3 noon_br, 4 noon_af, 5 afternoon_br, 6
			// afternoon_af and 7 sleep_br.
			this.afternoon_af
					.setInsightType(6);
		}
	}

	public void setAfternoon_br(TestInsight afternoon_br) {
		if (afternoon_br != null) {
			this.afternoon_br = afternoon_br;
			this.afternoon_br
					.setInsightType(5);
		}
	}

	public void setGds_id(String gds_id) {
		// Null becomes "000000", so this setter never leaves the field null.
		this.gds_id = gds_id == null ? "000000" : gds_id;
	}

	public void setMor_af(TestInsight mor_af) {
		if (mor_af != null) {
			this.mor_af = mor_af;
			this.mor_af.setInsightType(2);
		}
	}

	public void setMor_br(TestInsight mor_br) {
		if (mor_br != null) {
			this.mor_br = mor_br;
			this.mor_br.setInsightType(1);
		}
	}

	public void setNoon_af(TestInsight noon_af) {
		if (noon_af != null) {
			this.noon_af = noon_af;
			this.noon_af.setInsightType(4);
		}
	}

	public void setNoon_br(TestInsight noon_br) {
		if (noon_br != null) {
			this.noon_br = noon_br;
			this.noon_br.setInsightType(3);
		}
	}

	public void setSleep_br(TestInsight sleep_br) {
		if (sleep_br != null) {
			this.sleep_br = sleep_br;
			this.sleep_br.setInsightType(7);
		}
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsual_id(int usual_id) {
		// Only insights already attached get the id, and an insight attached later keeps its own
		// usual_id. Call this after the slot setters.
		this.usual_id = usual_id;
		if (afternoon_af != null) {
			afternoon_af.setUsual_id(usual_id);
		}
		if (afternoon_br != null) {
			afternoon_br.setUsual_id(usual_id);
		}
		if (mor_af != null) {
			mor_af.setUsual_id(usual_id);
		}
		if (mor_br != null) {
			mor_br.setUsual_id(usual_id);
		}
		if (noon_af != null) {
			noon_af.setUsual_id(usual_id);
		}
		if (noon_br != null) {
			noon_br.setUsual_id(usual_id);
		}
		if (sleep_br != null) {
			sleep_br.setUsual_id(usual_id);
		}
	}

	@Override
	public String toString() {
		return "TestUsual [usual_id=" + usual_id + ", time=" + time
				+ ", userid=" + userid + ", mor_br=" + mor_br
				+ ", mor_af=" + mor_af + ", noon_br="
				+ noon_br + ", noon_af=" + noon_af
				+ ", afternoon_br=" + afternoon_br
				+ ", afternoon_af=" + afternoon_af + ", sleep_br="
				+ sleep_br + "]";
	}

}
