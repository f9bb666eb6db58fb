package stubserver;

// Stands in for the app's backend: the in-memory state of the server replacement, its seed data, its files and the JSON shapes the app reads.

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Store {

	/** Base of every file URL handed out; upload.example is in stubs/hosts. */
	public static final String FILES = "http://upload.example:8080/files/";
	/** Where each topic and group has its own web page, the link that a share carries. */
	public static final String SHARE = "http://share.example/";

	/** Outside image URLs written in the app, served here with a generated image (path to file name). */
	public static final Map<String, String> OUTSIDE = new HashMap<String, String>();
	static{
		OUTSIDE.put("/bmiddle/84fee1afjw1e1dznxegm4j.jpg", "outside_sina.jpg");
		OUTSIDE.put("/data/upload/2013/04_24/16/201304241654082264.png", "outside_hiapk.png");
	}

	public static class Fail extends RuntimeException {
		public Fail(String message){
			super(message);
		}
	}

	/** A user; children of a user are Users too (child = true). */
	public static class User {
		String id;
		String loginName = "";
		String password = "";
		String name = "";
		int userType = 1;
		String forumId = "";
		String platform = "";
		String gender = "";
		String description = "";
		String iconUrl = "";
		String smallImg = FILES + "avatar.png";
		String middleImg = FILES + "avatar_m.png";
		String sourceImg = FILES + "avatar_o.png";
		boolean child;
		int status;
		int birthDate;
		int schoolId;
		int grade;
		int keclass;
		/** teacher's classes: {grade, keclass, course} */
		List<int[]> classes = new ArrayList<int[]>();
		List<User> children = new ArrayList<User>();
	}

	public static class Topic {
		String id;
		String userId;
		int type;
		String groupId;
		String content;
		String forwardId;
		long date;
		List<String[]> images = new ArrayList<String[]>();
		int forwardCount;
		int commentCount;
		int favoriteCount;
	}

	public static class Comment {
		String id;
		String userId;
		String receiveUserId;
		String topicId;
		String parentId;
		String replyCommentId;
		String content;
		long date;
		int commentCount;
		List<String[]> images = new ArrayList<String[]>();
	}

	public static class School {
		int id;
		String name;
		String address;
		int schoolType;
		int districtId;
	}

	/** A school group (groupType 2) or a class group (groupType 4); members: user id to {ingroupStatus, course}. */
	public static class Group {
		String id;
		int groupType;
		int schoolId;
		int grade;
		int keclass;
		long date;
		LinkedHashMap<String, int[]> members = new LinkedHashMap<String, int[]>();
	}

	public static class Hot {
		String id;
		String name;
		String keyword;
		String image;
	}

	public static class SysMsg {
		String id;
		String sendUserId;
		String receiveUserId;
		String content;
		long date;
	}

	public static class Pos {
		String userId;
		String name;
		String image;
		String uploadtime;
		String lat;
		String lon;
		String cityCode;
	}

	public static final int VERSION_NUM = 2;
	public static final String VERSION_APK = "jiazhanghui_2.apk";
	public static final String VERSION_DESC = "<p>家长会 2.0</p><p>1. 首页加载更快</p><p>2. 修复已知问题</p>";

	File dir;
	int seq;
	long lastStamp;
	LinkedHashMap<String, User> users = new LinkedHashMap<String, User>();
	HashMap<String, String> tokens = new HashMap<String, String>();
	ArrayList<Topic> topics = new ArrayList<Topic>();
	ArrayList<Comment> comments = new ArrayList<Comment>();
	HashSet<String> favourites = new HashSet<String>();
	/** follower id to the ids he follows */
	HashMap<String, LinkedHashSet<String>> follows = new HashMap<String, LinkedHashSet<String>>();
	ArrayList<SysMsg> sysMsgs = new ArrayList<SysMsg>();
	LinkedHashMap<Integer, School> schools = new LinkedHashMap<Integer, School>();
	/** key "2:schoolId" or "4:schoolId:grade:keclass" */
	LinkedHashMap<String, Group> groups = new LinkedHashMap<String, Group>();
	ArrayList<Hot> hots = new ArrayList<Hot>();
	ArrayList<String[]> suggestions = new ArrayList<String[]>();
	LinkedHashMap<String, Pos> positions = new LinkedHashMap<String, Pos>();

	public Store(){
		try {
			dir = Files.createTempDirectory("stubserver").toFile();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		reset();
	}

	/** Clears all state and files and lays the seed data again. */
	public void reset(){
		users.clear();
		tokens.clear();
		topics.clear();
		comments.clear();
		favourites.clear();
		follows.clear();
		sysMsgs.clear();
		schools.clear();
		groups.clear();
		hots.clear();
		suggestions.clear();
		positions.clear();
		seq = 100;
		File[] old = dir.listFiles();
		if(old != null){
			for(File f : old){
				f.delete();
			}
		}
		seed();
	}

	private void seed(){
		System.setProperty("java.awt.headless", "true");
		writeFile("avatar.png", image(120, 120, new Color(0x6FA8DC), new Color(0xFFE0BD), "png"));
		writeFile("avatar_m.png", image(240, 240, new Color(0x6FA8DC), new Color(0xFFE0BD), "png"));
		writeFile("avatar_o.png", image(480, 480, new Color(0x6FA8DC), new Color(0xFFE0BD), "png"));
		writeFile("avatar.jpg", image(240, 240, new Color(0x6FA8DC), new Color(0xFFE0BD), "jpg"));
		// a sign-in service's avatar URL has no extension (stubs/signin.properties); MoreInfoActivity fetches it with ".jpg" appended
		writeFile("avatar", image(240, 240, new Color(0x6FA8DC), new Color(0xFFE0BD), "jpg"));
		writeFile("school_s.png", image(100, 100, new Color(0x93C47D), new Color(0xFFFFFF), "png"));
		writeFile("school_m.png", image(200, 200, new Color(0x93C47D), new Color(0xFFFFFF), "png"));
		writeFile("school_o.png", image(400, 400, new Color(0x93C47D), new Color(0xFFFFFF), "png"));
		writeFile("class_s.png", image(100, 100, new Color(0xF6B26B), new Color(0xFFFFFF), "png"));
		writeFile("class_m.png", image(200, 200, new Color(0xF6B26B), new Color(0xFFFFFF), "png"));
		writeFile("class_o.png", image(400, 400, new Color(0xF6B26B), new Color(0xFFFFFF), "png"));
		writeFile("outside_sina.jpg", image(440, 300, new Color(0xE06666), new Color(0xFFFFFF), "jpg"));
		writeFile("outside_hiapk.png", image(120, 120, new Color(0x8E7CC3), new Color(0xFFFFFF), "png"));
		writeFile(VERSION_APK, apk());

		String[][] hotSeed = {
			{"开学季", "开学", "E69138"},
			{"兴趣班怎么选", "兴趣班", "3D85C6"},
			{"亲子阅读", "阅读", "6AA84F"}
		};
		for(int i = 0; i < hotSeed.length; i++){
			Hot h = new Hot();
			h.id = String.valueOf(i + 1);
			h.name = hotSeed[i][0];
			h.keyword = hotSeed[i][1];
			h.image = "hot" + h.id;
			Color c = new Color(Integer.parseInt(hotSeed[i][2], 16));
			writeFile(h.image + "_s.png", image(120, 90, c, Color.WHITE, "png"));
			writeFile(h.image + "_m.png", image(240, 180, c, Color.WHITE, "png"));
			writeFile(h.image + "_o.png", image(480, 360, c, Color.WHITE, "png"));
			hots.add(h);
		}

		// Districts of the region database (res/raw/jiazhanghui.db): 东城区, 玄武区, 天河区; each gets a kindergarten, a primary and a middle school.
		int[] districts = {110101, 320102, 440106};
		String[][] schoolSeed = {
			{"阳光幼儿园", "实验小学", "第一中学", "人民路"},
			{"红星幼儿园", "育才小学", "第二中学", "建设路"},
			{"小太阳幼儿园", "光明小学", "第三中学", "解放路"}
		};
		int id = 1;
		for(int d = 0; d < schoolSeed.length; d++){
			for(int t = 0; t < 3; t++){
				School s = new School();
				s.id = id;
				s.name = schoolSeed[d][t];
				s.schoolType = t + 2;
				s.districtId = districts[d];
				s.address = schoolSeed[d][3] + id + "号";
				schools.put(s.id, s);
				id++;
			}
		}
	}

	// ---- ids, time, tokens, files ----

	public String nextId(){
		seq++;
		return String.valueOf(seq);
	}

	/**
	 * Current time in ms, strictly increasing, so publish dates work as paging cursors. Taken from Date, the clock the
	 * app's cursors come from (under Robolectric a direct System.currentTimeMillis() call may be redirected to its fake clock).
	 */
	public long stamp(){
		long t = new Date().getTime();
		if(t <= lastStamp){
			t = lastStamp + 1;
		}
		lastStamp = t;
		return t;
	}

	public String newToken(User u){
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.id);
		return token;
	}

	/** The user the token names, or a Fail. */
	public User me(Map<String, String> p){
		String id = tokens.get(p.get("token"));
		if(id == null){
			throw new Fail("invalid token");
		}
		return users.get(id);
	}

	public File file(String name){
		if(name.contains("/") || name.contains("\\") || name.startsWith(".")){
			return null;
		}
		File f = new File(dir, name);
		return f.isFile() ? f : null;
	}

	public void writeFile(String name, byte[] data){
		try {
			Files.write(new File(dir, name).toPath(), data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Saves an uploaded image under one unique name per size ({small, middle, source} URLs). */
	public String[] saveImage(byte[] data, String ext){
		String base = "u" + nextId() + "_" + UUID.randomUUID().toString().substring(0, 8);
		String[] urls = new String[3];
		String[] sizes = {"_s", "_m", "_o"};
		for(int i = 0; i < 3; i++){
			writeFile(base + sizes[i] + ext, data);
			urls[i] = FILES + base + sizes[i] + ext;
		}
		return urls;
	}

	/** A small picture: a background, a frame and a circle. */
	static byte[] image(int w, int h, Color back, Color front, String format){
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(back);
		g.fillRect(0, 0, w, h);
		g.setColor(front);
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.drawRect(2, 2, w - 5, h - 5);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	/** The update package: a zip with the version text (not an installable app). */
	static byte[] apk(){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("versionNum=" + VERSION_NUM + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	// ---- look-ups ----

	public User userByName(String loginName){
		for(User u : users.values()){
			if(!u.loginName.equals("") && u.loginName.equals(loginName)){
				return u;
			}
		}
		return null;
	}

	public Topic topic(String id){
		for(Topic t : topics){
			if(t.id.equals(id)){
				return t;
			}
		}
		return null;
	}

	public Comment comment(String id){
		for(Comment c : comments){
			if(c.id.equals(id)){
				return c;
			}
		}
		return null;
	}

	public Group group(String id){
		for(Group g : groups.values()){
			if(g.id.equals(id)){
				return g;
			}
		}
		return null;
	}

	/** The school group or class group of a school, created on first use. */
	public Group groupFor(int schoolId, int grade, int keclass){
		String key = grade == 0 ? "2:" + schoolId : "4:" + schoolId + ":" + grade + ":" + keclass;
		Group g = groups.get(key);
		if(g == null){
			g = new Group();
			g.id = nextId();
			g.groupType = grade == 0 ? 2 : 4;
			g.schoolId = schoolId;
			g.grade = grade;
			g.keclass = keclass;
			g.date = stamp();
			groups.put(key, g);
		}
		return g;
	}

	public LinkedHashSet<String> stars(String uid){
		LinkedHashSet<String> s = follows.get(uid);
		if(s == null){
			s = new LinkedHashSet<String>();
			follows.put(uid, s);
		}
		return s;
	}

	public List<String> fans(String uid){
		List<String> list = new ArrayList<String>();
		for(Map.Entry<String, LinkedHashSet<String>> e : follows.entrySet()){
			if(e.getValue().contains(uid)){
				list.add(e.getKey());
			}
		}
		return list;
	}

	/** A user's feed topics (topicType 1), newest first. */
	public List<Topic> userTopics(String uid){
		List<Topic> list = new ArrayList<Topic>();
		for(int i = topics.size() - 1; i >= 0; i--){
			Topic t = topics.get(i);
			if(t.type == 1 && t.userId.equals(uid)){
				list.add(t);
			}
		}
		return list;
	}

	public static <T> List<T> page(List<T> list, int page, int count){
		int from = Math.max(0, (page - 1) * count);
		int to = Math.min(list.size(), from + count);
		if(from >= to){
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, to));
	}

	/** Rebuilds a user's memberships from his profile: a teacher joins his school and administers his classes; a parent joins his children's school and class. */
	public void joinGroups(User u){
		for(Group g : groups.values()){
			g.members.remove(u.id);
		}
		if(u.userType == 2 && schools.get(u.schoolId) != null){
			groupFor(u.schoolId, 0, 0).members.put(u.id, new int[]{1, 0});
			for(int[] c : u.classes){
				if(c[0] > 0 && c[1] > 0){
					groupFor(u.schoolId, c[0], c[1]).members.put(u.id, new int[]{4, c[2]});
				}
			}
		}
		for(User c : u.children){
			if(c.status > 1 && schools.get(c.schoolId) != null){
				Group school = groupFor(c.schoolId, 0, 0);
				if(!school.members.containsKey(u.id)){
					school.members.put(u.id, new int[]{1, 0});
				}
				if(c.grade > 0 && c.keclass > 0){
					Group g = groupFor(c.schoolId, c.grade, c.keclass);
					if(!g.members.containsKey(u.id)){
						g.members.put(u.id, new int[]{1, 0});
					}
				}
			}
		}
	}

	public void sysMsg(String from, String to, String content){
		SysMsg m = new SysMsg();
		m.id = nextId();
		m.sendUserId = from;
		m.receiveUserId = to;
		m.content = content;
		m.date = stamp();
		sysMsgs.add(m);
	}

	// ---- JSON shapes (what JsonData reads) ----

	public static Map<String, Object> ok(Object data){
		return Json.obj("status", 1, "data", data);
	}

	public static Map<String, Object> fail(String reason){
		return Json.obj("status", 0, "data", reason);
	}

	static Map<String, Object> img(String small, String middle, String source){
		return Json.obj("smallImg", small, "middleImg", middle, "sourceImg", source);
	}

	static List<Object> images(List<String[]> list){
		List<Object> out = Json.list();
		for(String[] i : list){
			out.add(img(i[0], i[1], i[2]));
		}
		return out;
	}

	public Map<String, Object> userJson(User u){
		return userJson(u, "", 0, "");
	}

	public Map<String, Object> userJson(User u, String token, int ingroupStatus, String relationDesc){
		List<Object> kids = null;
		if(u.children.size() > 0){
			kids = Json.list();
			for(User c : u.children){
				kids.add(userJson(c));
			}
		}
		return Json.obj(
			"id", u.id, "token", token, "email", null, "password", "",
			"loginName", u.loginName, "name", u.name, "mobilePhone", null,
			"countryId", 0, "provinceId", 0, "cityId", 0, "districtId", 0,
			"homeAddress", null, "workplace", null, "birthDate", u.birthDate,
			"gender", u.gender, "job", null,
			"comefromDesc", comefromDesc(u), "tcomefromDesc", tcomefromDesc(u), "relationDesc", relationDesc,
			"iconUrl", u.iconUrl, "description", u.description,
			"fanCount", u.child ? 0 : fans(u.id).size(), "starCount", u.child ? 0 : stars(u.id).size(),
			"topicCount", u.child ? 0 : userTopics(u.id).size(),
			"verification", 0, "status", u.status, "week", 0, "ingroupStatus", ingroupStatus,
			"imageUrl", img(u.smallImg, u.middleImg, u.sourceImg), "userType", u.userType,
			"children", kids, "groups", profileGroups(u));
	}

	/** Parents: "<school> <child>的家长" from the first child at a school. */
	String comefromDesc(User u){
		for(User c : u.children){
			School s = schools.get(c.schoolId);
			if(s != null){
				return s.name + " " + c.name + "的家长";
			}
		}
		return "";
	}

	/** Teachers: "<school>老师". */
	String tcomefromDesc(User u){
		School s = schools.get(u.schoolId);
		if(u.userType == 2 && s != null){
			return s.name + "老师";
		}
		return "";
	}

	/** The groups of a teacher's or a child's profile: the school group first, then the class groups. */
	List<Object> profileGroups(User u){
		if(schools.get(u.schoolId) == null){
			return null;
		}
		List<Object> list = Json.list();
		Group school = groupFor(u.schoolId, 0, 0);
		if(u.child){
			list.add(groupJson(school, 0, 0));
			if(u.grade > 0){
				list.add(groupJson(groupFor(u.schoolId, u.grade, u.keclass), 0, 0));
			}
		}else{
			int[] m = school.members.get(u.id);
			list.add(groupJson(school, m == null ? 0 : m[0], 0));
			for(int[] c : u.classes){
				Group g = groupFor(u.schoolId, c[0], c[1]);
				m = g.members.get(u.id);
				list.add(groupJson(g, m == null ? 0 : m[0], c[2]));
			}
		}
		return list;
	}

	// the app's grade codes: 1-based positions in its "nianji" array
	static final String[] GRADES = {"小班", "中班", "大班", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
		"初一", "初二", "初三", "高一", "高二", "高三"};

	public String groupName(Group g){
		School s = schools.get(g.schoolId);
		if(g.groupType == 2){
			return s.name;
		}
		return s.name + " " + GRADES[g.grade - 1] + g.keclass + "班";
	}

	public Map<String, Object> groupJson(Group g, int ingroupStatus, int course){
		School s = schools.get(g.schoolId);
		String notice = "";
		int topicCount = 0;
		int noticeCount = 0;
		for(Topic t : topics){
			if(g.id.equals(t.groupId)){
				if(t.type == 4){
					noticeCount++;
					notice = t.content;
				}else{
					topicCount++;
				}
			}
		}
		return Json.obj(
			"id", g.id, "groupType", g.groupType, "name", groupName(g),
			"description", g.groupType == 2 ? s.address : s.name,
			"forumId", 0, "createDate", (int) (g.date / 1000), "grade", g.grade, "schoolId", g.schoolId,
			"schoolType", s.schoolType, "keclass", g.keclass, "course", course, "moto", "", "notice", notice,
			"ingroupStatus", ingroupStatus, "userCount", g.members.size(), "topicCount", topicCount, "noticeCount", noticeCount,
			"imageUrl", g.groupType == 2 ? img(FILES + "school_s.png", FILES + "school_m.png", FILES + "school_o.png")
					: img(FILES + "class_s.png", FILES + "class_m.png", FILES + "class_o.png"));
	}

	public Map<String, Object> topicJson(Topic t){
		Topic f = t.forwardId == null ? null : topic(t.forwardId);
		Map<String, Object> forward = null;
		if(f != null){
			forward = Json.obj("content", f.content, "imageUrls", images(f.images), "user", userJson(users.get(f.userId)));
		}
		Group g = t.groupId == null ? null : group(t.groupId);
		School s = g == null ? null : schools.get(g.schoolId);
		return Json.obj(
			"id", t.id, "publishUserId", t.userId, "publishDate", t.date, "forwardCount", t.forwardCount,
			"forwardTopicId", t.forwardId, "forwardTopic", forward,
			"commentCount", t.commentCount, "favoriteCount", t.favoriteCount, "forumId", t.groupId,
			"content", t.content, "geo", null, "imageCount", t.images.size(),
			"provinceId", 0, "cityId", 0, "districtId", s == null ? 0 : s.districtId,
			"schoolId", g == null ? 0 : g.schoolId, "grade", g == null ? 0 : g.grade,
			"wid", null, "htmlUrl", SHARE + "topic/" + t.id, "user", userJson(users.get(t.userId)), "imageUrls", images(t.images));
	}

	public List<Object> topicsJson(List<Topic> list){
		List<Object> out = Json.list();
		for(Topic t : list){
			out.add(topicJson(t));
		}
		return out;
	}

	public Map<String, Object> commentJson(Comment c){
		return Json.obj(
			"id", c.id, "commentUserId", c.userId, "receiveUserId", c.receiveUserId, "commentTopicId", c.topicId,
			"parentId", c.parentId, "commentDate", (int) (c.date / 1000), "content", c.content,
			"commentCount", c.commentCount, "commentUser", userJson(users.get(c.userId)), "imageUrls", images(c.images));
	}

	/** A message-centre item: the comment plus what it answers (reply, parent comment or topic). */
	public Map<String, Object> messageJson(Comment c){
		Map<String, Object> m = commentJson(c);
		m.put("replyCommentId", c.replyCommentId);
		m.put("replyComment", c.replyCommentId == null ? null : commentJson(comment(c.replyCommentId)));
		m.put("parent", c.parentId == null ? null : commentJson(comment(c.parentId)));
		m.put("comentTopic", topicJson(topic(c.topicId)));
		return m;
	}
}
