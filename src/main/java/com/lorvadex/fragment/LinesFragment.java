/*
 * Draws a chart of one day's readings for ShowTestDataActivity.gds_id and lets the user share it.
 * onCreate sets the static date to today. onCreateView wires the share button and the date title,
 * draws the chart for that date and publishes a DateChangeInter in the static inter field, which
 * other code can call to switch the day and redraw. initLines reads the day's records, builds a
 * map from the first record's slots and replaces the chart in the container. Page start and end go
 * to the analytics agent on resume and pause.
 */
package com.lorvadex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.lorvadex.R;
import com.lorvadex._interface.DateChangeInter;
import com.lorvadex.activity.ShowTestDataActivity;
import com.lorvadex.db.TestUsualDao;
import com.lorvadex.entity.TestInsight;
import com.lorvadex.entity.TestUsual;
import com.lorvadex.util.MyMethod;
import com.lorvadex.view.DrawChart;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinesFragment extends Fragment {

	private LinearLayout root;
	/**
	 * Shared by onShare, onActivityResult and initShare, so the handlers registered in initShare
	 * are the ones onActivityResult looks up by request code.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);
	/**
	 * Static, so the chosen day outlives this instance; onCreate resets it to today and the
	 * date-change callback overwrites it.
	 */
	private static String date;
	/**
	 * Set only in onCreateView; a call to initLines before then throws on the parse and is
	 * swallowed by its catch.
	 */
	private SimpleDateFormat format;
	private TextView data_title;
	private LinearLayout linearl_share;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.linesfra,null);
		// The container whose only child is the chart; initLines empties it and adds a new chart
		// on every redraw.
		root = (LinearLayout) view.findViewById(R.id.share_linear_view);
		linearl_share = (LinearLayout) view.findViewById(R.id.linearl_share);
		linearl_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShare();
			}
		});
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		data_title = (TextView) view.findViewById(R.id.data_title);
		data_title.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		data_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The view is disabled while the dialog is built and shown, blocking a second tap
				// in that moment. show() returns at once, so it is enabled again right away.
				v.setEnabled(false);
				MyMethod.MyMethodInstance().onCreateDialog(0, getActivity(),
						data_title,"看数据").show();
				v.setEnabled(true);
			}
		});
		// The first chart is drawn before inter is published, so a date change can only redraw a
		// view that already exists.
		initLines(date);
		initDateChange();
		return view;
	}

	/**
	 * The callback captures this fragment, so after several views are created, inter redraws only
	 * the instance that ran this last. It expects a yyyy-MM-dd string, like initLines.
	 */
	public void initDateChange() {
		inter = new DateChangeInter() {
			
			@Override
			public void dateChange(String str) {
				date = str;
				initLines(date);
			}
		};
	}

	public static DateChangeInter inter;

	public void initLines(String date) {
		try {
			 Map<String,Double> data = new HashMap<String, Double>();
			 data.clear();
			 
			 // The day string D becomes the bounds "D 00:00:00" and "D 23:59:59", covering the
			 // whole calendar day. Any other format throws ParseException, which is caught below
			 // before the container is touched.
			 Date dateS = format.parse(date+" 00:00:00");
			 Date dateM = format.parse(date+" 23:59:59");
			 TestUsualDao dao = new  TestUsualDao(getActivity());
			 List<TestUsual> tLists = dao.queryList(dateS,dateM,ShowTestDataActivity.gds_id); 
			 // Only the first record of the day is read. Empty slots and readings of exactly 0 are
			 // left out, so the chart gets no point for them. An empty result still redraws the
			 // chart with an empty map.
			 if (tLists.size()>0) {
				 // Seven slots are read, and each key is the slot name. For example, a record with
				 // mor_br 5.6, all other slots empty and noon_br 0 yields {mor_br=5.6}.
				 double morBr = value(tLists.get(0).getMor_br());
				 if(morBr != 0){
					 data.put("mor_br", morBr);
				 }
				 
				 double mor_af = value(tLists.get(0).getMor_af());
				 if(mor_af != 0){
					 data.put("mor_af", mor_af);
				 }
				 double noon_br = value(tLists.get(0).getNoon_br());
				 if(noon_br != 0){
					 data.put("noon_br", noon_br);
				 }
				 double noon_af = value(tLists.get(0).getNoon_af());
				 if(noon_af != 0){
					 data.put("noon_af", noon_af);
				 }
				 double afternoon_br = value(tLists.get(0).getAfternoon_br());
				 if(afternoon_br != 0){
					 data.put("afternoon_br", afternoon_br);
				 }
				 double afternoon_af = value(tLists.get(0).getAfternoon_af());
				 if(afternoon_af != 0){
					 data.put("afternoon_af", afternoon_af);
				 }
				 double sleep_br = value(tLists.get(0).getSleep_br());
				 if(sleep_br != 0){
					 data.put("sleep_br", sleep_br);
				 }
			}
			 // Emptying the container first keeps repeated date changes from stacking charts.
			 root.removeAllViews();
			 DrawChart chart = new DrawChart(getActivity(), data);
			 root.addView(chart);
		} catch (Exception e) {
			// A failure before removeAllViews leaves the old chart showing. A failure in DrawChart
			// leaves the container empty.
			e.printStackTrace();
		}
	}

	/** An empty slot counts as 0. */
	private static double value(TestInsight slot) {
		return slot == null ? 0 : slot.getValue();
	}

	@Override
	public void onResume() {
		super.onResume();
		MyMethod.LOGCAT(getClass(), "===lines  onResume===");
		// The page name matches the one in onPageEnd, and the agent pairs the two calls to time
		// the page.
		MobclickAgent.onPageStart("Lines");
	}

	@Override
	public void onPause() {
		super.onPause();
		MyMethod.LOGCAT(getClass(), "===lines  onPause===");
		MobclickAgent.onPageEnd("Lines");
	}

	/**
	 * Sets fixed share text and opens the share panel over the host activity; it needs the
	 * fragment to be attached.
	 */
	public void onShare() {

		mController.setShareContent("友盟社会化组件（SDK）让移动应用快速整合社交分享功能，http://www.umeng.com/social");

		 mController.openShare(getActivity(), false);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Builds four handlers from the literal credentials and adds each to the social SDK. They must
	 * be registered before openShare can offer those targets or onActivityResult can find them.
	 */
	public void initShare() {
		String appID = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// WeChat
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), appID, appSecret);
		wxHandler.addToSocialSDK();

		// WeChat moments
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appID,
				appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// QQ / Qzone
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
	}

}
