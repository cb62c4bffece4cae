/*
 * Holds the client's endpoint addresses as static strings, most of them formed at class
 * initialization by joining the shared host prefix with a route and, for most routes, the fixed
 * query suffix in forName. These fields are assigned in textual order during initialization, so
 * any prefix such as host1, host or forName must be declared above every field that uses it. The
 * values built from host are not compile-time constants, so other classes read them from this
 * class at run time instead of inlining them. upyunHost is likewise read from the system
 * properties once, when the class is first initialized.
 */
package cc.ixvaVia.childTeacher.constant;

/**
 * 接口参数信息
 */
public class URLs {

	/**
	 * The latlng parameter carries the literal text data rather than coordinates, and the query
	 * also fixes the response language and sensor=true; this address does not use host.
	 */
	public static final String getCurrentCityNameUrl = "http://maps.google.com/maps/api/geocode/json?latlng=data&language=zh-CN&sensor=true";

	/**
	 * Ends in a slash so that a path can be joined directly; like the other absolute addresses
	 * here, it is independent of host.
	 */
	public static final String baseWeatherUrl = "http://m.weather.com.cn/data/";
	/**
	 * Non-final, so it is not a compile-time constant; host and every field built from it copy its
	 * value once during class initialization, which means that assigning host1 later changes none
	 * of them.
	 */
	public static String host1 = "http://api.kinder-app.example/"; // 远程服务器
	/**
	 * Final alias of host1 that prefixes every route below; its value already ends in a slash, so
	 * the routes are written without a leading one.
	 */
	public static final String host = host1;
	/**
	 * Starts with a question mark, so a URL ending in forName already has a query string and any
	 * further parameter must be joined with an ampersand; for example, loginUrl becomes host +
	 * teacher/logo?name=android.
	 */
	public static final String forName = "?name=android";
	/**
	 * Image host kept separate from host, so it does not follow changes to host1.
	 */
	public static final String hostImg = "http://img.kinder-app.example/";
	// Base URL of the UpYun form upload; a setting (system property upyun.host) so that tests and the local launcher point it elsewhere.
	public static String upyunHost = System.getProperty("upyun.host", "https://v0.api.upyun.com/");

	/**
	 * The teacher/ routes either end in forName or, like getRecipeList below, end in a slash with
	 * no query at all, which leaves room for a trailing path segment.
	 */
	public static final String PUBLISHADVICES = host
			+ "teacher/publishAdvices" + forName;// 发布保健知识
	public static final String getRecipeList = host
			+ "teacher/getRecipeList/";

	public static final String getadvicesList = host
			+ "teacher/getadvicesList/";
	/**
	 * Uses the same trailing-slash form as the two lists above; the three getNewsList addresses
	 * after it differ only in their last segment: message, sport and news.
	 */
	public static final String Detailsshare = host
	 + "teacher/informationDetails/";
	//育儿信息
		public static final String sendinfo_message = host
				+ "teacher/getNewsList/message/";
		//幼儿运动
		public static final String sendinfo_sport = host
				 + "teacher/getNewsList/sport/";
		//幼儿营养
		public static final String sendinfo_news = host
				 + "teacher/getNewsList/news/";
	/**
	 * The index.php routes carry their own query (m, c and a), so they never add forName; these
	 * ChildTeacherV2 ones stop after the a parameter and, unlike most Ipadlogo ones further down,
	 * include no name=android.
	 */
	public static final String saveBabyRegUrl = host
			+ "index.php?m=yp&c=ChildTeacherV2&a=saveBabyReg"; // 报名接口

	public static final String callBabyListUrl = host
			+ "index.php?m=yp&c=ChildTeacherV2&a=callBabyList";

	public static final String setTeaApplyUrl = host
			+ "index.php?m=yp&c=ChildTeacherV2&a=setTeaApply";

	public static final String setApplyBabyBabyUrl = host
			+ "index.php?m=yp&c=ChildTeacherV2&a=setApplyBaby"; // 招新报名宝宝选择

	public static final String saveApplyBabyUrl = host
			+ "index.php?m=yp&c=ChildTeacherV2&a=saveApplyBaby"; // 报名接口

	public static final String getCourseBabyUrl = host
			+ "index.php?m=yp&c=ChildTeacherV2&a=getCourseBaby"; // 课程设置页面

	public static final String courseListUrl = host
			+ "index.php?m=yp&c=ChildTeacherV2&a=courseList";

	/**
	 * From here on, most teacher/ routes end in forName, giving host +
	 * teacher/getHomeworkDetails?name=android.
	 */
	public static final String getHomeworkUrl = host
			+ "teacher/getHomeworkDetails" + forName; // 作业

	public static final String remarkHomeworkUrl = host
			+ "teacher/homeworkGrade" + forName; // 作业评定

	public static final String homeworkCommentUrl = host
			+ "teacher/HomeworkComment" + forName; // 添加作业评论

	public static final String delCommentUrl = host
			+ "teacher/delHomeworkComment" + forName; // 删除作业评论

	public static final String setPraiseUrl = host + "teacher/homeworkLike"
			+ forName; // 点赞接口

	public static final String loginUrl = host + "teacher/logo" + forName; // 登陆接口
	public static final String getSchoolMonitoring = host + "teacher/getSchoolMonitoring" + forName; // 学校监控点数据

	/**
	 * The Ipadlogo_one and Ipadlogo routes write name=android inline after the a parameter, so
	 * they end with the same pair as the forName routes but joined by an ampersand instead of a
	 * question mark.
	 */
	public static final String classInfosUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=getbaby&name=android"; // 用户班级信息
	public static final String worksListUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=worksList&name=android"; // 作品
	public static final String babyParentUrl = host
			+ "teacher/getParentMessage" + forName; // 教师家委信息
	public static final String getInfoWorksUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=getInfoWorks&name=android"; // 作品详情
	/**
	 * addCourse, delSchoolCourse and courseList end in forName, while saveSchoolCourse between
	 * them has no query string at all.
	 */
	public static final String addCourse = host + "teacher/setSchoolCourse"+forName;//添加课程表
	public static final String saveSchoolCourse = host + "teacher/saveSchoolCourse";//保存课程表
	public static final String delSchoolCourse = host + "teacher/delSchoolCourse"+forName;//删除课程表
	public static final String courseList = host + "teacher/getschoolSchedule"+forName;//获取课程表
	public static final String msgCountUrl = host + "index.php?m=yp&c=Ipadlogo&a=getmsg&name=android"; // 消息所有条数
	public static final String getWorksStateUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=getWorksState&name=android"; // 作品状态
	public static final String teacherWorksUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=teacherWorks&name=android"; // 教师作品
	public static final String babyNewsUrl = host
			+ "teacher/getDynamicDetails" + forName; // 动态详情
	public static final String messageUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=getReplay&name=android"; // 讨论区消息回复
	public static final String replyMessageUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=workshop&name=android"; // 留言回复

	public static final String lookMessageUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=lookMessage&name=android"; // 查看消息
	public static final String lookNewsUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=getNewsList&name=android"; // 查看动态

	public static final String addMessageUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=addMessage&name=android"; // 新增消息
	public static final String saveNewsUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=saveNews&name=android"; // 保存动态
	public static final String savaMessageUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=savaMessage&name=android"; // 保存消息
	public static final String delMdessageUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=delMdessage&name=android"; // 删除消息
	public static final String delNewsUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=delNews&name=android"; // 删除动态

	public static final String lookActivityUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=lookActivity&name=android"; // 查看亲子活动
	public static final String lookHomeUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=blendContent&name=android"; // 首页
	public static final String addActivityUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=addActivity&name=android"; // 添加亲子活动
	public static final String saveActivityUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=saveActivity&name=android"; // 保存亲子活动
	public static final String delActivityUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=delActivity&name=android"; // 删除亲子活动
	public static final String lookSyllabusUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=lookSyllabus&name=android"; // 教学课表
	public static final String addSyllabusUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=addSyllabus&name=android"; // 添加教学课表
	public static final String saveSyllabusUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=saveSyllabus&name=android"; // 保存教学课表
	/**
	 * Not final, unlike its neighbours, so it can be reassigned at run time; it ends in table=
	 * with nothing after it and has no name=android.
	 */
	public static String webviewUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=kindnews_one&table="; // webview
	public static final String lookPhotosUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=lookPhoto&name=android"; // 查看多照片
	public static final String movie_dynamicUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=movie_dynamic&name=android"; // 一键成片
	/**
	 * Built from the same parts as oneupDynamicUrl further down, so both hold an identical
	 * address.
	 */
	public static final String oneAddDynamicUrl = host
			+ "teacher/publishDynamic" + forName; // 一键生成保存
	public static final String lookTaskUrl = host
			+ "teacher/getHomeworkList" + forName; // 查看作业
	/**
	 * addTaskUrl and saveTaskUrl below are concatenated from identical pieces and therefore name
	 * the same address.
	 */
	public static final String addTaskUrl = host + "teacher/setHomework"
			+ forName; // 新增作业

	public static final String saveTaskUrl = host + "teacher/setHomework"
			+ forName; // 保存作业

	public static final String delTaskUrl = host + "teacher/homeworkDel"
			+ forName; // 删除作业

	public static final String updatepwdUrl = host + "teacher/updatepwd"
			+ forName; // 修改密码

	public static final String teacherThumbUrl = host + "teacher/savaHeadThumb"
			+ forName; // 教师头像

	public static final String lookSignUrl = host + "teacher/lookSign"
			+ forName; // 查看电子签到

	/**
	 * Has no forName, so this address carries no query string.
	 */
	public static final String signMethodUrl = host + "teacher/signMethod"; // 签到

	public static final String addTodayInfoUrl = host + "teacher/addTodayInfo"
			+ forName; // 记录宝宝今日信息

	/**
	 * Built from exactly the same pieces as addTodayInfoUrl above, so both hold the same string.
	 */
	public static final String addTodayInfo2Url = host + "teacher/addTodayInfo"
			+ forName; // 记录宝宝今日信息2

	public static final String teacherCheckDayinfoUrl = host
			+ "teacher/teacherCheckDayinfo" + forName; // 教师确认家长提交日记

	public static final String dayInfoListUrl = host + "teacher/dayInfoList"
			+ forName; // 今日信息列表

	public static final String getClassStudent = host
			+ "teacher/getClassStudent" + forName; // 学生列表

	public static final String bdayInfoUrl = host + "teacher/bdayInfo"
			+ forName; // 宝宝今日信息

	public static final String lookBabyDayinfoUrl = host
			+ "teacher/get_baby_dayinfo" + forName; // 宝宝今日信息确认情况

	public static final String teacherLookdayinfoUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=teacherLookdayinfo&name=android"; // 宝宝老师确认信息

	public static final String flowerListUrl = host + "teacher/getLikeList"
			+ forName; // 获取宝宝赠花列表

	public static final String getTimeUrl = host
			+ "index.php?m=yp&c=Ipadlogo&a=getTime&name=android"; // 获取服务器系统时间

	public static final String getCountXlsUrl = host + "teacher/getCountXls"
			+ forName; // 获取宝宝积分统计

	public static final String checkUpdateUrl = host + "teacher/checkUpdate" + forName; // 版本检测

	public static final String getClassSumUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=getClassSum&name=android";
	public static final String addDynamicCommentUrl = host
			+ "teacher/dynamicComment" + forName; // 添加动态评论
	public static final String savaDynamicCommentUrl = host
			+ "teacher/delDynamiccomment" + forName; // 删除动态评论

	public static final String addFeedBackUrl = host + "teacher/addFeedBack"
			+ forName; // 添加意见反馈

	public static final String parentMessageUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=getParentInfo&name=android"; // 家委信息

	public static final String getBeingUrl = host + "teacher/getDynamicStatus"
			+ forName; // 获取动态截图状态
	public static final String updateBeingUrl = host + "teacher/saveDynamicStatus"
			+ forName; // 保存动态截图状态

	/**
	 * getNoReleaseUrl and getReleaseUrl below resolve to the same route and suffix, so they are
	 * equal strings.
	 */
	public static final String getNoReleaseUrl = host + "teacher/getDynamicPublishList"
			+ forName; //获取公共号待发布数据
	public static final String getReleaseUrl = host + "teacher/getDynamicPublishList"
			+ forName; //获取公共号待处理数据
	public static final String onereDynamicUrl = host + "teacher/dynamicAuditPass"
			+ forName; //审核公共号
	public static final String onedelDynamicUrl = host + "teacher/DelDynamic"
			+ forName; //删除公共号
	public static final String oneupDynamicUrl = host + "teacher/publishDynamic"
			+ forName; //修改公共号

	public static final String getdayinfoUrl = host + "teacher/school_day_sign"
			+ forName; //获取未签到和未签退信息

	public static final String getNosgininUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=getNosginin&name=android"; // 未签到信息

	public static final String getNosginoutUrl = host
			+ "index.php?m=yp&c=Ipadlogo_one&a=getNosginout&name=android"; // 未签退信息

	public static final String get_bookUrl = host + "teacher/get_book"
			+ forName; // 获取所有的图书

	public static final String getTeacherinfoUrl = host
			+ "teacher/getTeacherinfo" + forName; // 获取我的信息
	public static final String upTeacherinfo_bgUrl = host
			+ "teacher/upTeacherinfo_bg" + forName; // 修改喜好背景图片
	public static final String upTeacherinfo_photoUrl = host
			+ "teacher/upTeacherinfo_photo" + forName; // 修改喜好头像图片
	public static final String upTeacherinfoUrl = host
			+ "teacher/edit_teacher_info" + forName; // 修改我的信息

	public static final String yuanMessageUrl = host + "teacher/yuanMessage"
			+ forName; // 获取园内消息信息
	public static final String teacherMessageUrl = host
			+ "teacher/teacherMessage" + forName; // 获取园内消息信息

	public static final String upyuanMessageUrl = host + "teacher/upyuanMessage"
			+ forName; // 修改园内消息信息
	public static final String delyuanMessageUrl = host
			+ "teacher/delMessageTeacher" + forName; // 删除园内消息
	
	/**
	 * Ends in a slash without forName, while UNREADMESSAGEDYNAMIC below uses the same route with
	 * forName.
	 */
	public static final String getNoReadSumUrl = host + "teacher/unreadMessageDynamic/"; // 获取未读数量
	
	
	/**
	 * Every field from here to PERFECTSCHOOLINFO follows host + teacher/route + forName; for
	 * example, GET_GROUP_USERS gives host + teacher/get_group_users?name=android.
	 */
	public static final String getMonitoringSite = host + "teacher/getMonitoringSite" + forName; // 获取监控点
	public static final String GET_SCHOOL_HX_GROUP = host + "teacher/get_school_hx_group" + forName; // 获取园内群组
	public static final String GET_CLASS_HX_GROUP = host + "teacher/get_class_hx_group" + forName; // 获取班级群组
	public static final String GET_GROUP_USERS = host + "teacher/get_group_users" + forName; // 获取某一群组下的所有用户
	public static final String VERIFYMOBILE = host + "teacher/verifyMobile" + forName; // 验证码校验短信
	public static final String UNREADMESSAGEDYNAMIC = host + "teacher/unreadMessageDynamic" + forName; // 获取未读消息和未读动态
	public static final String SENDVERIFICATION = host + "teacher/sendVerification" + forName; // 发送验证码
	public static final String FORGETPWD = host + "teacher/forgetPwd" + forName; // 忘记密码
	public static final String REGISTER= host + "teacher/register" + forName; // 注册
	public static final String PERFECTSCHOOLINFO= host + "teacher/perfectSchoolInfo" + forName; // 教师完善信息
	 
	
	
	

	public static void updateInterface(){
	}

	/**
	 * This address, authorizeUrl and beiwaUrl are complete literals that do not depend on host, so
	 * they are compile-time constants that other classes may inline.
	 */
	public static final String parameter_listUrl = "http://api.umeng.com/events/parameter_list";

	public static final String authorizeUrl = "http://api.umeng.com/authorize";

	/**
	 * Points at the www site rather than the api host and already carries a query (a=jumpUrl), so
	 * any further parameter is joined with an ampersand.
	 */
	public static final String beiwaUrl = "http://www.kinder-app.example/index.php?a=jumpUrl";

}
