/*
 * Serves the teacher app's requests out of memory. dispatch trims trailing slashes and routes
 * paths: /teacher/<name>/... by its first segment and /index.php by its c and a parameters, both
 * through call's switch; /public/ paths are served from the media map; any other path, or a route
 * call does not know, gets a 404 with 接口不存在. A token that no login issued is refused before any
 * routed handler runs, in envelope B for the ChildTeacherV2 and submission routes and in envelope
 * A otherwise. The constructor seeds every map, shifts seeded times to the current clock and draws
 * the bytes of each seeded picture, clip and update package. Handlers read and change the same
 * maps, find the teacher by session token or else by userid, teacherid or tid, and take new ids
 * from one counter; the instance methods other code calls are synchronized, so requests run one at
 * a time. Uploads that pass the policy checks go into the media map, where later /public/ requests
 * find them.
 */
package backend;

/*
 * Part of the small working replacement of the app's backend (see Backend): the school's state,
 * seeded from stubs/backend/seed.json and kept in memory, and every endpoint the app calls,
 * answered in the envelope its caller parses (envelope A: {"data":[{"responseStatus":1001,...}]},
 * index-keyed lists "0".."counts-1" beside counts, action messages containing 成功, 没有数据 for
 * empty lists; envelope B: {"responseStatus":"IM_000","responseMsg":"","data":...}).
 */

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import backend.Backend.Req;
import backend.Backend.Res;

class Api {

	static final String HOST = "http://" + Backend.API_HOST + "/";
	static final String HOST_IMG = "http://" + Backend.IMG_HOST + "/";
	static final String TOKEN_ERROR = "标识错误,请重新登录！";
	static final String NO_DATA = "没有数据";
	static final int PAGE = 30;

	private final JSONObject school;
	private final JSONObject version;
	private final JSONObject upyun;
	/** The seeded school and those that completed profiles created, by id. */
	private final Map<String, JSONObject> schools = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> classes = new LinkedHashMap<String, JSONObject>();
	private final Map<Long, String> groups = new LinkedHashMap<Long, String>();
	private final Map<String, JSONObject> teachers = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> children = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> parents = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> cameras = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> dynamics = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> homework = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> submissions = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> courses = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> reservations = new LinkedHashMap<String, JSONObject>();
	/** courseId|babyId -> roll-call status (1 signed in, 2 absent, 3 on leave). */
	private final Map<String, Integer> courseSignins = new HashMap<String, Integer>();
	private final Map<String, JSONObject> timetable = new LinkedHashMap<String, JSONObject>();
	/** Class notices (publish_type message), events (sport) and news (news). */
	private final Map<String, JSONObject> advices = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> schoolNotices = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> parentMessages = new LinkedHashMap<String, JSONObject>();
	/** day|babyId -> {in, out} sign times. */
	private final Map<String, JSONObject> signs = new HashMap<String, JSONObject>();
	private final List<JSONObject> dayComments = new ArrayList<JSONObject>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	/** Teachers' messages to a child's parents (the older IM). */
	private final List<JSONObject> imMessages = new ArrayList<JSONObject>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> verified = new HashSet<String>();
	private final Map<String, byte[]> media = new HashMap<String, byte[]>();
	private int dynamicAudit;
	private long seq = 10000;
	private final Random random = new Random();

	Api(JSONObject seed) {
		school = seed.getJSONObject("school");
		version = seed.getJSONObject("version");
		upyun = seed.getJSONObject("upyun");
		dynamicAudit = school.getIntValue("dynamicAudit");
		schools.put(school.getString("id"), school);
		long now = now();
		for (JSONObject c : objects(seed, "classes")) {
			classes.put(c.getString("id"), c);
		}
		for (JSONObject g : objects(seed, "groups")) {
			groups.put(g.getLongValue("id"), g.getString("name"));
		}
		for (JSONObject t : objects(seed, "teachers")) {
			t.put("school", school.getString("id"));
			teachers.put(t.getString("id"), t);
			seedImage(t.getString("thumb"));
		}
		for (JSONObject c : objects(seed, "children")) {
			children.put(c.getString("id"), c);
			seedImage(c.getString("thumb"));
		}
		for (JSONObject p : objects(seed, "parents")) {
			parents.put(p.getString("id"), p);
			seedImage(p.getString("thumb"));
		}
		for (JSONObject c : objects(seed, "cameras")) {
			cameras.put(c.getString("deviceid"), c);
			seedImage(c.getString("thumbnail"));
		}
		seedImage(school.getString("logo"));
		for (String path : strings(seed, "default_media")) {
			seedImage(path);
		}
		long today = dayStart(now);
		for (JSONObject c : objects(seed, "courses")) {
			c.put("dateTime", today + c.getLongValue("day_offset") * 86400);
			courses.put(c.getString("id"), c);
		}
		for (JSONObject r : objects(seed, "reservations")) {
			reservations.put(r.getString("id"), r);
		}
		for (JSONObject d : objects(seed, "dynamics")) {
			d.put("inputtime", now - d.getLongValue("age_s"));
			for (String img : strings(d, "imgs")) {
				seedImage(img);
			}
			List<JSONObject> comments = new ArrayList<JSONObject>();
			for (JSONObject c : objects(d, "comments")) {
				comments.add(parentComment(c.getString("parent"), c.getString("content")));
			}
			d.put("comments", comments);
			for (String k : new String[] { "video", "video_img", "voice" }) {
				if (!d.containsKey(k)) {
					d.put(k, "");
				}
			}
			seedClip(d.getString("voice"));
			dynamics.put(d.getString("id"), d);
		}
		for (JSONObject h : objects(seed, "homework")) {
			h.put("inputtime", now - h.getLongValue("age_s"));
			for (JSONObject s : objects(h, "submissions")) {
				s.put("homework", h.getString("id"));
				s.put("inputtime", now - s.getLongValue("age_s"));
				s.put("score", 0);
				s.put("remark", "");
				s.put("likes", new ArrayList<String>());
				s.put("comments", new ArrayList<JSONObject>());
				for (String img : strings(s, "imgs")) {
					seedImage(img);
				}
				seedImage(s.getString("video_img"));
				seedClip(s.getString("video"));
				seedClip(s.getString("voice"));
				submissions.put(s.getString("id"), s);
			}
			h.remove("submissions");
			homework.put(h.getString("id"), h);
		}
		for (JSONObject n : objects(seed, "school_notices")) {
			n.put("createtime", now - n.getLongValue("age_s"));
			schoolNotices.put(n.getString("id"), n);
		}
		for (JSONObject m : objects(seed, "parent_messages")) {
			m.put("inputtime", now - m.getLongValue("age_s"));
			seedClip(m.getString("voice"));
			parentMessages.put(m.getString("id"), m);
		}
		media.put(version.getString("path_teacher"), apk());
	}

	// ------------------------------------------------------------ routing

	synchronized Res dispatch(Req r) {
		String path = r.path;
		while (path.endsWith("/") && path.length() > 1) {
			path = path.substring(0, path.length() - 1);
		}
		String route;
		List<String> rest = new ArrayList<String>();
		if (path.startsWith("/teacher/")) {
			String[] parts = path.substring("/teacher/".length()).split("/");
			route = parts[0];
			rest.addAll(Arrays.asList(parts).subList(1, parts.length));
		} else if (path.equals("/index.php")) {
			route = r.get("c") + "/" + r.get("a");
		} else if (path.startsWith("/public/")) {
			return media(r);
		} else {
			return notFound();
		}
		boolean b = route.startsWith("ChildTeacherV2/") || route.equals("getHomeworkDetails")
				|| route.equals("homeworkGrade") || route.equals("HomeworkComment")
				|| route.equals("delHomeworkComment") || route.equals("homeworkLike");
		if (r.has("token") && !sessions.containsKey(r.get("token"))) {
			return b ? bReply("IM_002", TOKEN_ERROR, null) : err(TOKEN_ERROR);
		}
		if (route.equals("informationDetails")) {
			return noticePage(rest.size() >= 3 ? rest.get(2) : "");
		}
		if (route.equals("Ipadlogo_one/kindnews_one") || route.equals("ChildTeacherV2/courseDetail")) {
			return htmlPage(r);
		}
		String s = call(route, r);
		if (s == null) {
			return notFound();
		}
		return Res.json(s);
	}

	private String call(String route, Req r) {
		switch (route) {
		// account
		case "logo": return login(r);
		case "verifyMobile": return verifyMobile(r);
		case "sendVerification": return sendVerification(r);
		case "register": return register(r);
		case "forgetPwd": return forgetPwd(r);
		case "perfectSchoolInfo": return perfectSchoolInfo(r);
		case "updatepwd": return updatePwd(r);
		case "checkUpdate": return checkUpdate(r);
		case "edit_teacher_info": return editTeacherInfo(r);
		case "getTeacherinfo": return teacherInfo(r);
		case "upTeacherinfo_bg": return saveTeacherBg(r);
		case "savaHeadThumb": return saveHeadThumb(r);
		case "addFeedBack": return addFeedback(r);
		// home, chat
		case "unreadMessageDynamic": return unread(r);
		case "Ipadlogo_one/getWorksState": return worksState(r);
		case "get_school_hx_group": return schoolHxGroup(r);
		case "get_class_hx_group": return schoolHxGroup(r);
		case "get_group_users": return groupUsers(r);
		// classes, children
		case "getClassStudent": return classStudents(r, r.get("classid"), now());
		case "getParentMessage": return babyParents(r);
		// attendance
		case "lookSign": return lookSign(r);
		case "signMethod": return signMethod(r);
		case "school_day_sign": return schoolDaySign(r);
		case "getCountXls": return countXls(r);
		case "Ipadlogo_one/getNosginin": return notSigned(r, "in");
		case "Ipadlogo_one/getNosginout": return notSigned(r, "out");
		// day comments
		case "teacherCheckDayinfo": return classStudents(r, r.get("class"), secs(r.get("time")));
		case "addTodayInfo": return addTodayInfo(r);
		case "get_baby_dayinfo": return babyDayInfo(r);
		case "dayInfoList": return dayInfoList(r);
		case "bdayInfo": return bdayInfo(r);
		// dynamics
		case "getDynamicDetails": return babyDynamics(r);
		case "getDynamicPublishList": return dynamicList(r);
		case "dynamicAuditPass": return auditDynamics(r);
		case "DelDynamic": return deleteDynamic(r);
		case "publishDynamic": return publishDynamic(r);
		case "getDynamicStatus": return dynamicStatus(r);
		case "saveDynamicStatus": return saveDynamicStatus(r);
		case "dynamicComment": return dynamicComment(r);
		case "delDynamiccomment": return delDynamicComment(r);
		case "getLikeList": return likeList(r);
		// homework
		case "getHomeworkList": return homeworkList(r);
		case "setHomework": return setHomework(r);
		case "homeworkDel": return delHomework(r);
		case "getHomeworkDetails": return homeworkDetails(r);
		case "homeworkGrade": return homeworkGrade(r);
		case "HomeworkComment": return homeworkComment(r);
		case "delHomeworkComment": return delHomeworkComment(r);
		case "homeworkLike": return homeworkLike(r);
		// courses
		case "ChildTeacherV2/courseList": return courseList(r);
		case "ChildTeacherV2/callBabyList": return callBabyList(r);
		case "ChildTeacherV2/saveBabyReg": return saveBabyReg(r);
		case "ChildTeacherV2/getCourseBaby": return courseBabies(r);
		case "ChildTeacherV2/saveApplyBaby": return saveApplyBaby(r);
		case "ChildTeacherV2/setApplyBaby": return applicableBabies(r);
		case "ChildTeacherV2/setTeaApply": return teacherApply(r);
		// timetable
		case "getschoolSchedule": return schedule(r);
		case "setSchoolCourse": return addScheduleEntry(r);
		case "saveSchoolCourse": return saveScheduleEntry(r);
		case "delSchoolCourse": return delScheduleEntry(r);
		// notices, events, news
		case "publishAdvices": return publishAdvice(r, null, false);
		case "Ipadlogo/saveActivity": return publishAdvice(r, "sport", true);
		case "Ipadlogo/savaMessage": return publishAdvice(r, "message", true);
		case "Ipadlogo_one/saveNews": return publishAdvice(r, "news", false);
		case "Ipadlogo/lookMessage": return adviceList(r, "message");
		case "Ipadlogo/lookActivity": return adviceList(r, "sport");
		case "Ipadlogo_one/getNewsList": return adviceList(r, "news");
		case "Ipadlogo_one/blendContent": return adviceList(r, null);
		case "yuanMessage": return schoolNoticeList(r, true);
		case "teacherMessage": return schoolNoticeList(r, false);
		case "upyuanMessage": return saveSchoolNotice(r);
		case "delMessageTeacher": return delSchoolNotice(r);
		case "Ipadlogo_one/getParentInfo": return parentMessageList(r);
		case "Ipadlogo/workshop": return markParentMessage(r);
		case "Ipadlogo/getReplay": return imMessageList(r);
		case "Ipadlogo/addMessage": return addImMessage(r);
		// contacts, cameras
		case "get_book": return addressBook(r);
		case "getSchoolMonitoring": return cameraList(r);
		case "getMonitoringSite": return cameraSite(r);
		default: return null;
		}
	}

	// ------------------------------------------------------------ account

	private String login(Req r) {
		JSONObject t = teacherByAccount(r.get("name"));
		if (t == null) {
			return loginReply(errObject("账号不存在"));
		}
		if (!t.getString("password").equals(r.get("password"))) {
			return loginReply(errObject("密码错误"));
		}
		if (t.getString("school") == null) {
			JSONObject o = o();
			o.put("responseStatus", 1003);
			o.put("responseMsg", "请完善信息");
			return loginReply(o);
		}
		JSONObject school = schools.get(t.getString("school"));
		String token = t.getString("id") + "%" + UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, t.getString("id"));
		JSONObject d = o();
		d.put("responseStatus", 1001);
		d.put("responseMsg", "登录成功");
		d.put("userid", school.getString("company_id"));
		d.put("teacherid", t.getString("id"));
		d.put("token", token);
		d.put("school_id", school.getString("id"));
		d.put("d_ids", Backend.join(classIds(t)));
		d.put("companyname", school.getString("name"));
		d.put("name", t.getString("name"));
		d.put("thumb", url(t.getString("thumb")));
		d.put("logo", url(school.getString("logo")));
		d.put("nv", school.getString("nv"));
		d.put("video_user", t.getString("account"));
		d.put("video_pass", t.getString("password"));
		d.put("is_boos", t.getString("is_boos"));
		d.put("tel", str(t.getString("tel")));
		d.put("versions", version.getLongValue("versions_teacher"));
		d.put("versionslog", version.getString("versions_log_teacher"));
		d.put("updatePath", url(version.getString("path_teacher")));
		d.put("login_time", now());
		d.put("model_mask", school.getString("model_mask"));
		d.put("mob_nickname", t.getString("name"));
		d.put("mob_username", str(t.getString("mob_username")));
		d.put("mob_pwd", str(t.getString("mob_pwd")));
		d.put("edutype", school.getIntValue("edutype"));
		List<JSONObject> cls = visibleClasses(t);
		d.put("counts", cls.size());
		for (int i = 0; i < cls.size(); i++) {
			JSONObject c = o();
			c.put("id", cls.get(i).getString("id"));
			c.put("title", cls.get(i).getString("title"));
			d.put(String.valueOf(i), c);
		}
		JSONArray arr = new JSONArray();
		arr.add(d);
		return loginReply(arr);
	}

	private String loginReply(Object data) {
		JSONObject top = o();
		top.put("data", data);
		top.put("responseCode", 1);
		return json(top);
	}

	private String verifyMobile(Req r) {
		JSONObject d = o();
		d.put("status", teacherByAccount(r.get("mobile")) == null ? "absence" : "exist");
		return bJson("IM_000", "", d);
	}

	private String sendVerification(Req r) {
		String mobile = r.get("mobile");
		if (!mobile.matches("1\\d{10}")) {
			return bJson("IM_001", "手机号码格式不正确", null);
		}
		if ("verify".equals(r.get("status"))) {
			String code = smsCodes.get(mobile);
			if (code == null || !code.equals(r.get("verify"))) {
				return bJson("IM_001", "验证码错误", null);
			}
			verified.add(mobile);
			return bJson("IM_000", "验证成功", null);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		verified.remove(mobile);
		return bJson("IM_000", "验证码已发送", null);
	}

	/** The mobile's issued code counts once verified with it, or when sent along as verify/code. */
	private boolean codeChecked(Req r, String mobile) {
		String code = smsCodes.get(mobile);
		if (code == null) {
			return false;
		}
		return verified.contains(mobile) || code.equals(r.get("verify")) || code.equals(r.get("code"));
	}

	private String register(Req r) {
		String mobile = r.get("mobile");
		if (teacherByAccount(mobile) != null) {
			return bJson("IM_001", "手机号已存在!", null);
		}
		if (!codeChecked(r, mobile)) {
			return bJson("IM_001", "验证码错误", null);
		}
		if (!r.has("password")) {
			return bJson("IM_001", "密码不能为空", null);
		}
		JSONObject t = o();
		t.put("id", nextId());
		t.put("account", mobile);
		t.put("password", r.get("password"));
		t.put("name", mobile);
		t.put("tel", mobile);
		t.put("is_boos", "0");
		t.put("mob_username", "t" + t.getString("id"));
		t.put("mob_pwd", String.format("hx%06d", random.nextInt(1000000)));
		t.put("classes", new ArrayList<String>());
		t.put("thumb", "");
		t.put("email", "");
		t.put("graduation", "");
		t.put("content", "");
		teachers.put(t.getString("id"), t);
		smsCodes.remove(mobile);
		verified.remove(mobile);
		return bJson("IM_000", "注册成功", null);
	}

	private String forgetPwd(Req r) {
		String mobile = r.get("mobile");
		JSONObject t = teacherByAccount(mobile);
		if (t == null) {
			return bJson("IM_001", "手机号未注册", null);
		}
		if (!codeChecked(r, mobile)) {
			return bJson("IM_001", "验证码错误", null);
		}
		if (!r.has("password")) {
			return bJson("IM_001", "密码不能为空", null);
		}
		t.put("password", r.get("password"));
		smsCodes.remove(mobile);
		verified.remove(mobile);
		return bJson("IM_000", "密码重置成功", null);
	}

	/**
	 * Completes a registered account: its name is the profile's contact person, and it joins a new school
	 * under the submitted school name, with the seeded school's settings and a staff chat group of its own
	 * (the URL's name is the client tag).
	 */
	private String perfectSchoolInfo(Req r) {
		String mobile = r.has("mobile") ? r.get("mobile") : r.has("phonenumber") ? r.get("phonenumber") : r.get("tel");
		JSONObject t = teacherByAccount(mobile);
		if (t == null) {
			return bJson("IM_001", "手机号未注册", null);
		}
		if (r.has("contactperson")) {
			t.put("name", r.get("contactperson"));
		}
		JSONObject s = new JSONObject(new LinkedHashMap<String, Object>(school));
		s.put("id", nextId());
		s.put("company_id", s.getString("id"));
		s.put("name", r.get("schoolname"));
		schools.put(s.getString("id"), s);
		t.put("school", s.getString("id"));
		long g = Long.parseLong(nextId());
		groups.put(g, "教职工");
		t.put("group_id", g);
		t.put("school_profile", new JSONObject(new LinkedHashMap<String, Object>(r.params)));
		return bJson("IM_000", "提交成功", null);
	}

	private String updatePwd(Req r) {
		JSONObject t = me(r);
		if (t == null) {
			return errJson("用户不存在");
		}
		if (!t.getString("password").equals(r.get("teapwd"))) {
			return errJson("原密码错误");
		}
		if (!r.has("newpwd")) {
			return errJson("新密码不能为空");
		}
		t.put("password", r.get("newpwd"));
		return msgJson("密码修改成功");
	}

	/** A newer teacher app is published: login and checkUpdate report it. */
	synchronized void publishVersion(long code, String log) {
		version.put("versions_teacher", code);
		version.put("versions_log_teacher", log);
	}

	private String checkUpdate(Req r) {
		JSONObject d = o();
		d.put("versions_teacher", version.getLongValue("versions_teacher"));
		d.put("path_teacher", url(version.getString("path_teacher")));
		d.put("versions_log_teacher", version.getString("versions_log_teacher"));
		return aList(d);
	}

	private String editTeacherInfo(Req r) {
		JSONObject t = me(r);
		if (t == null) {
			return errJson("用户不存在");
		}
		t.put("email", r.get("email"));
		t.put("graduation", r.get("graduation"));
		t.put("content", r.get("content"));
		return msgJson("修改成功");
	}

	private String teacherInfo(Req r) {
		JSONObject t = r.has("uid") ? teachers.get(r.get("uid")) : me(r);
		if (t == null) {
			return errJson("用户不存在");
		}
		JSONObject d = o();
		d.put("id", t.getString("id"));
		d.put("name", t.getString("name"));
		d.put("thumb", url(t.getString("thumb")));
		d.put("tel", str(t.getString("tel")));
		d.put("email", str(t.getString("email")));
		d.put("graduation", str(t.getString("graduation")));
		d.put("content", str(t.getString("content")));
		d.put("bg", t.getIntValue("bg"));
		return aList(d);
	}

	/** The cover picture (1-6) of the teacher's homepage. */
	private String saveTeacherBg(Req r) {
		JSONObject t = me(r);
		if (t == null) {
			return errJson("用户不存在");
		}
		t.put("bg", r.get("bg"));
		return msgJson("修改成功");
	}

	private String saveHeadThumb(Req r) {
		JSONObject t = me(r);
		if (t == null) {
			return errJson("用户不存在");
		}
		if (!r.has("b_thumb")) {
			return errJson("头像不能为空");
		}
		t.put("thumb", rel(r.get("b_thumb")));
		JSONObject d = o();
		d.put("avatar", url(t.getString("thumb")));
		return aList(d);
	}

	private String addFeedback(Req r) {
		if (!r.has("content")) {
			return errJson("反馈内容不能为空");
		}
		JSONObject f = o();
		JSONObject t = me(r);
		f.put("teacher", t == null ? "" : t.getString("id"));
		f.put("content", r.get("content"));
		f.put("tel", r.get("tel"));
		f.put("inputtime", now());
		feedback.add(f);
		return msgJson("提交成功");
	}

	// ------------------------------------------------------------ home, chat

	private String unread(Req r) {
		JSONObject d = o();
		int messages = 0;
		for (JSONObject m : parentMessages.values()) {
			if (!"1".equals(m.getString("workshop"))) {
				messages++;
			}
		}
		int pending = 0;
		if ("1".equals(r.get("shenhe"))) {
			for (JSONObject dy : dynamics.values()) {
				if (dy.getIntValue("status") == 0) {
					pending++;
				}
			}
		}
		d.put("sendmsgcount", messages + pending);
		d.put("messagecount", messages);
		d.put("dynamiccount", pending);
		return aList(d);
	}

	private String worksState(Req r) {
		JSONObject t = me(r);
		JSONObject d = o();
		int ungraded = 0;
		int unread = 0;
		if (t != null) {
			Set<String> mine = new HashSet<String>(classIds(t));
			for (JSONObject s : submissions.values()) {
				JSONObject h = homework.get(s.getString("homework"));
				if (h != null && s.getIntValue("score") == 0 && !Collections.disjoint(mine, strings(h, "classes"))) {
					ungraded++;
				}
			}
			for (JSONObject m : parentMessages.values()) {
				if (t.getString("id").equals(m.getString("teacher")) && !"1".equals(m.getString("workshop"))) {
					unread++;
				}
			}
		}
		long last = 0;
		for (JSONObject n : schoolNotices.values()) {
			last = Math.max(last, n.getLongValue("createtime"));
		}
		d.put("works_state", ungraded);
		d.put("poll", unread > 0 ? 1 : 0);
		d.put("messagetime", last == 0 ? "" : String.valueOf(last));
		d.put("unread_sum", unread);
		return aList(d);
	}

	private String schoolHxGroup(Req r) {
		JSONObject t = me(r);
		JSONObject d = o();
		d.put("responseStatus", 1001);
		d.put("responseMsg", "");
		JSONArray classGroup = new JSONArray();
		int count = 0;
		if (t != null) {
			for (JSONObject c : visibleClasses(t)) {
				JSONObject g = o();
				g.put("classid", c.getString("id"));
				JSONArray babies = new JSONArray();
				for (JSONObject b : babiesOf(c.getString("id"))) {
					JSONObject x = o();
					x.put("id", b.getString("id"));
					x.put("name", b.getString("name"));
					x.put("groupid", "g" + b.getString("id"));
					babies.add(x);
					count++;
				}
				g.put("babyArr", babies);
				classGroup.add(g);
			}
		}
		// The school's staff groups (seed "groups") the teacher belongs to, chat group id "s" + id.
		JSONArray schoolGroup = new JSONArray();
		if (t != null && groups.containsKey(t.getLongValue("group_id"))) {
			JSONObject g = o();
			g.put("groupid", "s" + t.getLongValue("group_id"));
			g.put("name", groups.get(t.getLongValue("group_id")));
			schoolGroup.add(g);
		}
		d.put("counts", count);
		d.put("classGroup", classGroup);
		d.put("schoolGroup", schoolGroup);
		JSONObject top = o();
		top.put("data", d);
		return json(top);
	}

	private String groupUsers(Req r) {
		String gid = r.get("groupid");
		if (gid.matches("s\\d+") && groups.containsKey(Long.valueOf(gid.substring(1)))) {
			List<JSONObject> staff = new ArrayList<JSONObject>();
			for (JSONObject t : teachers.values()) {
				if (gid.equals("s" + t.getLongValue("group_id")) && !str(t.getString("mob_username")).isEmpty()) {
					JSONObject u = o();
					u.put("username", t.getString("mob_username"));
					u.put("nickname", t.getString("name"));
					u.put("avatar", url(t.getString("thumb")));
					staff.add(u);
				}
			}
			return aItems(staff, null);
		}
		JSONObject baby = gid.startsWith("g") ? children.get(gid.substring(1)) : null;
		if (baby == null) {
			return noDataJson();
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject t : teachers.values()) {
			if (classIds(t).contains(baby.getString("class")) && !str(t.getString("mob_username")).isEmpty()) {
				JSONObject u = o();
				u.put("username", t.getString("mob_username"));
				u.put("nickname", t.getString("name"));
				u.put("avatar", url(t.getString("thumb")));
				items.add(u);
			}
		}
		for (JSONObject p : parents.values()) {
			if (baby.getString("id").equals(p.getString("child"))) {
				JSONObject u = o();
				u.put("username", "p" + p.getString("id"));
				u.put("nickname", baby.getString("name") + impactName(p.getIntValue("impact")));
				u.put("avatar", url(p.getString("thumb")));
				items.add(u);
			}
		}
		return aItems(items, null);
	}

	// ------------------------------------------------------------ classes, children

	/** The babies of a class, with dayinfo_ids: those with a day comment on the day of time. */
	private String classStudents(Req r, String classId, long time) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		List<String> commented = new ArrayList<String>();
		String day = day(time);
		for (JSONObject b : babiesOf(classId)) {
			items.add(babyItem(b));
			for (JSONObject c : dayComments) {
				if (c.getString("babyid").equals(b.getString("id")) && day(c.getLongValue("inputtime")).equals(day)) {
					commented.add(b.getString("id"));
					break;
				}
			}
		}
		JSONObject extra = o();
		extra.put("dayinfo_ids", Backend.join(commented));
		return aItems(items, extra);
	}

	private String babyParents(Req r) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject p : parents.values()) {
			if (r.get("studentid").equals(p.getString("child"))) {
				JSONObject x = o();
				x.put("id", p.getString("id"));
				x.put("name", p.getString("name"));
				x.put("phone", str(p.getString("phone")));
				x.put("impact", impactName(p.getIntValue("impact")));
				items.add(x);
			}
		}
		return aItems(items, null);
	}

	// ------------------------------------------------------------ attendance

	private String lookSign(Req r) {
		String day = day(now());
		List<JSONObject> items = new ArrayList<JSONObject>();
		List<String> in = new ArrayList<String>();
		List<String> out = new ArrayList<String>();
		for (JSONObject b : babiesOf(r.get("class"))) {
			items.add(babyItem(b));
			JSONObject s = signs.get(day + "|" + b.getString("id"));
			if (s != null && s.containsKey("in")) {
				in.add(b.getString("id"));
			}
			if (s != null && s.containsKey("out")) {
				out.add(b.getString("id"));
			}
		}
		JSONObject extra = o();
		extra.put("sign_in_baby", Backend.join(in));
		extra.put("sign_out_baby", Backend.join(out));
		return aItems(items, extra);
	}

	private String signMethod(Req r) {
		boolean signin = !"signout".equals(r.get("type"));
		String ids = signin ? r.get("sign_in_baby") : r.get("sign_out_baby");
		List<String> list = split(ids);
		if (list.isEmpty()) {
			return errJson(signin ? "请选择签到的宝宝" : "请选择签退的宝宝");
		}
		long now = now();
		String day = day(now);
		for (String id : list) {
			if (!children.containsKey(id)) {
				continue;
			}
			String key = day + "|" + id;
			JSONObject s = signs.get(key);
			if (s == null) {
				s = o();
				signs.put(key, s);
			}
			String k = signin ? "in" : "out";
			if (!s.containsKey(k)) {
				s.put(k, now);
			}
		}
		return msgJson(signin ? "签到成功" : "签退成功");
	}

	private String schoolDaySign(Req r) {
		String day = day(secs(r.get("time")));
		int in = 0;
		int out = 0;
		Set<String> activeBabies = new HashSet<String>();
		int activeParents = 0;
		for (JSONObject p : parents.values()) {
			if (p.getBooleanValue("activated")) {
				activeParents++;
				activeBabies.add(p.getString("child"));
			}
		}
		for (JSONObject b : children.values()) {
			JSONObject s = signs.get(day + "|" + b.getString("id"));
			if (s != null && s.containsKey("in")) {
				in++;
			}
			if (s != null && s.containsKey("out")) {
				out++;
			}
		}
		JSONObject d = o();
		d.put("babycount", children.size());
		d.put("parentcount", parents.size());
		d.put("sgin_in", in);
		d.put("sgin_out", out);
		d.put("derdgeBaby", activeBabies.size());
		d.put("derdgeParent", activeParents);
		return aList(d);
	}

	private String countXls(Req r) {
		LocalDate month = LocalDate.parse(day(secs(r.get("time"))));
		List<JSONObject> items = new ArrayList<JSONObject>();
		List<JSONObject> babies = babiesOf(r.get("class"));
		if (babies.isEmpty()) {
			return errJson("还没有宝贝");
		}
		for (JSONObject b : babies) {
			int days = 0;
			for (LocalDate d = month.withDayOfMonth(1); d.getMonth() == month.getMonth(); d = d.plusDays(1)) {
				JSONObject s = signs.get(d.toString() + "|" + b.getString("id"));
				if (s != null && s.containsKey("in")) {
					days++;
				}
			}
			JSONObject x = babyItem(b);
			x.put("babyid", b.getString("id"));
			x.put("day_num", days);
			items.add(x);
		}
		return aItems(items, null);
	}

	/** Babies of the school not signed in (or, for "out", signed in and not signed out) on the given day; none for an unknown userid. */
	private String notSigned(Req r, String kind) {
		String day = day(secs(r.get("time")));
		List<JSONObject> items = new ArrayList<JSONObject>();
		if (!teachers.containsKey(r.get("userid"))) {
			return aItems(items, null);
		}
		for (JSONObject b : children.values()) {
			JSONObject s = signs.get(day + "|" + b.getString("id"));
			if (s != null && s.containsKey(kind) || "out".equals(kind) && (s == null || !s.containsKey("in"))) {
				continue;
			}
			JSONObject c = classes.get(b.getString("class"));
			JSONObject x = babyItem(b);
			x.put("cid", Long.parseLong(b.getString("class")));
			x.put("cname", c == null ? "" : c.getString("title"));
			items.add(x);
		}
		return aItems(items, null);
	}

	// ------------------------------------------------------------ day comments

	private String addTodayInfo(Req r) {
		List<String> ids = split(r.get("babyid"));
		boolean msgForm = !r.has("userid");
		if (ids.isEmpty()) {
			return errListJson("请选择宝宝");
		}
		JSONObject t = me(r);
		long time = r.has("time") ? secs(r.get("time")) : now();
		for (String id : ids) {
			JSONObject b = children.get(id);
			if (b == null) {
				continue;
			}
			JSONObject c = o();
			c.put("id", nextId());
			c.put("babyid", id);
			c.put("class_id", r.has("class_id") ? r.get("class_id") : b.getString("class"));
			c.put("content", r.get("content"));
			for (String k : new String[] { "dinner", "water", "sleep", "urinate", "shit", "tw", "mood" }) {
				c.put(k, intOf(r.get(k)));
			}
			c.put("d_ids", r.get("d_ids"));
			c.put("tea_info", r.has("info") ? r.get("info") : r.get("tea_info"));
			c.put("teacher", t == null ? "" : t.getString("id"));
			c.put("inputtime", time);
			dayComments.add(c);
		}
		if (msgForm) {
			return msgJson("提交成功");
		}
		JSONObject d = o();
		d.put("responseMsg", "提交成功");
		return aList(d);
	}

	private String babyDayInfo(Req r) {
		String today = day(now());
		JSONObject last = null;
		for (JSONObject c : dayComments) {
			if (c.getString("babyid").equals(r.get("babyid")) && day(c.getLongValue("inputtime")).equals(today)) {
				last = c;
			}
		}
		if (last == null) {
			return noDataJson();
		}
		JSONObject d = o();
		for (String k : new String[] { "babyid", "class_id", "content", "dinner", "water", "sleep", "urinate", "shit", "tw", "mood", "d_ids", "tea_info", "inputtime" }) {
			d.put(k, last.get(k));
		}
		return aList(d);
	}

	private String dayInfoList(Req r) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject b : babiesOf(r.get("class"))) {
			long last = 0;
			for (JSONObject c : dayComments) {
				if (c.getString("babyid").equals(b.getString("id"))) {
					last = Math.max(last, c.getLongValue("inputtime"));
				}
			}
			if (last > 0) {
				JSONObject x = o();
				x.put("id", b.getString("id"));
				x.put("name", b.getString("name"));
				x.put("thumb", url(b.getString("thumb")));
				x.put("time", last);
				items.add(x);
			}
		}
		return aItems(items, null);
	}

	private String bdayInfo(Req r) {
		String day = r.has("time") ? day(secs(r.get("time"))) : null;
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = dayComments.size() - 1; i >= 0; i--) {
			JSONObject c = dayComments.get(i);
			if (!c.getString("babyid").equals(r.get("babyid"))) {
				continue;
			}
			if (day != null && !day.equals(day(c.getLongValue("inputtime")))) {
				continue;
			}
			JSONObject x = o();
			x.put("riping", c.getString("content") + str(c.getString("tea_info")));
			x.put("tea_info", str(c.getString("tea_info")));
			x.put("time", c.getLongValue("inputtime"));
			items.add(x);
		}
		return aItems(items, null);
	}

	// ------------------------------------------------------------ dynamics

	private String babyDynamics(Req r) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject d : newestFirst(dynamics.values())) {
			if (d.getIntValue("status") == 1 && strings(d, "babies").contains(r.get("student_id"))) {
				list.add(d);
			}
		}
		int page = Math.max(1, intOf(r.get("page")));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = (page - 1) * PAGE; i < list.size() && i < page * PAGE; i++) {
			items.add(dynamicItem(list.get(i)));
		}
		return aItems(items, null);
	}

	private String dynamicList(Req r) {
		int status = r.has("status") ? intOf(r.get("status")) : 1;
		long before = r.has("refreshTime") ? secs(r.get("refreshTime")) : Long.MAX_VALUE;
		String sid = schoolOf(r);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject d : newestFirst(dynamics.values())) {
			if (d.getIntValue("status") == status && d.getLongValue("inputtime") < before && items.size() < PAGE
					&& ofSchool(sid, d.getString("publisher"))) {
				JSONObject x = dynamicItem(d);
				if (!r.has("status") && x.getString("img").length() > 0) {
					// The teacher's school list drops the first character of img before splitting.
					x.put("img", "," + x.getString("img"));
				}
				items.add(x);
			}
		}
		if (items.isEmpty() && r.has("status")) {
			// The audit screens and the home badge read counts, which must drop to 0.
			JSONObject d = o();
			d.put("counts", 0);
			return aList(d);
		}
		return aItems(items, null);
	}

	private String auditDynamics(Req r) {
		int n = 0;
		for (String id : split(r.get("dt_ids"))) {
			JSONObject d = dynamics.get(id);
			if (d != null) {
				d.put("status", 1);
				n++;
			}
		}
		return n == 0 ? errJson("审核失败") : msgJson("审核成功");
	}

	private String deleteDynamic(Req r) {
		int n = 0;
		for (String id : split(r.get("dt_ids"))) {
			if (dynamics.remove(id) != null) {
				n++;
			}
		}
		return n == 0 ? errJson("删除失败") : msgJson("删除成功");
	}

	/** Edits a dynamic (dt_id) or publishes a new one. */
	private String publishDynamic(Req r) {
		JSONObject d;
		if (r.has("dt_id")) {
			d = dynamics.get(r.get("dt_id"));
			if (d == null) {
				return errJson("动态不存在");
			}
			// The principal's edit republishes it: the app moves it to the sent list (DynamicManageFragment 913).
			d.put("status", 1);
		} else {
			JSONObject t = me(r);
			if (t == null) {
				return errJson("用户不存在");
			}
			d = o();
			d.put("id", nextId());
			d.put("publisher", t.getString("id"));
			d.put("inputtime", now());
			// The app sends status "0" for "needs review" and "1" for "no review" (DynamicManageFragment); the seed has 1.
			d.put("status", dynamicAudit == 0 && !"1".equals(t.getString("is_boos")) ? 0 : 1);
			d.put("likes", new ArrayList<String>());
			d.put("comments", new ArrayList<JSONObject>());
		}
		String babies = first(r, "bid", "babyid", "babyIds", "babyids");
		if (babies.length() > 0 || !r.has("dt_id")) {
			d.put("babies", split(babies));
		}
		d.put("content", first(r, "content", "description"));
		List<String> imgs = new ArrayList<String>();
		for (String s : split(first(r, "img_url", "imgs", "img"))) {
			imgs.add(rel(s));
		}
		d.put("imgs", imgs);
		d.put("video", rel(first(r, "move", "video")));
		d.put("video_img", rel(first(r, "move_img", "video_img")));
		d.put("video_length", first(r, "movie_length", "video_length"));
		d.put("voice", rel(first(r, "music_url", "music", "voice")));
		d.put("voice_length", first(r, "timecount", "voice_length"));
		dynamics.put(d.getString("id"), d);
		return msgJson(r.has("dt_id") ? "修改成功" : "发布成功");
	}

	private String dynamicStatus(Req r) {
		JSONObject d = o();
		d.put("dynamicAudit", dynamicAudit);
		return aList(d);
	}

	private String saveDynamicStatus(Req r) {
		dynamicAudit = intOf(r.get("status"));
		return msgJson("设置成功");
	}

	private String dynamicComment(Req r) {
		JSONObject d = dynamics.get(r.get("dt_id"));
		JSONObject t = me(r);
		if (d == null) {
			return errJson("动态不存在");
		}
		if (t == null) {
			return errJson("用户不存在");
		}
		if (!r.has("content")) {
			return errJson("评论内容不能为空");
		}
		JSONObject c = o();
		c.put("id", nextId());
		c.put("comment_id", t.getString("id"));
		c.put("comment_name", t.getString("name"));
		c.put("status", "teacher");
		c.put("from_impact", 0);
		c.put("content", r.get("content"));
		String to = r.get("ident_id");
		JSONObject target = null;
		if ("reply".equals(r.get("comment_type"))) {
			for (JSONObject x : comments(d)) {
				if (x.getString("id").equals(to)) {
					target = x;
				}
			}
		}
		c.put("to_name", target == null ? r.get("to_name") : target.getString("comment_name"));
		c.put("to_type", target == null ? "" : target.getString("status"));
		c.put("to_impact", target == null ? 0 : target.getIntValue("from_impact"));
		comments(d).add(c);
		JSONObject out = o();
		out.putAll(c);
		return aList(out);
	}

	private String delDynamicComment(Req r) {
		for (JSONObject d : dynamics.values()) {
			List<JSONObject> list = comments(d);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getString("id").equals(r.get("comm_id"))) {
					list.remove(i);
					JSONObject out = o();
					out.put("comment", new ArrayList<JSONObject>(list));
					return aList(out);
				}
			}
		}
		return errJson("评论不存在");
	}

	private String likeList(Req r) {
		JSONObject d = dynamics.get(r.get("dy_id"));
		if (d == null) {
			return noDataJson();
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (String pid : strings(d, "likes")) {
			JSONObject p = parents.get(pid);
			if (p == null) {
				continue;
			}
			JSONObject b = children.get(p.getString("child"));
			JSONObject x = o();
			x.put("title", b == null ? p.getString("name") : b.getString("name"));
			x.put("impact", impactName(p.getIntValue("impact")));
			items.add(x);
		}
		return aItems(items, null);
	}

	// ------------------------------------------------------------ homework

	private String homeworkList(Req r) {
		JSONObject t = me(r);
		if (t == null) {
			return errJson("用户不存在");
		}
		Set<String> mine = new HashSet<String>(classIds(t));
		long before = r.has("time") ? secs(r.get("time")) : Long.MAX_VALUE;
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject h : newestFirst(homework.values())) {
			if (h.getLongValue("inputtime") >= before || items.size() >= PAGE) {
				continue;
			}
			if (t.getString("id").equals(h.getString("teacher")) || !Collections.disjoint(mine, strings(h, "classes"))) {
				items.add(homeworkItem(h));
			}
		}
		return aItems(items, null);
	}

	private String setHomework(Req r) {
		JSONObject t = me(r);
		if (t == null) {
			return errJson("用户不存在");
		}
		if (!r.has("title") || !r.has("classid")) {
			return errJson("发布失败，标题和班级不能为空");
		}
		JSONObject h;
		if (r.has("id")) {
			h = homework.get(r.get("id"));
			if (h == null) {
				return errJson("修改失败，作业不存在");
			}
		} else {
			h = o();
			h.put("id", nextId());
			h.put("teacher", t.getString("id"));
			h.put("inputtime", now());
		}
		h.put("title", r.get("title"));
		h.put("content", r.get("content"));
		h.put("classes", split(r.get("classid")));
		List<String> thumbs = new ArrayList<String>();
		for (String s : split(r.get("thumb"))) {
			thumbs.add(rel(s));
		}
		h.put("thumbs", thumbs);
		homework.put(h.getString("id"), h);
		return msgJson(r.has("id") ? "修改成功" : "发布成功");
	}

	private String delHomework(Req r) {
		JSONObject h = homework.get(r.get("homeworkid"));
		if (h == null) {
			return errJson("删除失败");
		}
		homework.remove(h.getString("id"));
		List<String> gone = new ArrayList<String>();
		for (JSONObject s : submissions.values()) {
			if (h.getString("id").equals(s.getString("homework"))) {
				gone.add(s.getString("id"));
			}
		}
		for (String id : gone) {
			submissions.remove(id);
		}
		return msgJson("删除成功");
	}

	private String homeworkDetails(Req r) {
		long before = "old".equals(r.get("rtype")) && r.has("rt") ? secs(r.get("rt")) : Long.MAX_VALUE;
		JSONArray arr = new JSONArray();
		for (JSONObject s : newestFirst(submissions.values())) {
			if (s.getString("homework").equals(r.get("homeworkid")) && s.getLongValue("inputtime") < before && arr.size() < PAGE) {
				arr.add(submissionItem(s, r.get("userid")));
			}
		}
		if (arr.isEmpty()) {
			return bJson("IM_001", NO_DATA, new JSONArray());
		}
		return bJson("IM_000", "", arr);
	}

	private String homeworkGrade(Req r) {
		JSONObject s = submissions.get(r.get("homeid"));
		if (s == null) {
			return bJson("IM_002", "作业不存在", null);
		}
		if (r.has("score")) {
			s.put("score", intOf(r.get("score")));
		}
		if (r.has("remark")) {
			s.put("remark", r.get("remark"));
		}
		return bJson("IM_000", "评定成功", null);
	}

	private String homeworkComment(Req r) {
		JSONObject s = submissions.get(r.get("homeid"));
		JSONObject t = teachers.get(r.get("userid"));
		if (s == null || t == null) {
			return bJson("IM_002", "作业不存在", null);
		}
		if (!r.has("content")) {
			return bJson("IM_002", "评论内容不能为空", null);
		}
		JSONObject c = o();
		c.put("id", nextId());
		c.put("info", r.get("content"));
		c.put("type", "teacher");
		c.put("from_id", t.getString("id"));
		c.put("from_impact", 0);
		c.put("from_name", t.getString("name"));
		comments(s).add(c);
		JSONObject d = o();
		d.put("id", c.getString("id"));
		return bJson("IM_000", "评论成功", d);
	}

	private String delHomeworkComment(Req r) {
		for (JSONObject s : submissions.values()) {
			List<JSONObject> list = comments(s);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getString("id").equals(r.get("commid"))) {
					list.remove(i);
					return bJson("IM_000", "删除成功", null);
				}
			}
		}
		return bJson("IM_002", "评论不存在", null);
	}

	private String homeworkLike(Req r) {
		JSONObject s = submissions.get(r.get("homeid"));
		if (s == null) {
			return bJson("IM_002", "作业不存在", null);
		}
		List<String> likes = strings(s, "likes");
		if (!likes.contains(r.get("userid"))) {
			likes.add(r.get("userid"));
		}
		s.put("likes", likes);
		return bJson("IM_000", "点赞成功", null);
	}

	// ------------------------------------------------------------ courses

	private String courseList(Req r) {
		JSONObject t = me(r);
		if (t == null && r.has("tid")) {
			t = teachers.get(r.get("tid"));
		}
		if (t == null) {
			return bJson("IM_002", "用户不存在", null);
		}
		String day = r.has("stime") ? day(secs(r.get("stime"))) : null;
		JSONArray arr = new JSONArray();
		List<JSONObject> list = new ArrayList<JSONObject>(courses.values());
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(courseBegin(a), courseBegin(b));
			}
		});
		for (JSONObject c : list) {
			if (!"1".equals(t.getString("is_boos")) && !t.getString("id").equals(c.getString("teacher"))) {
				continue;
			}
			if (day != null && !day.equals(day(c.getLongValue("dateTime")))) {
				continue;
			}
			arr.add(courseItem(c));
		}
		return arr.isEmpty() ? bJson("IM_001", NO_DATA, new JSONArray()) : bJson("IM_000", "", arr);
	}

	private String callBabyList(Req r) {
		String cid = r.get("courId");
		JSONArray arr = new JSONArray();
		for (JSONObject res : reservations.values()) {
			if (cid.equals(res.getString("course")) && res.getIntValue("status") == 2) {
				JSONObject b = children.get(res.getString("baby"));
				if (b == null) {
					continue;
				}
				JSONObject x = o();
				x.put("id", res.getString("id"));
				x.put("babyid", b.getString("id"));
				x.put("title", b.getString("name"));
				x.put("thumb", url(b.getString("thumb")));
				Integer st = courseSignins.get(cid + "|" + b.getString("id"));
				x.put("status", st == null ? 0 : st);
				arr.add(x);
			}
		}
		return arr.isEmpty() ? bJson("IM_001", NO_DATA, new JSONArray()) : bJson("IM_000", "", arr);
	}

	private String saveBabyReg(Req r) {
		String cid = r.get("courId");
		if (!courses.containsKey(cid)) {
			return bJson("IM_002", "课程不存在", null);
		}
		int status = intOf(r.get("status"));
		if (status < 1 || status > 3) {
			return bJson("IM_002", "状态错误", null);
		}
		for (String id : split(r.get("ids"))) {
			courseSignins.put(cid + "|" + id, status);
		}
		return bJson("IM_000", "提交成功", null);
	}

	private String courseBabies(Req r) {
		JSONArray arr = new JSONArray();
		for (JSONObject res : reservations.values()) {
			if (r.get("courId").equals(res.getString("course"))) {
				JSONObject x = reserveItem(res.getString("id"), children.get(res.getString("baby")));
				if (x != null) {
					x.put("status", res.getIntValue("status"));
					x.put("type", res.getIntValue("type"));
					arr.add(x);
				}
			}
		}
		return arr.isEmpty() ? bJson("IM_001", NO_DATA, new JSONArray()) : bJson("IM_000", "", arr);
	}

	private String saveApplyBaby(Req r) {
		int status = "pass".equals(r.get("type")) ? 2 : "refuse".equals(r.get("type")) ? 3 : 0;
		if (status == 0) {
			return bJson("IM_002", "操作类型错误", null);
		}
		int n = 0;
		for (String id : split(r.get("alyid"))) {
			JSONObject res = reservations.get(id);
			if (res != null) {
				res.put("status", status);
				n++;
			}
		}
		return n == 0 ? bJson("IM_002", "报名不存在", null) : bJson("IM_000", "操作成功", null);
	}

	/** Babies of the course's class that have no reservation for it yet. */
	private String applicableBabies(Req r) {
		JSONObject c = courses.get(r.get("courId"));
		if (c == null) {
			return bJson("IM_002", "课程不存在", null);
		}
		Set<String> taken = new HashSet<String>();
		for (JSONObject res : reservations.values()) {
			if (c.getString("id").equals(res.getString("course"))) {
				taken.add(res.getString("baby"));
			}
		}
		JSONArray arr = new JSONArray();
		for (JSONObject b : babiesOf(c.getString("class"))) {
			if (!taken.contains(b.getString("id"))) {
				JSONObject x = reserveItem("", b);
				x.put("status", 0);
				x.put("type", 1);
				arr.add(x);
			}
		}
		return arr.isEmpty() ? bJson("IM_001", NO_DATA, new JSONArray()) : bJson("IM_000", "", arr);
	}

	private String teacherApply(Req r) {
		JSONObject c = courses.get(r.get("courId"));
		if (c == null) {
			return bJson("IM_002", "课程不存在", null);
		}
		List<String> ids = new ArrayList<String>();
		for (String bid : split(r.get("babyids"))) {
			if (!children.containsKey(bid)) {
				continue;
			}
			JSONObject res = o();
			res.put("id", nextId());
			res.put("course", c.getString("id"));
			res.put("baby", bid);
			res.put("status", 2);
			res.put("type", 1);
			reservations.put(res.getString("id"), res);
			ids.add(res.getString("id"));
		}
		if (ids.isEmpty()) {
			return bJson("IM_002", "请选择宝宝", null);
		}
		JSONObject d = o();
		d.put("ids", Backend.join(ids));
		return bJson("IM_000", "报名成功", d);
	}

	// ------------------------------------------------------------ timetable

	private String schedule(Req r) {
		long monday = monday(secs(r.get("settime")));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject e : timetable.values()) {
			if (e.getString("classid").equals(r.get("classid")) && monday(e.getLongValue("weektime")) == monday) {
				list.add(e);
			}
		}
		if (list.isEmpty()) {
			JSONObject d = o();
			d.put("responseStatus", 1001);
			JSONObject top = o();
			top.put("data", d);
			return json(top);
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		Map<Integer, Integer> perDay = new HashMap<Integer, Integer>();
		for (JSONObject e : list) {
			int day = e.getIntValue("weekDay");
			int no = perDay.containsKey(day) ? perDay.get(day) + 1 : 1;
			perDay.put(day, no);
			JSONObject x = o();
			x.put("id", e.getString("id"));
			x.put("today", day);
			x.put("classno", no);
			x.put("title", e.getString("title"));
			x.put("content", e.getString("content"));
			x.put("classbegin", e.getString("title"));
			items.add(x);
		}
		return aItems(items, null);
	}

	private String addScheduleEntry(Req r) {
		if (!r.has("classid") || !r.has("weekDay")) {
			return errJson("添加失败");
		}
		JSONObject e = o();
		e.put("id", nextId());
		e.put("classid", r.get("classid"));
		e.put("weektime", secs(r.get("weektime")));
		e.put("weekDay", intOf(r.get("weekDay")));
		e.put("title", r.get("title"));
		e.put("content", r.get("content"));
		e.put("teacher", r.get("teacherid"));
		timetable.put(e.getString("id"), e);
		JSONObject d = o();
		d.put("responseMsg", "添加成功");
		d.put("id", e.getString("id"));
		return aList(d);
	}

	private String saveScheduleEntry(Req r) {
		JSONObject e = timetable.get(r.get("course_id"));
		if (e == null) {
			return errJson("修改失败");
		}
		e.put("title", r.get("title"));
		e.put("content", r.get("content"));
		return msgJson("修改成功");
	}

	private String delScheduleEntry(Req r) {
		return timetable.remove(r.get("course_id")) == null ? errJson("删除失败") : msgJson("删除成功");
	}

	// ------------------------------------------------------------ notices, events, news

	/** Creates (publishAdvices) or, with id, edits a class notice, event or news item. */
	private String publishAdvice(Req r, String type, boolean edit) {
		JSONObject a;
		if (r.has("id")) {
			a = advices.get(r.get("id"));
			if (a == null) {
				return errJson("修改失败");
			}
		} else {
			if (edit) {
				return errJson("修改失败");
			}
			a = o();
			a.put("id", nextId());
			a.put("type", r.has("publish_type") ? r.get("publish_type") : type == null ? "message" : type);
			JSONObject t = me(r);
			a.put("teacher", t == null ? "" : t.getString("id"));
			a.put("inputtime", now());
		}
		if (!r.has("title")) {
			return errJson("发布失败，标题不能为空");
		}
		a.put("title", r.get("title"));
		a.put("content", r.get("content"));
		a.put("classes", split(r.get("class_id")));
		// An edit without a new picture sends thumb empty and keeps the stored one.
		if (!rel(r.get("thumb")).isEmpty() || !a.containsKey("thumb")) {
			a.put("thumb", rel(r.get("thumb")));
		}
		a.put("applystime", r.has("applystime") ? secs(r.get("applystime")) : 0);
		a.put("applymtime", r.has("applymtime") ? secs(r.get("applymtime")) : 0);
		a.put("linkman", r.get("linkman"));
		a.put("linktel", r.get("linktel"));
		a.put("signup", r.has("type") ? r.get("type") : "2");
		advices.put(a.getString("id"), a);
		return msgJson(r.has("id") ? "修改成功" : "发布成功");
	}

	private String adviceList(Req r, String type) {
		JSONObject t = me(r);
		String sid = schoolOf(r);
		long before = r.has("time") ? secs(r.get("time")) : Long.MAX_VALUE;
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject a : newestFirst(advices.values())) {
			if (type != null && !type.equals(a.getString("type"))) {
				continue;
			}
			if (a.getLongValue("inputtime") >= before || items.size() >= PAGE || !ofSchool(sid, a.getString("teacher"))) {
				continue;
			}
			if (t != null && !"1".equals(t.getString("is_boos")) && !"news".equals(a.getString("type"))
					&& !t.getString("id").equals(a.getString("teacher"))
					&& Collections.disjoint(classIds(t), strings(a, "classes"))) {
				continue;
			}
			items.add(adviceItem(a));
		}
		return aItems(items, null);
	}

	private String schoolNoticeList(Req r, boolean all) {
		JSONObject t = me(r);
		String sid = schoolOf(r);
		long before = r.has("time") ? secs(r.get("time")) : Long.MAX_VALUE;
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject n : newestFirst(schoolNotices.values(), "createtime")) {
			if (n.getLongValue("createtime") >= before || items.size() >= PAGE || !ofSchool(sid, n.getString("author"))) {
				continue;
			}
			List<String> to = strings(n, "to");
			if (!all && t != null && !to.isEmpty() && !to.contains(t.getString("id"))
					&& !t.getString("id").equals(n.getString("author"))) {
				continue;
			}
			JSONObject a = teachers.get(n.getString("author"));
			JSONObject x = o();
			x.put("id", n.getString("id"));
			x.put("title", n.getString("title"));
			x.put("content", n.getString("content"));
			x.put("url", url(n.getString("url")));
			x.put("createtime", String.valueOf(n.getLongValue("createtime")));
			x.put("name", a == null ? "" : a.getString("name"));
			x.put("count_comment", 0);
			items.add(x);
		}
		return aItems(items, null);
	}

	/** Creates or, with id, edits a school notice for staff (to: teacher ids, empty for all). */
	private String saveSchoolNotice(Req r) {
		if (!r.has("title")) {
			return errJson("发布失败，标题不能为空");
		}
		JSONObject n;
		if (r.has("id")) {
			n = schoolNotices.get(r.get("id"));
			if (n == null) {
				return errJson("修改失败");
			}
		} else {
			n = o();
			n.put("id", nextId());
			JSONObject t = me(r);
			n.put("author", t == null ? "" : t.getString("id"));
			n.put("createtime", now());
		}
		n.put("title", r.get("title"));
		n.put("content", r.get("content"));
		n.put("url", rel(first(r, "thumb", "url")));
		n.put("to", split(first(r, "tids", "teacherids", "to")));
		schoolNotices.put(n.getString("id"), n);
		return msgJson(r.has("id") ? "修改成功" : "发布成功");
	}

	private String delSchoolNotice(Req r) {
		return schoolNotices.remove(r.get("messageid")) == null ? errJson("删除失败") : msgJson("删除成功");
	}

	private String parentMessageList(Req r) {
		JSONObject t = me(r);
		if (t == null) {
			return errJson(TOKEN_ERROR);
		}
		int page = Math.max(1, intOf(r.get("page")));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : newestFirst(parentMessages.values())) {
			if (t.getString("id").equals(m.getString("teacher"))) {
				list.add(m);
			}
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = (page - 1) * PAGE; i < list.size() && i < page * PAGE; i++) {
			JSONObject m = list.get(i);
			JSONObject p = parents.get(m.getString("parent"));
			JSONObject b = p == null ? null : children.get(p.getString("child"));
			JSONObject x = o();
			x.put("id", m.getString("id"));
			x.put("thumb", p == null ? "" : url(p.getString("thumb")));
			x.put("title", b == null ? "" : b.getString("name"));
			x.put("impact", p == null ? "0" : String.valueOf(p.getIntValue("impact")));
			x.put("text", m.getString("text"));
			x.put("inputtime", String.valueOf(m.getLongValue("inputtime")));
			x.put("workshop", str(m.getString("workshop")));
			items.add(x);
		}
		return aItems(items, null);
	}

	private String markParentMessage(Req r) {
		JSONObject m = parentMessages.get(r.get("id"));
		if (m == null) {
			return errJson("处理失败");
		}
		m.put("workshop", "1");
		return msgJson("处理成功");
	}

	/** The parents' messages to this teacher newer than inputtime, as the app's im_msg rows (bid = the child). */
	private String imMessageList(Req r) {
		JSONObject t = me(r);
		if (t == null) {
			return errJson(TOKEN_ERROR);
		}
		long since = intOf(r.get("inputtime"));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject m : parentMessages.values()) {
			JSONObject p = parents.get(m.getString("parent"));
			if (p == null || !t.getString("id").equals(m.getString("teacher")) || m.getLongValue("inputtime") <= since) {
				continue;
			}
			JSONObject x = o();
			x.put("id", m.getIntValue("id"));
			x.put("bid", p.getString("child"));
			x.put("text", m.getString("text"));
			x.put("voice", url(m.getString("voice")));
			x.put("voice_time", m.getIntValue("voice_time"));
			x.put("impact", p.getIntValue("impact"));
			x.put("appType", "parent");
			x.put("inputtime", String.valueOf(m.getLongValue("inputtime")));
			x.put("name", children.get(p.getString("child")).getString("name"));
			x.put("thumb", url(p.getString("thumb")));
			items.add(x);
		}
		return aItems(items, null);
	}

	/** A teacher's message (content) to the parents of child bid. */
	private String addImMessage(Req r) {
		JSONObject t = me(r);
		if (t == null) {
			return errJson(TOKEN_ERROR);
		}
		if (!children.containsKey(r.get("bid")) || !r.has("content")) {
			return errJson("发送失败");
		}
		JSONObject m = o();
		m.put("id", nextId());
		m.put("teacher", t.getString("id"));
		m.put("bid", r.get("bid"));
		m.put("text", r.get("content"));
		imMessages.add(m);
		return msgJson("发送成功");
	}

	// ------------------------------------------------------------ contacts, cameras

	private String addressBook(Req r) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject t : teachers.values()) {
			if (!ofSchool(schoolOf(r), t.getString("id"))) {
				continue;
			}
			JSONObject x = o();
			x.put("id", t.getString("id"));
			x.put("title", t.getString("name"));
			x.put("thumb", url(t.getString("thumb")));
			x.put("tel", str(t.getString("tel")));
			x.put("group_id", t.getLongValue("group_id"));
			x.put("group_name", str(groups.get(t.getLongValue("group_id"))));
			items.add(x);
		}
		Collections.sort(items, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.getLongValue("group_id"), b.getLongValue("group_id"));
			}
		});
		return aItems(items, null);
	}

	private String cameraList(Req r) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject c : cameras.values()) {
			JSONObject x = o();
			x.put("connect_type", str(c.getString("connect_type")));
			x.put("connect_did", str(c.getString("connect_did")));
			x.put("description", c.getString("description"));
			x.put("deviceid", c.getString("deviceid"));
			x.put("shareid", c.getString("shareid"));
			x.put("uk", c.getString("uk"));
			x.put("share", "1");
			x.put("status", str(c.getString("status")));
			x.put("thumbnail", url(c.getString("thumbnail")));
			x.put("avatar", url(school.getString("logo")));
			x.put("uid", c.getString("uk"));
			x.put("username", school.getString("name"));
			x.put("subscribe", "0");
			x.put("viewnum", String.valueOf(c.getIntValue("views")));
			x.put("apporvenum", "0");
			x.put("commentnum", "0");
			items.add(x);
		}
		return aItems(items, null);
	}

	private String cameraSite(Req r) {
		JSONObject c = cameras.get(r.get("deviceid"));
		JSONObject d = o();
		if (c != null && c.getString("shareid").equals(r.get("shareid"))) {
			c.put("views", c.getIntValue("views") + 1);
			String path = "public/live/" + c.getString("deviceid") + ".m3u8";
			if (!media.containsKey(path)) {
				media.put(path, ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-ENDLIST\n")
						.getBytes(Backend.UTF8));
			}
			d.put("url", url(path));
		} else {
			d.put("url", "");
		}
		JSONObject top = o();
		top.put("data", d);
		return json(top);
	}

	// ------------------------------------------------------------ HTML pages

	private Res noticePage(String id) {
		synchronized (this) {
			JSONObject n = schoolNotices.get(id);
			if (n == null) {
				return notFound();
			}
			JSONObject a = teachers.get(n.getString("author"));
			return page(n.getString("title"), (a == null ? "" : a.getString("name")) + " " + date(n.getLongValue("createtime")),
					n.getString("content"), n.getString("url"));
		}
	}

	/** index.php?...&a=kindnews_one&table=..&id=.. and the course detail page. */
	synchronized Res htmlPage(Req r) {
		String id = r.get("id");
		if ("courseDetail".equals(r.get("a"))) {
			JSONObject c = courses.get(id);
			if (c == null) {
				return notFound();
			}
			return page(c.getString("title"), c.getString("begin") + "-" + c.getString("end"), c.getString("content"), "");
		}
		String table = r.get("table");
		if (table.contains("teacher")) {
			return noticePage(id);
		}
		JSONObject a = advices.get(id);
		if (a == null) {
			return noticePage(id);
		}
		JSONObject t = teachers.get(a.getString("teacher"));
		String sub = (t == null ? "" : t.getString("name")) + " " + date(a.getLongValue("inputtime"));
		if ("sport".equals(a.getString("type"))) {
			sub += " | " + date(a.getLongValue("applystime")) + " ~ " + date(a.getLongValue("applymtime"))
					+ " | " + a.getString("linkman") + " " + a.getString("linktel");
		}
		return page(a.getString("title"), sub, a.getString("content"), a.getString("thumb"));
	}

	/** The site of the requester's school (schoolOf): its news, and its teachers' classes and their children. */
	synchronized Res portal(Req r) {
		String sid = schoolOf(r);
		JSONObject s = schools.get(sid);
		StringBuilder body = new StringBuilder();
		for (JSONObject a : newestFirst(advices.values())) {
			if ("news".equals(a.getString("type")) && ofSchool(sid, a.getString("teacher"))) {
				body.append("<li>").append(esc(a.getString("title"))).append("</li>");
			}
		}
		Set<String> cls = new HashSet<String>();
		for (JSONObject t : teachers.values()) {
			if (sid.equals(t.getString("school"))) {
				cls.addAll(strings(t, "classes"));
			}
		}
		int kids = 0;
		for (JSONObject c : children.values()) {
			kids += cls.contains(c.getString("class")) ? 1 : 0;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(s.getString("name"))
				+ "</title></head><body><h1>" + esc(s.getString("name")) + "</h1><p>"
				+ cls.size() + "个班级，" + kids + "名宝宝</p><ul>" + body + "</ul></body></html>";
		return Res.html(html);
	}

	private Res page(String title, String sub, String content, String img) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2><p class=\"sub\">" + esc(sub)
				+ "</p>" + (str(img).isEmpty() ? "" : "<img src=\"" + esc(url(img)) + "\" style=\"max-width:100%\">")
				+ "<div class=\"content\">" + esc(content).replace("\n", "<br>") + "</div></body></html>";
		return Res.html(html);
	}

	// ------------------------------------------------------------ media and upload

	synchronized Res media(Req r) {
		String path = r.path.startsWith("/") ? r.path.substring(1) : r.path;
		try {
			path = java.net.URLDecoder.decode(path, "UTF-8");
		} catch (Exception e) {
			// keep the raw path
		}
		int slash = path.lastIndexOf('/');
		// A "!" after the last slash ends the stored key, so path!suffix returns the original
		// bytes of path unchanged. UpYun differs: the part after "!" names a thumbnail version,
		// and the image comes back processed.
		int bang = path.indexOf('!', slash + 1);
		if (bang > 0) {
			path = path.substring(0, bang);
		}
		byte[] data = media.get(path);
		if (data == null) {
			return notFound();
		}
		Res res = new Res();
		res.body = data;
		res.type = data.length > 1 && data[0] == (byte) 0x89 && data[1] == 'P' ? "image/png" : contentType(path);
		return res;
	}

	/** The form upload: checks policy and signature, stores the file under save-key. */
	synchronized Res upload(Req r) {
		if (!"POST".equals(r.method)) {
			return upyunError(405, "Method Not Allowed");
		}
		String bucket = r.path.replace("/", "");
		String policy = r.get("policy");
		String signature = r.get("signature");
		byte[] file = r.files.get("file");
		if (policy.isEmpty() || signature.isEmpty()) {
			return upyunError(401, "need policy and signature");
		}
		JSONObject p;
		try {
			p = JSON.parseObject(new String(Base64.getDecoder().decode(policy), Backend.UTF8));
		} catch (Exception e) {
			return upyunError(400, "policy not correct");
		}
		JSONArray secrets = upyun.getJSONArray(bucket);
		if (secrets == null || !bucket.equals(p.getString("bucket"))) {
			return upyunError(400, "bucket not exist");
		}
		boolean signed = false;
		for (int i = 0; i < secrets.size(); i++) {
			if (md5(policy + "&" + secrets.getString(i)).equalsIgnoreCase(signature)) {
				signed = true;
			}
		}
		if (!signed) {
			return upyunError(401, "signature not correct");
		}
		if (p.getLongValue("expiration") < now()) {
			return upyunError(401, "authorization has expired");
		}
		if (file == null) {
			return upyunError(400, "file not exist");
		}
		// The save-key is stored exactly as given. UpYun instead replaces placeholders in it, such
		// as {year}, {mon}, {random} or {filemd5}, so a key containing them is kept here under
		// that literal path.
		String key = p.getString("save-key");
		if (key == null || key.isEmpty()) {
			return upyunError(400, "save-key not exist");
		}
		if (!key.startsWith("/")) {
			key = "/" + key;
		}
		media.put(key.substring(1), file);
		JSONObject d = o();
		d.put("code", 200);
		d.put("message", "ok");
		d.put("url", key);
		d.put("time", now());
		// image-type is taken from the key's extension, for any kind of file. UpYun reports it
		// from the uploaded image itself, together with image-width, image-height and
		// image-frames, which this reply leaves out.
		d.put("image-type", extension(key).toUpperCase());
		return Res.json(json(d));
	}

	private Res upyunError(int code, String msg) {
		JSONObject d = o();
		d.put("code", code);
		d.put("message", msg);
		Res res = Res.json(json(d));
		res.code = code;
		return res;
	}

	// ------------------------------------------------------------ state for tests

	synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	synchronized String passwordOf(String account) {
		JSONObject t = teacherByAccount(account);
		return t == null ? null : t.getString("password");
	}

	synchronized String dump() {
		JSONObject d = o();
		d.put("teachers", teachers.values());
		d.put("dynamics", dynamics.values());
		d.put("homework", homework.values());
		d.put("submissions", submissions.values());
		d.put("dayComments", dayComments);
		d.put("signs", signs);
		d.put("courses", courses.values());
		d.put("reservations", reservations.values());
		d.put("courseSignins", courseSignins);
		d.put("timetable", timetable.values());
		d.put("advices", advices.values());
		d.put("schoolNotices", schoolNotices.values());
		d.put("parentMessages", parentMessages.values());
		d.put("feedback", feedback);
		d.put("imMessages", imMessages);
		d.put("dynamicAudit", dynamicAudit);
		d.put("media", media.keySet());
		return json(d);
	}

	// ------------------------------------------------------------ items

	private JSONObject babyItem(JSONObject b) {
		JSONObject x = o();
		x.put("id", b.getString("id"));
		x.put("title", b.getString("name"));
		x.put("thumb", url(b.getString("thumb")));
		return x;
	}

	private JSONObject dynamicItem(JSONObject d) {
		JSONObject t = teachers.get(d.getString("publisher"));
		List<String> imgs = new ArrayList<String>();
		for (String s : strings(d, "imgs")) {
			imgs.add(url(s));
		}
		List<String> likes = strings(d, "likes");
		String babies = Backend.join(strings(d, "babies"));
		JSONObject x = o();
		x.put("id", d.getString("id"));
		x.put("content", str(d.getString("content")));
		x.put("img", Backend.join(imgs));
		x.put("video", url(d.getString("video")));
		x.put("video_img", url(d.getString("video_img")));
		x.put("video_length", str(d.getString("video_length")));
		x.put("voice", url(d.getString("voice")));
		x.put("voice_length", str(d.getString("voice_length")));
		x.put("timecount", str(d.getString("voice_length")));
		x.put("inputtime", String.valueOf(d.getLongValue("inputtime")));
		x.put("publishe_id", d.getString("publisher"));
		x.put("teaname", t == null ? "" : t.getString("name"));
		x.put("teathumb", t == null ? "" : url(t.getString("thumb")));
		x.put("likenum", likes.size());
		x.put("likeids", Backend.join(likes));
		x.put("count", likes.size());
		x.put("comment_count", comments(d).size());
		x.put("comment", new ArrayList<JSONObject>(comments(d)));
		x.put("baby_id", babies);
		x.put("babyid", babies);
		return x;
	}

	private JSONObject parentComment(String parentId, String content) {
		JSONObject p = parents.get(parentId);
		JSONObject b = p == null ? null : children.get(p.getString("child"));
		JSONObject c = o();
		c.put("id", nextId());
		c.put("comment_id", parentId);
		c.put("comment_name", b == null ? "" : b.getString("name"));
		c.put("status", "parent");
		c.put("from_impact", p == null ? 0 : p.getIntValue("impact"));
		c.put("content", content);
		c.put("to_name", "");
		c.put("to_type", "");
		c.put("to_impact", 0);
		return c;
	}

	private JSONObject homeworkItem(JSONObject h) {
		JSONObject t = teachers.get(h.getString("teacher"));
		List<String> thumbs = new ArrayList<String>();
		for (String s : strings(h, "thumbs")) {
			thumbs.add(url(s));
		}
		List<String> titles = new ArrayList<String>();
		for (String cid : strings(h, "classes")) {
			JSONObject c = classes.get(cid);
			if (c != null) {
				titles.add(c.getString("title"));
			}
		}
		int n = 0;
		for (JSONObject s : submissions.values()) {
			if (h.getString("id").equals(s.getString("homework"))) {
				n++;
			}
		}
		JSONObject x = o();
		x.put("id", h.getString("id"));
		x.put("title", h.getString("title"));
		x.put("description", str(h.getString("content")));
		x.put("content", str(h.getString("content")));
		x.put("thumb", Backend.join(thumbs));
		x.put("inputtime", String.valueOf(h.getLongValue("inputtime")));
		x.put("username", t == null ? "" : t.getString("name"));
		x.put("teathumb", t == null ? "" : url(t.getString("thumb")));
		x.put("homeworkNum", n);
		x.put("uid", h.getString("teacher"));
		x.put("userid", h.getString("teacher"));
		x.put("ids", Backend.join(titles));
		return x;
	}

	private JSONObject submissionItem(JSONObject s, String viewer) {
		JSONObject p = parents.get(s.getString("parent"));
		JSONObject b = children.get(s.getString("baby"));
		List<String> likes = strings(s, "likes");
		JSONObject x = o();
		x.put("homeid", s.getString("id"));
		x.put("inputtime", s.getLongValue("inputtime"));
		x.put("score", s.getIntValue("score"));
		x.put("allowpar", 1);
		x.put("impact", p == null ? 0 : p.getIntValue("impact"));
		x.put("remindsum", 0);
		x.put("flowersum", likes.size());
		x.put("flower", likes.contains(viewer) ? 1 : 0);
		x.put("remind", 0);
		x.put("title", (b == null ? "" : b.getString("name")) + (p == null ? "" : impactName(p.getIntValue("impact"))));
		x.put("babyid", s.getString("baby"));
		x.put("babyThumb", b == null ? "" : url(b.getString("thumb")));
		x.put("parent_thumb", p == null ? "" : url(p.getString("thumb")));
		x.put("parid", s.getString("parent"));
		x.put("remark", str(s.getString("remark")));
		x.put("comments", new ArrayList<JSONObject>(comments(s)));
		JSONArray medias = new JSONArray();
		for (String img : strings(s, "imgs")) {
			JSONObject m = o();
			m.put("id", s.getString("id") + "-" + medias.size());
			m.put("img", url(img));
			m.put("move", "");
			m.put("move_img", "");
			m.put("music", "");
			m.put("timecount", 0);
			m.put("inputtime", s.getLongValue("inputtime"));
			medias.add(m);
		}
		if (!str(s.getString("video")).isEmpty()) {
			JSONObject m = o();
			m.put("id", s.getString("id") + "-" + medias.size());
			m.put("img", "");
			m.put("move", url(s.getString("video")));
			m.put("move_img", url(s.getString("video_img")));
			m.put("music", "");
			m.put("timecount", 0);
			m.put("inputtime", s.getLongValue("inputtime"));
			medias.add(m);
		}
		if (!str(s.getString("voice")).isEmpty()) {
			JSONObject m = o();
			m.put("id", s.getString("id") + "-" + medias.size());
			m.put("img", "");
			m.put("move", "");
			m.put("move_img", "");
			m.put("music", url(s.getString("voice")));
			m.put("timecount", s.getIntValue("voice_length"));
			m.put("inputtime", s.getLongValue("inputtime"));
			medias.add(m);
		}
		x.put("homework", medias);
		return x;
	}

	private long courseBegin(JSONObject c) {
		return c.getLongValue("dateTime") + minutes(c.getString("begin")) * 60L;
	}

	private JSONObject courseItem(JSONObject c) {
		JSONObject cl = classes.get(c.getString("class"));
		JSONObject t = teachers.get(c.getString("teacher"));
		int pass = 0;
		for (JSONObject res : reservations.values()) {
			if (c.getString("id").equals(res.getString("course")) && res.getIntValue("status") == 2) {
				pass++;
			}
		}
		JSONObject x = o();
		x.put("id", c.getString("id"));
		x.put("title", c.getString("title"));
		x.put("dateTime", c.getLongValue("dateTime"));
		x.put("classno", str(c.getString("classno")));
		x.put("classbegin", courseBegin(c));
		x.put("classend", c.getLongValue("dateTime") + minutes(c.getString("end")) * 60L);
		x.put("applypass", String.valueOf(pass));
		x.put("class_name", cl == null ? "" : cl.getString("title"));
		x.put("teacher_name", t == null ? "" : t.getString("name"));
		x.put("content", str(c.getString("content")));
		x.put("content_Url", HOST + "index.php?m=yp&c=ChildTeacherV2&a=courseDetail&id=" + c.getString("id"));
		return x;
	}

	private JSONObject reserveItem(String id, JSONObject b) {
		if (b == null) {
			return null;
		}
		JSONObject x = o();
		x.put("id", id);
		x.put("babyid", b.getString("id"));
		x.put("babyname", b.getString("name"));
		x.put("birth", str(b.getString("birth")));
		x.put("thumb", url(b.getString("thumb")));
		return x;
	}

	private JSONObject adviceItem(JSONObject a) {
		JSONObject t = teachers.get(a.getString("teacher"));
		List<String> titles = new ArrayList<String>();
		StringBuilder ids = new StringBuilder();
		for (String cid : strings(a, "classes")) {
			JSONObject c = classes.get(cid);
			if (c != null) {
				titles.add(c.getString("title"));
				ids.append(c.getString("title")).append(',');
			}
		}
		JSONObject x = o();
		x.put("id", a.getString("id"));
		x.put("uid", a.getString("teacher"));
		x.put("type", a.getString("type"));
		x.put("title", a.getString("title"));
		x.put("description", str(a.getString("content")));
		x.put("content", str(a.getString("content")));
		x.put("thumb", url(a.getString("thumb")));
		x.put("ids", ids.toString());
		x.put("class_name", Backend.join(titles));
		x.put("username", t == null ? "" : t.getString("name"));
		x.put("inputtime", String.valueOf(a.getLongValue("inputtime")));
		x.put("linkman", str(a.getString("linkman")));
		x.put("tel", str(a.getString("linktel")));
		x.put("signup", str(a.getString("signup")));
		x.put("stime", a.getLongValue("applystime") == 0 ? "" : dateTime(a.getLongValue("applystime")));
		x.put("mtime", a.getLongValue("applymtime") == 0 ? "" : dateTime(a.getLongValue("applymtime")));
		if ("sport".equals(a.getString("type"))) {
			x.put("type", str(a.getString("signup")));
		}
		return x;
	}

	// ------------------------------------------------------------ lookups

	private JSONObject me(Req r) {
		String token = r.get("token");
		if (sessions.containsKey(token)) {
			return teachers.get(sessions.get(token));
		}
		for (String k : new String[] { "userid", "teacherid", "tid" }) {
			JSONObject t = teachers.get(r.get(k));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private JSONObject teacherByAccount(String account) {
		for (JSONObject t : teachers.values()) {
			if (t.getString("account").equals(account)) {
				return t;
			}
		}
		return null;
	}

	private List<String> classIds(JSONObject t) {
		if ("1".equals(t.getString("is_boos"))) {
			return new ArrayList<String>(classes.keySet());
		}
		return strings(t, "classes");
	}

	private List<JSONObject> visibleClasses(JSONObject t) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : classIds(t)) {
			if (classes.containsKey(id)) {
				list.add(classes.get(id));
			}
		}
		return list;
	}

	private List<JSONObject> babiesOf(String classId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject b : children.values()) {
			if (b.getString("class").equals(classId)) {
				list.add(b);
			}
		}
		return list;
	}

	/** The requester's school: the teacher's (me), else the one school_id names, else the seeded school. */
	private String schoolOf(Req r) {
		JSONObject t = me(r);
		if (t != null) {
			return str(t.getString("school"));
		}
		return schools.containsKey(r.get("school_id")) ? r.get("school_id") : school.getString("id");
	}

	/** Whether the teacher with this id belongs to the school with id schoolId. */
	private boolean ofSchool(String schoolId, String teacherId) {
		JSONObject t = teachers.get(teacherId);
		return t != null && schoolId.equals(t.getString("school"));
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> comments(JSONObject owner) {
		Object o = owner.get("comments");
		if (!(o instanceof List)) {
			o = new ArrayList<JSONObject>();
			owner.put("comments", o);
		}
		return (List<JSONObject>) o;
	}

	private static List<JSONObject> newestFirst(java.util.Collection<JSONObject> c) {
		return newestFirst(c, "inputtime");
	}

	private static List<JSONObject> newestFirst(java.util.Collection<JSONObject> c, final String key) {
		List<JSONObject> list = new ArrayList<JSONObject>(c);
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue(key), a.getLongValue(key));
			}
		});
		return list;
	}

	static String impactName(int impact) {
		switch (impact) {
		case 1: return "爸爸";
		case 2: return "妈妈";
		case 3: return "爷爷";
		case 4: return "奶奶";
		case 5: return "外婆";
		case 6: return "外公";
		default: return "家长";
		}
	}

	// ------------------------------------------------------------ envelopes

	static JSONObject o() {
		return new JSONObject(true);
	}

	static String json(Object o) {
		return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
	}

	/** A-list: {"data":[{"responseStatus":1001,"responseMsg":"",...payload}]}. */
	private String aList(JSONObject payload) {
		JSONObject first = o();
		first.put("responseStatus", 1001);
		first.put("responseMsg", "");
		first.putAll(payload);
		JSONArray arr = new JSONArray();
		arr.add(first);
		JSONObject top = o();
		top.put("data", arr);
		return json(top);
	}

	/** A-list with items keyed "0".."counts-1" beside counts; 没有数据 when empty. */
	private String aItems(List<JSONObject> items, JSONObject extra) {
		if (items.isEmpty()) {
			return noDataJson();
		}
		JSONObject d = o();
		d.put("counts", items.size());
		if (extra != null) {
			d.putAll(extra);
		}
		for (int i = 0; i < items.size(); i++) {
			d.put(String.valueOf(i), items.get(i));
		}
		return aList(d);
	}

	private String msgJson(String msg) {
		JSONObject d = o();
		d.put("responseStatus", 1001);
		d.put("responseMsg", msg);
		JSONObject top = o();
		top.put("data", d);
		return json(top);
	}

	private static JSONObject errObject(String msg) {
		JSONObject d = o();
		d.put("responseStatus", 1002);
		d.put("responseMsg", msg);
		return d;
	}

	private String errJson(String msg) {
		JSONObject top = o();
		top.put("data", errObject(msg));
		return json(top);
	}

	/** The array form of an error, which every addTodayInfo caller reads. */
	private String errListJson(String msg) {
		JSONArray arr = new JSONArray();
		arr.add(errObject(msg));
		JSONObject top = o();
		top.put("data", arr);
		return json(top);
	}

	private String noDataJson() {
		return errJson(NO_DATA);
	}

	private Res err(String msg) {
		return Res.json(errJson(msg));
	}

	private String bJson(String status, String msg, Object data) {
		JSONObject top = o();
		top.put("responseStatus", status);
		top.put("responseMsg", msg);
		if (data != null) {
			top.put("data", data);
		}
		return json(top);
	}

	private Res bReply(String status, String msg, Object data) {
		return Res.json(bJson(status, msg, data));
	}

	private static Res notFound() {
		Res r = Res.json("{\"data\":{\"responseStatus\":1002,\"responseMsg\":\"接口不存在\"}}");
		r.code = 404;
		return r;
	}

	// ------------------------------------------------------------ small helpers

	private String nextId() {
		return String.valueOf(++seq);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Seconds from a number string; a value above 10^12 is milliseconds; empty means now. */
	static long secs(String s) {
		long v;
		try {
			v = Long.parseLong(s.trim());
		} catch (Exception e) {
			return now();
		}
		return v > 1000000000000L ? v / 1000 : v;
	}

	static String day(long secs) {
		return Instant.ofEpochSecond(secs).atZone(ZoneId.systemDefault()).toLocalDate().toString();
	}

	static long dayStart(long secs) {
		return Instant.ofEpochSecond(secs).atZone(ZoneId.systemDefault()).toLocalDate()
				.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	static long monday(long secs) {
		LocalDate d = Instant.ofEpochSecond(secs).atZone(ZoneId.systemDefault()).toLocalDate();
		return d.minusDays(d.getDayOfWeek().getValue() - 1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	static String date(long secs) {
		return secs == 0 ? "" : day(secs);
	}

	static String dateTime(long secs) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(secs * 1000));
	}

	static int minutes(String hhmm) {
		try {
			String[] p = hhmm.split(":");
			return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
		} catch (Exception e) {
			return 0;
		}
	}

	static int intOf(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	static List<String> split(String s) {
		List<String> list = new ArrayList<String>();
		Set<String> seen = new LinkedHashSet<String>();
		if (s != null) {
			for (String p : s.split(",")) {
				if (p.trim().length() > 0) {
					seen.add(p.trim());
				}
			}
		}
		list.addAll(seen);
		return list;
	}

	private static String first(Req r, String... keys) {
		for (String k : keys) {
			if (r.has(k)) {
				return r.get(k);
			}
		}
		return "";
	}

	static List<JSONObject> objects(JSONObject o, String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray arr = o.getJSONArray(key);
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				list.add(arr.getJSONObject(i));
			}
		}
		return list;
	}

	static List<String> strings(JSONObject o, String key) {
		List<String> list = new ArrayList<String>();
		Object v = o.get(key);
		if (v instanceof List) {
			for (Object x : (List<?>) v) {
				list.add(String.valueOf(x));
			}
		}
		return list;
	}

	/** The media host's URL of a stored relative path ("" stays ""). */
	static String url(String path) {
		if (path == null || path.isEmpty()) {
			return "";
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return HOST_IMG + (path.startsWith("/") ? path.substring(1) : path);
	}

	/** A relative media path (public/...) from what the app sends (a path or a full URL). */
	static String rel(String s) {
		if (s == null || s.isEmpty()) {
			return "";
		}
		int i = s.indexOf("public/");
		if (i >= 0) {
			return s.substring(i);
		}
		return s.startsWith("/") ? s.substring(1) : s;
	}

	static String esc(String s) {
		return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(Backend.UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String extension(String path) {
		int dot = path.lastIndexOf('.');
		return dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
	}

	static String contentType(String path) {
		String ext = extension(path);
		if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
		if (ext.equals("png")) return "image/png";
		if (ext.equals("gif")) return "image/gif";
		if (ext.equals("amr")) return "audio/amr";
		if (ext.equals("mp4")) return "video/mp4";
		if (ext.equals("m3u8")) return "application/vnd.apple.mpegurl";
		if (ext.equals("apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	/** A seeded video or voice clip: 600 KB of bytes drawn from the path (the app only stores and hands them on). */
	private void seedClip(String path) {
		if (path == null || path.isEmpty() || media.containsKey(path)) {
			return;
		}
		byte[] data = new byte[600 * 1024];
		new java.util.Random(path.hashCode()).nextBytes(data);
		media.put(path, data);
	}

	/** A picture for a seeded media path: a small PNG drawn from the path. */
	private void seedImage(String path) {
		if (path == null || path.isEmpty() || media.containsKey(path)) {
			return;
		}
		try {
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
			int color = path.hashCode() & 0xffffff;
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 64; x++) {
					img.setRGB(x, y, (x < 4 || y < 4 || x > 59 || y > 59) ? 0xffffff : color);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", out);
			media.put(path, out.toByteArray());
		} catch (Exception e) {
			throw new IllegalStateException("backend: cannot draw " + path, e);
		}
	}

	/** The package the version check offers: a zip named as an APK, carrying the version log. */
	private byte[] apk() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
			zip.write((version.getLongValue("versions_teacher") + "\n" + version.getString("versions_log_teacher"))
					.getBytes(Backend.UTF8));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
