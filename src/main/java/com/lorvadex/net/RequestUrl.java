package com.lorvadex.net;

/**
 * 存储所有的请求接口URL
 * 
 */
public class RequestUrl {
	/**
	 * Public, static and not final, so any code can reassign it at runtime. UseFragment's
	 * announcement cache key is the MD5 of the getLast URL, so changing ip also hides the
	 * previously cached announcement.
	 */
	public static String ip = "203.0.113.10:8080";
	/**
	 * 注册接口
	 */
	public String getRegcode() {
		// getRegcode, regCodeCheck and reg share the /cmp/pub/portal prefix; each method returns
		// only its URL and keeps no state.
		return "http://" + ip + "/cmp/pub/portal/regCode";
	}

	public String regCodeCheck() {
		return "http://" + ip + "/cmp/pub/portal/regCodeCheck";
	}

	public String reg() {
		return "http://" + ip + "/cmp/pub/portal/reg";
	}

	// 登录接口
	public String login() {
		return "http://" + ip + "/cmp/pub/portal/login";
	}

	// 密码重置接口
	public String resetCode() {
		// resetCode, resetCodeCheck and resetPwd are separate endpoints under the same portal
		// prefix.
		return "http://" + ip + "/cmp/pub/portal/resetCode";
	}

	public String resetCodeCheck() {
		return "http://" + ip + "/cmp/pub/portal/resetCodeCheck";
	}

	public String resetPwd() {
		return "http://" + ip + "/cmp/pub/portal/resetPwd";
	}
	
	//个人资料查看与更新接口
	public String getop(){
		// getop and postop return identical URLs; a change to one path must be copied to the
		// other, or they will diverge.
		return "http://" + ip + "/cmp/service/user/op";
	}
	public String postop(){
		return "http://" + ip + "/cmp/service/user/op";
	}

	//用户修改密码接口
	public String updatePwd(){
		return "http://" + ip + "/cmp/service/user/updatePwd";
	}
	
	//用户修改头像接口
	public String updateFace(){
		return "http://" + ip + "/cmp/service/user/updateFace";
	}
	//用户退出接口
	public String loginout(){
		return "http://" + ip + "/cmp/service/user/loginout";
	}
	
	//查看我的亲友列表
	public String viewMy(){
		return "http://" + ip + "/cmp/service/contact/viewMy";
	}
	//修改我的亲友资料
	public String updateContact(){
		return "http://" + ip + "/cmp/service/contact/update";
	}
	
	//删除一个亲友
	public String deleteContact(){
		return "http://" + ip + "/cmp/service/contact/delete";
	}
	
	//添加亲友
	public String addContact(){
		return "http://" + ip + "/cmp/service/contact/create";
	}
	
	//上传临时日志
	public String getFailSystemNote(){
		// The log upload sits under /cmp/pub/log rather than the portal or service prefixes.
		return "http://" + ip + "/cmp/pub/log/upload";
	}
	
	//创建反馈信息
	public String feedbackCreate(){
		return "http://" + ip + "/cmp/service/feedback/create";
	}
	
	//康序数据
	public String tangsqList(){
		return "http://" + ip + "/cmp/pub/news/list";
	}
	
	public String contactsync(){
		// RequestTask's JSON branch always posts here first, whatever URL its caller passed.
		return "http://" + ip + "/cmp/service/contact/sync";
	}
	
	//用户切换上传图片接口
	public String batUploadFace(){
		return "http://" + ip + "/cmp/service/contact/batUploadFace";
	}
	
	//康序详情
	public String newsView(){
		return "http://" + ip + "/cmp/pub/news/view";
	}
	
	//公告
	public String getLast(){
		// Besides being the request URL, this string's MD5 is the SharedPreferences key for the
		// cached announcement.
		return "http://" + ip + "/cmp/pub/announcement/getLast";
	}
	
	//购买
	public String getBuyUrl(){
		return "http://" + ip + "/cmp/pub/portal/getBuyUrl";
	}
	
	//查看我的处方接口
	public String selectMyCF(){
		return "http://" + ip + "/cmp/service/prescription/viewMy";
	}
	
	//添加我的处方接口
	public String addMyCF(){
		return "http://" + ip + "/cmp/service/prescription/create";
	}
	
	//修改我的处方接口
	public String editMyCF(){
		return "http://" + ip + "/cmp/service/prescription/update";
	}

	//查看医生处方接口
	public String selectDocCF(){
		return "http://" + ip + "/cmp/service/prescription/viewDoc";
	}
	
	//查看服药提醒列表接口
	public String selectMeViewMy(){
		// RequestTask's YYTX branch posts to this URL and to selectMeDocView with the same data.
		return "http://" + ip + "/cmp/service/medsReminder/viewMy";
	}
	
	//查看医生处方列表接口
	public String selectMeDocView(){
		return "http://" + ip + "/cmp/service/medsReminder/viewDoc";
	}
	
	//创建服药提醒接口
	public String createYYTX(){
		return "http://" + ip + "/cmp/service/medsReminder/create";
	}
	
	//修改服药提醒接口
	public String updateYYTX(){
		return "http://" + ip + "/cmp/service/medsReminder/update";
	}
	
	//无线血糖仪_第一页_查看试纸数据
	public String gdsGetFirst(){
		// The gds methods use the /cmp/cust/custody path, except gdsView and gdsMedsCreate, which
		// use /cmp/cust/medsReminder.
		return "http://" + ip + "/cmp/cust/custody/getFirst";
	}
	
	//无线血糖仪_添加试纸
	public String gdsCreate(){
		return "http://" + ip + "/cmp/cust/custody/create";
	}
	
	//无线血糖仪_获取当前用户下所有的保管码
	public String gdsViewMy(){
		return "http://" + ip + "/cmp/cust/custody/viewMy";
	}
	
	//无线血糖仪_修改试纸包信息
	public String gdsUpdate(){
		return "http://" + ip + "/cmp/cust/custody/update";
	}
	
	//无线血糖仪_删除试纸包
	public String gdsDelete(){
		return "http://" + ip + "/cmp/cust/custody/delete";
	}
	
	//无线血糖仪_切换选中的试纸
	public String gdsSetFirst(){
		return "http://" + ip + "/cmp/cust/custody/setFirst";
	}
	
	//无线血糖仪_扫描二维码下载数据接口
	public String gdsView(){
		return "http://" + ip + "/cmp/cust/medsReminder/view";
	}
	
	//无线血糖仪_二维码上传建档信息Medsinfo
	public String gdsMedsCreate(){
		return "http://" + ip + "/cmp/cust/medsReminder/create";
	}
	
	//无线血糖仪_二维码上传建档信息ContactInfo
	public String gdsContactCre(){
		return "http://" + ip + "/cmp/cust/contact/create";
	}
	
	//无线血糖仪_二维码上传建档信息PrescriptionInfo
	public String gdsPrescCreate(){
		return "http://" + ip + "/cmp/cust/prescription/create";
	}
	
	//无线血糖仪_根据编号c查找试纸包
	public String gdsSelectBySn(){
		return "http://" + ip + "/cmp/cust/custody/findBySn";
	}
	
	//第一次测试保存血糖测试结果接口
	public String saveTestData(){
		// saveTestData and UploadTestData use /cmp/service/userGluDetail, while userGluDetailCrea
		// uses the /cmp/cust variant of the same resource.
		return "http://" + ip + "/cmp/service/userGluDetail/create";
	}
	
	//同步数据接口
	public String UploadTestData(){
		return "http://" + ip + "/cmp/service/userGluDetail/sync";
	}
	
	//血糖仪保存下载数据
	public String userGluDetailCrea(){
		return "http://" + ip + "/cmp/cust/userGluDetail/create";
	}
	
	//查询我的血糖测试详细调用接口
	public String serviceGluDetail(){
		// serviceGluDetail reads userGluDetail under /cmp/service; userGluDay reads the daily
		// resource under the same prefix.
		return "http://" + ip + "/cmp/service/userGluDetail/viewMy";
	}
	//查询我的血糖每天测试详细调用接口
	public String userGluDetail(){
		return "http://" + ip + "/cmp/cust/userGluDay/view";
	}
	
	//查询医生血糖测试详细调用接口
	public String custGluDetail(){
		return "http://" + ip + "/cmp/cust/userGluDetail/view";
	}
	//查询我的血糖测试详细调用接口
	public String userGluDay(){
		return "http://" + ip + "/cmp/service/userGluDay/viewMy";
	}
	
	//查询医生详情
	public String cust_view(){
		// cust_view and cust_viewMy point at /cmp/cust contact and prescription paths; cust_viewMy
		// ends in viewDoc, not viewMy.
		return "http://" + ip + "/cmp/cust/contact/view";
	}
	//查询医保官方处方（我的处方 ）接口
	public String cust_viewMy(){
		return "http://" + ip + "/cmp/cust/prescription/viewDoc";
	}
	
	
	
}
