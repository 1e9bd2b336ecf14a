/*
 * Shows a fixed block of HTML text and tints the header by the mode saved in shared preferences.
 */
package com.lorvadex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvadex.R;
import com.lorvadex.net.RefreshInter;
import com.lorvadex.sdk.AppConfig;

public class AppInfoActivity extends BaseActivity {

	public static final int RESULT = 4;
	private TextView info_text;
	private RelativeLayout use_relati;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appinfo);
		// The view with id web is a TextView, so the HTML is rendered as styled text rather than
		// in a web view.
		info_text = (TextView) findViewById(R.id.web);
		String html = "<div><font size='18'>示例信息</font><p>  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示例集团是中国一流的医学诊断产品制造商、供应商和服务商，国家火炬计划重点高新技术企业、全国CAD(计算机辅助设计)应用工程示范企业，国家发改委授牌“免疫诊断试剂国家地方联合工程实验室”。"
				+ "  "
				+ "集团目前拥有6万平方米的现代化医疗设备生产基地，多条进口的先进自动化仪器、试剂生产流水线，是中国医疗设备研发的高端制造企业。"
				+ "   "
				+ "20多年来，示例集团从未停止过临床医疗设备研发的脚步。我们始终把握医学检验世界领先技术的脉搏；如今，示例公司已拥有血细胞分析系统、尿液分析系统、生化分析系统、基层医疗信息化整体解决方案、血糖分析仪、尿酸血糖分析仪、血红蛋白分析仪等即时检验(POCT)诊断产品、免疫诊断与基因诊断系统、全科诊断系统与医用电子产品（监护仪）等系列产品，示例品牌已成为各级医疗机构临床诊断设备的首选品牌之一。"
				+ "</p></div>";
		// Html.fromHtml turns the markup into styled text. The &nbsp; entities give the first-line
		// indent that plain spaces would collapse to one.
		info_text.setText(Html.fromHtml(html));
		use_relati = (RelativeLayout) findViewById(R.id.use_relati);
		// Private preferences under the MODEL file, the same file and key CFEditActivity reads for
		// its own header.
		SharedPreferences shared = this
				.getSharedPreferences(
						AppConfig.ConfigSharedPreferences.MODEL,
						Activity.MODE_PRIVATE);

		// With no saved mode the default is WARD, so a fresh install gets the actionbar_bg_a
		// header; any other stored value gets actionbar_bg_b.
		String data = shared
				.getString(
						AppConfig.ConfigSharedPreferences.MODEL_KEY,
						AppConfig.MODEL.WARD.name());
		if (data.equals(AppConfig.MODEL.WARD.name())) {
			use_relati.setBackgroundResource(R.drawable.actionbar_bg_a);
		} else {
			use_relati.setBackgroundResource(R.drawable.actionbar_bg_b);
		}
	}

	@SuppressLint("NewApi")
	private void initWebView() {
	}

	@Override
	public void doTask(Object... objects) {

	}

	@Override
	public RefreshInter getRefreshInter() {
		return null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the slide animation replaces the default transition
		// for this closing activity.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
