/*
 * A serializable bean for one group: its id, its place in a school by grade and class, its icon
 * and image fields, counters and the user's status in it, all read and written through plain
 * getters and setters with no checks. Two methods test another group against this one, one by
 * school and one by class, while equals and hashCode rest on id alone. The int constants give the
 * expected groupType values and a set of numbered count codes that no method in the class reads.
 */
package com.solrimex.jiazhanghui.model;

import java.io.File;
import java.io.Serializable;

/**
 * 班级群体
 */
public class KEGroup implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 4004368314999598818L;

	/**
	 * The icon is held as a URL, a type string, a File, a file name and a content type; no method
	 * here derives one from another, so callers keep them in step.
	 */
	private String iconUrl;

	private String iconType;

	private File icon;

	private String iconFileName;

	private String iconContentType;

	/**
	 * grade, keclass and schoolId are the three values isSeemClass matches, and schoolId is also
	 * matched by isSeemSchool.
	 */
	private int grade;

	private int schoolId;

	//创建时间
	private int createDate;

	//班级
	private int keclass;

	//Id
	private String id;

	private String moto;

	/**
	 * Meant to hold TALK_GROUP, SCHOOL_GROUP, MASS_GROUP or CLASS_GROUP (1 to 4); the int default
	 * 0 matches none of them.
	 */
	private int groupType;

	private String parentId;

	private String name;

	/**
	 * The three image paths start as empty strings, so their getters return "" rather than null
	 * until a setter stores something else, which may be null.
	 */
	private String smallImg="";

	private String middleImg="";

	private String sourceImg="";

	private String description;

	private int forumId;

	private String createUserId;

	private int course;

	private String notice;


	private String commonDesc;

	private String address;

	//群成员数
	private int userCount;

	//话题数（主题数）
	private int topicCount;

	//通知数（通知数）
	private int noticeCount;

	//群用户状态
	private int ingroupStatus;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconType() {
		return iconType;
	}

	public void setIconType(String iconType) {
		this.iconType = iconType;
	}

	public File getIcon() {
		return icon;
	}

	public void setIcon(File icon) {
		this.icon = icon;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public void setIconFileName(String iconFileName) {
		this.iconFileName = iconFileName;
	}

	public String getIconContentType() {
		return iconContentType;
	}

	public void setIconContentType(String iconContentType) {
		this.iconContentType = iconContentType;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public int getCreateDate() {
		return createDate;
	}

	public void setCreateDate(int createDate) {
		this.createDate = createDate;
	}

	public int getKeclass() {
		return keclass;
	}

	public void setKeclass(int keclass) {
		this.keclass = keclass;
	}

	public String getId() {
		return id;
	}

	public String getMoto() {
		return moto;
	}

	public void setMoto(String moto) {
		this.moto = moto;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getForumId() {
		return forumId;
	}

	public void setForumId(int forumId) {
		this.forumId = forumId;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public int getCourse() {
		return course;
	}

	public void setCourse(int course) {
		this.course = course;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	/**
	 * These are the values expected in groupType.
	 */
	public final static int TALK_GROUP = 1;

	public final static int SCHOOL_GROUP = 2;

	public final static int MASS_GROUP = 3;

	public final static int CLASS_GROUP = 4;

	/**
	 * 查看学校群
	 * 
	 * @param group 要比较的群
	 * @return 是学校群且属于同一学校时为 true
	 */
	public boolean isSeemSchool(KEGroup group) {
		// Only the argument's type is checked, never this group's. With this group's schoolId 7,
		// an argument of type 2 and schoolId 7 gives true, while type 4 with schoolId 7 gives
		// false. A null argument throws NullPointerException.
		boolean isSeem = false;
		if (group.getGroupType() == SCHOOL_GROUP
				&& group.getSchoolId() == this.getSchoolId()) {
			isSeem = true;
		}
		return isSeem;
	}

	/**
	 * 查看班级群
	 * 
	 * @param group 要比较的群
	 * @return 年级、班级和学校都相同时为 true
	 */
	public boolean isSeemClass(KEGroup group) {
		// groupType plays no part here; only the three ints must agree. Two new groups that hold
		// the default 0 in all three therefore compare as true.
		boolean isSeem = false;
		if (group.getGrade() == this.getGrade()
				&& group.getKeclass() == this.getKeclass()
				&& group.getSchoolId() == this.getSchoolId()) {
			isSeem = true;
		}
		return isSeem;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality rests on id alone. Null or anything that is not a KEGroup is unequal. This id
		// must be non-null, or the call throws NullPointerException.
		return obj instanceof KEGroup && this.getId().equals(((KEGroup) obj).getId());
	}

	@Override
	public int hashCode() {
		// Follows equals: equal ids give equal hashes.
		return getId() == null ? 0 : getId().hashCode();
	}

	public int getIngroupStatus() {
		return ingroupStatus;
	}

	public void setIngroupStatus(int ingroupStatus) {
		this.ingroupStatus = ingroupStatus;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public int getNoticeCount() {
		return noticeCount;
	}

	public void setNoticeCount(int noticeCount) {
		this.noticeCount = noticeCount;
	}

	public int getTopicCount() {
		return topicCount;
	}

	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}

	/**
	 * Numbered 1 for users, 2 for notices, 3 for topics and 4 for teachers (TEACHER_COUNT below),
	 * in an order that differs from the fields; no method maps a code to its field.
	 */
	public final static int USRE_COUNT = 1;

	public final static int TOPIC_COUNT = 3;

	public final static int NOTICE_COUNT = 2;

	/**
	 * schoolType is a bare int with no constants here, so its range is set by callers.
	 */
	private int schoolType;

	/**
	 * teacherCount sits apart from the other counters but is set and read the same way.
	 */
	private int teacherCount;

	public final static int TEACHER_COUNT = 4;

	public String getCommonDesc() {
		return commonDesc;
	}

	public void setCommonDesc(String commonDesc) {
		this.commonDesc = commonDesc;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getSchoolType() {
		return schoolType;
	}

	public void setSchoolType(int schoolType) {
		this.schoolType = schoolType;
	}

	public int getTeacherCount() {
		return teacherCount;
	}

	public void setTeacherCount(int teacherCount) {
		this.teacherCount = teacherCount;
	}

	public String getSmallImg() {
		return smallImg;
	}

	public void setSmallImg(String smallImg) {
		this.smallImg = smallImg;
	}

	public String getMiddleImg() {
		return middleImg;
	}

	public void setMiddleImg(String middleImg) {
		this.middleImg = middleImg;
	}

	public String getSourceImg() {
		return sourceImg;
	}

	public void setSourceImg(String sourceImg) {
		this.sourceImg = sourceImg;
	}

}
