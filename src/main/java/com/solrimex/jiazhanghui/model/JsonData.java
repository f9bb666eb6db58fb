/*
 * Turns server JSON response strings into the app's model objects (topics, users, groups,
 * comments, hot items, schools, nearby users, versions, share data) and into a few status flags.
 * Most methods parse the body, read a "data" value or array, and hand each element to shared
 * parsers: getKETopic, getUser(String, String), getKEGroup and getKEComment. These parsers call
 * each other, because topics and comments embed users, and users embed child users and groups.
 * Most text fields are recoded by turning each char back into one ISO-8859-1 byte and decoding
 * those bytes as UTF-8. JSONException and UnsupportedEncodingException are caught and printed, so
 * callers get defaults, empty or short lists, partly filled objects or null. Apart from printing,
 * loginOK alone has side effects: it stores the login user, registers JPush and may start
 * LocationService.
 */
package com.solrimex.jiazhanghui.model;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.location.LocationService;
import com.solrimex.jiazhanghui.util.Tool;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so one instance can serve any number of calls, and no call depends on an
 * earlier one.
 */
public class JsonData {

	/**
	 * 与服务器连接返回状态处理
	 * 
	 * @param value
	 * @return true为成功 false为失败
	 */
	public boolean webConnOk(String value) {
		// A null response is failure without any parsing.
		if (value != null) {
			try {
				JSONObject jsonObject = new JSONObject(value);
				// Only a status that reads as the text "1" counts as success; any other value, or
				// a body that fails to parse, gives false.
				if (jsonObject.getString("status").equals("1")) {
					return true;
				} else {
					try {
						// On failure the "data" text is recoded and printed to standard output. If
						// "data" is missing, the JSONException is caught below and the result is
						// still false.
						System.out.println(new String(jsonObject
								.getString("data").getBytes("iso-8859-1"),
								"utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 取得话题信息(Q)
	 * 
	 * @param jsonobj
	 * @param type
	 * @return
	 */
	public KETopic getKETopic(JSONObject jsonobj, String type) {
		// Always returns a KETopic. The first missing or mistyped key ends parsing, and only the
		// fields set before it are kept.
		KETopic keTopic = new KETopic();
		try {

			keTopic.setId(jsonobj.getString("id"));
			keTopic.setPublishUserId(jsonobj.getString("publishUserId"));
			keTopic.setPublishDate(jsonobj.getLong("publishDate"));
			keTopic.setForwardCount(jsonobj.getInt("forwardCount"));
			keTopic.setForwardTopicId(Tool.convertNull(jsonobj
					.getString("forwardTopicId")));

			// 取得被转发话题

			if (jsonobj.getString("forwardTopic").equals("null")) {
				keTopic.setForwardTopic(null);
			} else {
				// The forwarded topic gets only its content, user and image URLs; every other
				// field of it stays unset.
				KETopic temp = new KETopic();
				JSONObject jsonObject = jsonobj.getJSONObject("forwardTopic");
				// Recoding example: the two chars U+00C3 U+00A9 become the bytes C3 A9, which
				// decode as UTF-8 to "é". Chars above U+00FF cannot map to one byte and turn into
				// "?".
				temp.setContent(new String(jsonObject.getString("content")
						.getBytes("iso-8859-1"), "utf-8"));

				// The list is flat, with three entries per image in the order small, middle,
				// source. Image k is therefore at indexes 3k, 3k+1 and 3k+2; two images give six
				// entries.
				ArrayList<String> forwardImageUrlList = new ArrayList<String>();
				if (!jsonObject.getString("imageUrls").equals("null")) {
					JSONArray jsonArray = jsonObject
							.getJSONArray("imageUrls");
					for (int i = 0; i < jsonArray.length(); i++) {
						forwardImageUrlList.add(jsonArray.getJSONObject(i)
								.getString("smallImg"));
						forwardImageUrlList.add(jsonArray.getJSONObject(i)
								.getString("middleImg"));
						forwardImageUrlList.add(jsonArray.getJSONObject(i)
								.getString("sourceImg"));
					}
				}
				// The empty type is not "ziliao", so getUser parses this user string directly
				// without looking for a "data" wrapper.
				User user = getUser(jsonObject.getString("user"), "");
				temp.setUser(user);
				
				temp.setImageUrls(forwardImageUrlList);

				keTopic.setForwardTopic(temp);
			}

			// 话题基本信息
			keTopic.setCommentCount(jsonobj.getInt("commentCount"));
			keTopic.setFavoriteCount(jsonobj.getInt("favoriteCount"));
			keTopic.setForumId(Tool.convertNull(jsonobj.getString("forumId")));
			keTopic.setContent(new String(jsonobj.getString("content")
					.getBytes("iso-8859-1"), "utf-8"));
			keTopic.setGeo(jsonobj.getString("geo"));
			keTopic.setImageCount(jsonobj.getInt("imageCount"));
			keTopic.setProvinceId(jsonobj.getInt("provinceId"));
			keTopic.setCityId(jsonobj.getInt("cityId"));
			keTopic.setDistrictId(jsonobj.getInt("districtId"));
			keTopic.setSchoolId(jsonobj.getInt("schoolId"));
			keTopic.setGrade(jsonobj.getInt("grade"));
			keTopic.setWid(jsonobj.getString("wid"));
			keTopic.setHtmlUrl(jsonobj.getString("htmlUrl"));
			// 话题用户信息
			User user = null;
			// A user is parsed only for these six type values; for any other type the topic's user
			// stays null. type must not be null, or equals throws a NullPointerException that is
			// not caught here.
			if (type.equals("shouye") || type.equals("shoucang")||type.equals("comment")||type.equals("detailById")||type.equals("hot_detail")||type.equals("sendketopic")) {
				// The "user" key must exist even when it is empty. Its value is checked after
				// Tool.convertNull and is skipped when that gives "".
				if (!Tool.convertNull(jsonobj.getString("user"))
						.equals("")) {
					// The caller's type is passed on. Only "ziliao" changes how getUser reads its
					// input, and none of the six values above is "ziliao".
					user = getUser(jsonobj.getString("user"), type);
				}
			}
			keTopic.setUser(user);

			ArrayList<String> imageUrlList = new ArrayList<String>();
			// A JSON null reads as "null" and leaves the list empty. A missing key throws and
			// keeps the list from being set at all.
			if (!jsonobj.getString("imageUrls").equals("null")) {
				JSONArray jsonArray = jsonobj.getJSONArray("imageUrls");
				if (jsonobj.get("imageUrls") != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						imageUrlList.add(jsonArray.getJSONObject(i).getString(
								"smallImg"));
						imageUrlList.add(jsonArray.getJSONObject(i).getString(
								"middleImg"));
						imageUrlList.add(jsonArray.getJSONObject(i).getString(
								"sourceImg"));
					}

				}
			}
			keTopic.setImageUrls(imageUrlList);
			

		} catch (JSONException e) {
			// Both catches fall through to the return, so the caller cannot tell a partial topic
			// from a complete one.
			e.printStackTrace();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return keTopic;
	}

	/**
	 * 取得热门话题信息
	 * 
	 * @param value
	 * @return
	 */
	public ArrayList<Hot> getHotData(String value) {
		// Each Hot is added only after all of its fields are read. A failing element is therefore
		// dropped, while the elements before it are kept and returned.
		ArrayList<Hot> arrayList = new ArrayList<Hot>();

		try {
			JSONObject jsonObject = new JSONObject(value);
			JSONArray jsonArray = jsonObject.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobj = jsonArray.getJSONObject(i);
				Hot hot = new Hot();
				hot.setId(jsonobj.getString("id"));
				hot.setHotName(Tool.convertNull(new String(jsonobj
						.getString("hotName").getBytes("iso-8859-1"), "utf-8")));
				hot.setHotTopic(Tool.convertNull((new String(jsonobj
						.getString("hotTopic").getBytes("iso-8859-1"), "utf-8"))));
				// When imageUrl is a JSON null, the Hot has no small image. Only smallImg is read
				// from the object.
				if (!jsonobj.getString("imageUrl").equals("null")) {
					JSONObject jsonObject2 = jsonobj
							.getJSONObject("imageUrl");
					hot.setSmallImg(jsonObject2
							.getString("smallImg"));
				}
				arrayList.add(hot);
			}
			return arrayList;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return arrayList;
	}

	/**
	 * 取得话题列表信息
	 * 
	 * @param value
	 * @param type
	 * @return
	 */
	public ArrayList<KETopic> getKETopicData(String value, String type) {
		ArrayList<KETopic> array_list = new ArrayList<KETopic>();

		try {
			JSONObject jsonObject = new JSONObject(value);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// getKETopic catches its own errors, so a malformed topic is added partly filled
			// rather than stopping the loop. Only a missing "data" array or an element that is not
			// an object ends the list early.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobj = jsonArray.getJSONObject(i);
				KETopic keTopic = getKETopic(jsonobj, type);
				array_list.add(keTopic);
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}

		return array_list;
	}

	/**
	 * 取得某一条topic信息
	 * 
	 * @param value
	 * @param type
	 * @return
	 */
	public KETopic getKETopicDataById(String value, String type) {
		// Stays null when the body or its "data" object fails to parse. Otherwise it holds
		// whatever getKETopic could fill in.
		KETopic keTopic = null;
		try {
			JSONObject jsonObject = new JSONObject(value);
			JSONObject jsonObject_data = jsonObject.getJSONObject("data");
			keTopic = getKETopic(jsonObject_data, type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keTopic;
	}

	/**
	 * 判断是否还有下一页
	 * 
	 * @param value
	 * @return
	 */
	public boolean hasMorePageCount(String value) {
		boolean hasMorePageCount = false;
		try {
			JSONObject jsonObject = new JSONObject(value);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// A non-empty "data" array means another page may exist; for example, [] gives false.
			// A parse failure also gives false.
			hasMorePageCount = jsonArray.length() != 0 ? true : false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hasMorePageCount;
	}

	/**
	 * 判断是否还有下一页
	 * 
	 * @param value
	 * @return
	 */
	public boolean hasMorePageCount_(String value) {
		boolean hasMorePageCount = false;
		try {
			JSONObject jsonObject = new JSONObject(value);
			// Any non-zero morePageCount, negative values included, gives true. A missing key
			// gives false.
			hasMorePageCount = jsonObject.getInt("morePageCount") != 0 ? true
					: false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hasMorePageCount;
	}

	/**
	 * 判断该条微博是否被当前用户收藏
	 * 
	 * @param value
	 * @return 1表示收藏，0表示没收藏，-1表示获取失败
	 */
	public int isFavorite(String value) {
		int result = -1;
		try {
			JSONObject jsonObject = new JSONObject(value);
			// A status of 0 keeps -1. Otherwise data 0 gives 0 and any other number gives 1; for
			// example, status 1 with data 5 gives 1.
			if (jsonObject.getInt("status") != 0) {
				result = (jsonObject.getInt("data") == 0) ? 0 : 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 从服务器取回用户对该贴的收藏操作是否成功
	 * 
	 * @param value
	 * @return
	 */
	public boolean isCommandFavouriteOk(String value) {
		boolean isCommandOk = false;
		try {
			JSONObject jsonObject = new JSONObject(value);
			// Any non-zero status is success. A missing status or an unparsable body counts as
			// failure.
			isCommandOk = (jsonObject.getInt("status") != 0) ? true : false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isCommandOk;
	}

	/**
	 * 取得用户信息（Q）
	 * 
	 * @param value
	 * @param type
	 * @return
	 */
	public User getUser(String value, String type) {
		// Always returns a User, possibly partly filled. The first missing or mistyped key ends
		// parsing (a missing credit reads as 0), and later fields, including children and groups,
		// stay unset.
		User user = new User();
		JSONObject json = null;
		try {
			json = new JSONObject(value);
			// For "ziliao" the user sits under "data", as in the login response. Every other type
			// expects the user object at the top level. type must not be null.
			if (type.equals("ziliao")) {
				json = json.getJSONObject("data");
			}
			user.setId(json.getString("id"));
			user.setToken(json.getString("token"));
			user.setEmail(Tool.convertNull(json.getString("email")));
			user.setPassword(Tool.convertNull(json.getString("password")));
			user.setLoginName(new String(json.getString("loginName").getBytes(
					"iso-8859-1"), "utf-8"));
			user.setName(new String(json.getString("name")
					.getBytes("iso-8859-1"), "utf-8"));
			user.setMobilePhone(Tool.convertNull(json.getString("mobilePhone")));
			user.setCredit(json.optInt("credit"));
			user.setCountryId(json.getInt("countryId"));
			user.setProvinceId(json.getInt("provinceId"));
			user.setCityId(json.getInt("cityId"));
			user.setDistrictId(json.getInt("districtId"));
			// Tool.convertNull is applied before recoding, so the recoding works on its result
			// rather than on the raw value.
			user.setHomeAddress(new String((Tool.convertNull(json
					.getString("homeAddress"))).getBytes("iso-8859-1"), "utf-8"));
			user.setWorkplace(Tool.convertNull(json.getString("workplace")));
			user.setBirthDate(json.getInt("birthDate"));
			user.setGender(new String(Tool.convertNull(json.getString("gender"))
					.getBytes("iso-8859-1"), "utf-8"));
			user.setJob(Tool.convertNull(json.getString("job")));
			user.setComefromDesc(new String(Tool.convertNull(
					json.getString("comefromDesc")).getBytes("iso-8859-1"),
					"utf-8"));
			user.setTcomefromDesc(new String(Tool.convertNull(
					json.getString("tcomefromDesc")).getBytes("iso-8859-1"),
					"utf-8"));
			user.setRelationDesc(new String(Tool.convertNull(
					json.getString("relationDesc")).getBytes("iso-8859-1"),
					"utf-8"));
			user.setIconUrl(Tool.convertNull(json.getString("iconUrl")));
			user.setDescription(new String(Tool.convertNull(
					json.getString("description")).getBytes("iso-8859-1"),
					"utf-8"));
			user.setFanCount(json.getInt("fanCount"));
			user.setStarCount(json.getInt("starCount"));
			user.setTopicCount(json.getInt("topicCount"));
			user.setVerification(json.getInt("verification"));
			user.setStatus(json.getInt("status"));
			user.setWeek(json.getInt("week"));
			user.setIngroupStatus(json.getInt("ingroupStatus"));
			// Only smallImg and middleImg are read here, although other parsers in this class also
			// read sourceImg.
			if (!Tool.convertNull(json.getString("imageUrl")).equals("")) {
				JSONObject imageUrljson = json.getJSONObject("imageUrl");
				user.setSmallImg(imageUrljson.getString("smallImg"));
				user.setMiddleImg(imageUrljson.getString("middleImg"));
			}
			user.setUserType(json.getInt("userType"));
			// Each child is parsed by a recursive call with type "login", which is read at the top
			// level. A child's own children and groups recurse the same way.
			if (!Tool.convertNull(json.getString("children")).equals("")) {
				JSONArray childrenJsonArray = json.getJSONArray("children");
				ArrayList<User> childrenList = new ArrayList<User>();
				for (int i = 0; i < childrenJsonArray.length(); i++) {
					User user_children = getUser(childrenJsonArray.getString(i),
							"login");
					childrenList.add(user_children);
				}
				user.setChildren(childrenList);
			} else {
				// When children is empty after Tool.convertNull, the list is set to null rather
				// than to an empty list. Callers must check for null.
				user.setChildren(null);
			}
			if (!Tool.convertNull(json.getString("groups")).equals("")) {
				JSONArray groupsJsonArray = json.getJSONArray("groups");
				ArrayList<KEGroup> groupList = new ArrayList<KEGroup>();
				for (int i = 0; i < groupsJsonArray.length(); i++) {
					// Each group element is passed to getKEGroup as JSON text. getKEGroup catches
					// its own errors, so a bad group is added partly filled.
					KEGroup keGroup = getKEGroup(json.getJSONArray("groups")
							.getString(i));
					groupList.add(keGroup);
				}
				user.setGroups(groupList);
			} else {
				user.setGroups(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 取得班级/小组信息（Q）
	 * 
	 * @param value
	 * @return
	 */
	public KEGroup getKEGroup(String value) {
		// Always returns a KEGroup. The first missing or mistyped key ends parsing, and only the
		// earlier fields are set.
		KEGroup keGroup = new KEGroup();
		JSONObject json = null;
		try {
			json = new JSONObject(value);
			keGroup.setId(json.getString("id"));
			keGroup.setGroupType(json.getInt("groupType"));
			keGroup.setName(new String(Tool.convertNull(json.getString("name"))
					.getBytes("iso-8859-1"), "utf-8"));
			keGroup.setDescription(new String(Tool.convertNull(
					json.getString("description")).getBytes("iso-8859-1"),
					"utf-8"));
			keGroup.setForumId(json.getInt("forumId"));
			keGroup.setCreateDate(json.getInt("createDate"));
			keGroup.setGrade(json.getInt("grade"));
			keGroup.setSchoolId(json.getInt("schoolId"));
			keGroup.setSchoolType(json.getInt("schoolType"));
			keGroup.setKeclass(json.getInt("keclass"));
			keGroup.setCourse(json.getInt("course"));
			keGroup.setMoto(new String(Tool.convertNull(json.getString("moto"))
					.getBytes("iso-8859-1"), "utf-8"));
			keGroup.setNotice(new String(Tool.convertNull(
					json.getString("notice")).getBytes("iso-8859-1"), "utf-8"));
			keGroup.setIngroupStatus(json.getInt("ingroupStatus"));
			keGroup.setUserCount(json.getInt("userCount"));
			keGroup.setTopicCount(json.getInt("topicCount"));
			keGroup.setNoticeCount(json.getInt("noticeCount"));
			// Unlike the user parser, all three image sizes are read for a group.
			if (!Tool.convertNull(json.getString("imageUrl")).equals("")) {
				JSONObject imageUrljson = json.getJSONObject("imageUrl");
				keGroup.setSmallImg(imageUrljson.getString("smallImg"));
				keGroup.setMiddleImg(imageUrljson.getString("middleImg"));
				keGroup.setSourceImg(imageUrljson.getString("sourceImg"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return keGroup;
	}

	/**
	 * 访问私立小学组，得到相关信息。(Q)
	 * 
	 * @param value
	 * @return
	 */
	public ArrayList<KEGroup> getPSchoolInfo(String value) {
		ArrayList<KEGroup> array_list = new ArrayList<KEGroup>();
		KEGroup keGroup = null;
		try {
			JSONObject jsonObject = new JSONObject(value);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Groups are added in array order. A malformed group comes back partly filled from
				// getKEGroup and is still added.
				keGroup = getKEGroup(jsonArray.getString(i));
				array_list.add(keGroup);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
		return array_list;
	}

	/**
	 * 取得班级成员的用户信息
	 * 
	 * @param value
	 * @return
	 */
	public ArrayList<User> getPSchoolClasses(String value) {
		ArrayList<User> array_list = new ArrayList<User>();
		try {
			JSONObject jsonObject = new JSONObject(value);
			// A "data" value that is empty after Tool.convertNull gives an empty list. A missing
			// key throws, is caught, and also gives an empty list.
			if (!Tool.convertNull(jsonObject.getString("data")).equals("")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject_member = jsonArray.getJSONObject(i);
					// Each member is written back to text and parsed again. "getClasses" is not
					// "ziliao", so the member is read at the top level.
					array_list.add(getUser(jsonObject_member.toString(),
							"getClasses"));
				}
				return array_list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array_list;
	}

	/**
	 * 从服务器取得的数据检查是否能登录，成功则保存登录用户并启动推送与定位服务。(Q)
	 * 
	 * @param value
	 * @param ct
	 * @return
	 */
	public boolean loginOK(String value, Context ct) {
		boolean login = false;
		JSONObject json;
		try {
			json = new JSONObject(value);
			// Login succeeds only when status reads as "1". The method returns true even if the
			// user below is only partly parsed.
			if (json.getString("status").equals("1")) {
				login = true;
				// The whole response is passed with "ziliao", so getUser unwraps "data" itself.
				User loginUser = getUser(value, "ziliao");
				((JZHApplication) ct.getApplicationContext())
						.setLoginUser(loginUser);
				// JPush
				JPushInterface.setAliasAndTags(
						ct.getApplicationContext(),
						loginUser.getId(), null);
				// The user is stored first because the JPush alias above uses its id, with no
				// tags. Push is then resumed.
				JPushInterface.resumePush(ct.getApplicationContext());
				// LocationService is started only while the application's isOpen flag is false.
				if (!((JZHApplication) (ct.getApplicationContext())).isOpen) {
					Intent intent = new Intent(ct, LocationService.class);
					ct.startService(intent);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return login;
	}

	/**
	 * 解析单条评论信息(Q)
	 * 
	 * @param jsonObject
	 * @return
	 */
	public KEComment getKEComment(JSONObject jsonObject) {
		// Always returns a KEComment. The first missing or mistyped key ends parsing, leaving the
		// later fields unset.
		KEComment keComment = new KEComment();
		try {

			keComment.setId(jsonObject.getString("id"));
			keComment.setCommentUserId(jsonObject.getString("commentUserId"));
			keComment.setReceiveUserId(Tool.convertNull(jsonObject
					.getString("receiveUserId")));
			keComment
					.setCommentTopicId(jsonObject.getString("commentTopicId"));
			keComment.setParentId(Tool.convertNull(jsonObject
					.getString("parentId")));
			keComment.setCommentDate(jsonObject.getInt("commentDate"));
			keComment.setContent(new String(jsonObject.getString("content")
					.getBytes("iso-8859-1"), "utf-8"));
			keComment.setCommentCount(jsonObject.getInt("commentCount"));

			// A JSON null commentUser gives a null user. Any other value is parsed with type
			// "comment", at the top level.
			if (!(jsonObject.getString("commentUser").equals("null"))) {
				keComment.setCommentUser(getUser(
						jsonObject.getString("commentUser"), "comment"));
			} else {
				keComment.setCommentUser(null);
			}

			if (jsonObject.getString("imageUrls").equals("null")) {

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return keComment;
	}

	/**
	 * 得到话题的全部评论信息(Q)
	 * 
	 * @param value
	 * @return
	 */
	public ArrayList<KEComment> getComment(String value) {
		ArrayList<KEComment> keCom = new ArrayList<KEComment>();
		try {
			// A null response gives an empty list without parsing.
			if (value != null) {
				JSONObject jsonObject = new JSONObject(value);
				JSONArray jsonArray = jsonObject.getJSONArray("data");

				for (int i = 0; i < jsonArray.length(); i++) {
					KEComment keComment;
					JSONObject jsonObject_comment = jsonArray.getJSONObject(i);

					keComment = getKEComment(jsonObject_comment);

					keCom.add(keComment);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keCom;
	}

	/**
	 * 取得评论数量(Q)
	 * 
	 * @param value
	 * @return
	 */
	public int getCommentNum(String value) {
		int commentNum = 0;
		try {
			JSONObject jsonObject = new JSONObject(value);
			// Returns 0 on any failure, which cannot be told apart from a real total of zero.
			commentNum = jsonObject.getInt("total");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commentNum;
	}

	/**
	 * 得到用户信息
	 * 
	 * @param value
	 * @return
	 */
	public ArrayList<User> getUser(String value) {
		ArrayList<User> array_list = new ArrayList<User>();
		try {
			JSONObject jsonObject = new JSONObject(value);
			JSONArray jsonArray = jsonObject.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {

				// "fs" is not "ziliao", so each array element is parsed as a top-level user.
				User user = getUser(jsonArray.getString(i), "fs");
				array_list.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array_list;
	}

	/**
	 * 从服务器中获得判断指定用户是否在另一用户关注列表中的结果
	 * 
	 * @param value
	 * @return 0：不在 1：在 2：相同用户
	 */
	public int getGuanzhuState(String value) {
		int data = 0;
		try {
			JSONObject jsonObject = new JSONObject(value);
			// Returns 0 on failure, the same value as "not in the list".
			data = jsonObject.getInt("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 判断添加关注是否以相同用户的身份
	 * 
	 * @param value
	 * @return
	 */
	public boolean isSame(String value) {
		try {
			JSONObject jsonObject = new JSONObject(value);
			// Only a data value of exactly "0" gives false. Any other value, a missing key or an
			// unparsable body gives true.
			if (jsonObject.getString("data").equals("0")) {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 更新Token
	 * 
	 * @param value
	 * @return
	 */
	public String getToken(String value) {
		String token = "";
		try {
			JSONObject jsonObject = new JSONObject(value);
			// Returns "" when the body or "data" cannot be read.
			token = jsonObject.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * 根据街道Id获取学校信息
	 * 
	 * @param value
	 * @return
	 */
	public ArrayList<School> getSchoolInfo(String value) {
		ArrayList<School> school = new ArrayList<School>();
		try {
			JSONObject jsonObject = new JSONObject(value);
			// An empty "data" text gives an empty list. A JSON null reads as "null", so the code
			// goes on to getJSONArray, which throws and is caught.
			if (!jsonObject.getString("data").equals("")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					School sch = new School();
					sch.setId(jsonArray.getJSONObject(i).getInt("id"));
					sch.setSchoolType(jsonArray.getJSONObject(i).getInt(
							"schoolType"));
					sch.setDistrictId(jsonArray.getJSONObject(i).getInt(
							"districtId"));
					sch.setShoolTo(jsonArray.getJSONObject(i).getInt("shoolTo"));

					// An encoding failure here keeps the numeric fields already set, and the
					// school is still added below.
					try {
						sch.setName(new String(jsonArray.getJSONObject(i)
								.getString("name").getBytes("iso-8859-1"),
								"utf-8"));
						// optString yields "" for a missing description instead of throwing,
						// unlike the other keys in this block.
						sch.setDescription(Tool.convertNull(new String(
								jsonArray.getJSONObject(i).optString("description")
										.getBytes("iso-8859-1"), "utf-8")));
						sch.setAddress(Tool.convertNull(new String(jsonArray
								.getJSONObject(i).getString("address")
								.getBytes("iso-8859-1"), "utf-8")));
						sch.setGroupId(Tool.convertNull(new String(jsonArray
								.getJSONObject(i).getString("groupId")
								.getBytes("iso-8859-1"), "utf-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					school.add(sch);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return school;
	}

	/**
	 * 消息中心 ---我发起的(Q)
	 * 
	 * @param value
	 * @return
	 */
	public ArrayList<KEComment> getXiaoXi_Send(String value) {
		ArrayList<KEComment> keCom = new ArrayList<KEComment>();
		try {

			JSONObject jsonObject = new JSONObject(value);
			JSONArray jsonArray = jsonObject.getJSONArray("data");

			// Each entry is a comment sent by the user. The branches below attach what it answers:
			// a reply comment, the topic, or a parent comment.
			if (jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					KEComment keComment = new KEComment();
					JSONObject jsonObject_comment = jsonArray.getJSONObject(i);

					keComment.setId(jsonObject_comment.getString("id"));
					keComment.setCommentTopicId(jsonObject_comment
							.getString("commentTopicId"));
					keComment.setReceiveUserId(jsonObject_comment
							.getString("receiveUserId"));
					// commentDate is read as text and converted with Integer.parseInt. A
					// non-numeric value throws NumberFormatException, which neither catch below
					// handles.
					keComment.setCommentDate(Integer
							.parseInt(jsonObject_comment
									.getString("commentDate")));
					keComment
							.setContent(new String(jsonObject_comment.getString(
									"content").getBytes("iso-8859-1"), "utf-8"));

					User u = null;
					// A commentUser that is empty after Tool.convertNull leaves the user null.
					// Otherwise it is parsed with type "comment".
					if (!(Tool.convertNull(jsonObject_comment
							.getString("commentUser")).equals(""))) {
						u = getUser(
								jsonObject_comment.getString("commentUser"),
								"comment");
					}
					keComment.setCommentUser(u);

					// The order of checks matters. A non-empty replyCommentId wins; otherwise an
					// empty parentId selects the topic, and a non-empty parentId selects the
					// parent comment. For example, replyCommentId "" with parentId "" reads
					// "comentTopic", spelled as the server key.
					if (!(Tool.convertNull(jsonObject_comment
							.getString("replyCommentId")).equals(""))) {
						KEComment replyComment = getKEComment(jsonObject_comment
								.getJSONObject("replyComment"));
						keComment.setReplyComment(replyComment);
						keComment.setReplyCommentId(jsonObject_comment
								.getString("replyCommentId"));
					} else {
						if ((Tool.convertNull(jsonObject_comment
								.getString("parentId")).equals(""))) {
							// The topic is parsed with type "comment", so getKETopic also fills in
							// its user.
							KETopic topic = getKETopic(jsonObject_comment
									.getJSONObject("comentTopic"), "comment");
							keComment.setComentTopic(topic);
						} else {
							KEComment coment = getKEComment(jsonObject_comment
									.getJSONObject("parent"));
							keComment.setParent(coment);
							keComment.setParentId(Tool
									.convertNull(jsonObject_comment
											.getString("parentId")));
						}
					}

					keCom.add(keComment);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return keCom;
	}

	/**
	 * 消息中心 ---我收到的
	 */
	public ArrayList<KEComment> getXiaoXi_Receive(String value) {
		ArrayList<KEComment> keCom = new ArrayList<KEComment>();
		try {
			JSONObject jsonObject = new JSONObject(value);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			if (jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					KEComment keComment = new KEComment();

					JSONObject jsonObject_comment = jsonArray.getJSONObject(i);

					keComment.setId(jsonObject_comment.getString("id"));
					keComment.setCommentTopicId(jsonObject_comment
							.getString("commentTopicId"));
					keComment.setReceiveUserId(jsonObject_comment
							.getString("receiveUserId"));
					keComment.setCommentUserId(jsonObject_comment
							.getString("commentUserId"));
					keComment.setCommentDate(Integer
							.parseInt(jsonObject_comment
									.getString("commentDate")));
					keComment
							.setContent(new String(jsonObject_comment.getString(
									"content").getBytes("iso-8859-1"), "utf-8"));

					// commentUser is parsed without an emptiness check. A JSON null yields text
					// that getUser cannot parse, and getUser then returns an empty User rather
					// than null.
					User u = getUser(jsonObject_comment.getString("commentUser"),
							"comment");
					keComment.setCommentUser(u);
					keComment.setCommentCount(jsonObject_comment
							.getInt("commentCount"));

					if (!(Tool.convertNull(jsonObject_comment
							.getString("replyCommentId")).equals(""))) {
						KEComment replyComment = getKEComment(jsonObject_comment
								.getJSONObject("replyComment"));
						keComment.setReplyComment(replyComment);
						keComment.setReplyCommentId(jsonObject_comment
								.getString("replyCommentId"));
					} else {
						// Checked in the order reply, parent, topic. When replyCommentId, parentId
						// and commentTopicId are all empty, none of the three is attached.
						if (!(Tool.convertNull(jsonObject_comment
								.getString("parentId")).equals(""))) {
							KEComment replyComment = getKEComment(jsonObject_comment
									.getJSONObject("parent"));
							keComment.setParent(replyComment);
							keComment.setParentId(jsonObject_comment
									.getString("parentId"));
						} else if (!(Tool.convertNull(
								jsonObject_comment.getString("commentTopicId"))
								.equals(""))) {
							KETopic comentTopic = getKETopic(jsonObject_comment
									.getJSONObject("comentTopic"), "comment");
							keComment.setComentTopic(comentTopic);
						}
					}

					keCom.add(keComment);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return keCom;
	}

	/**
	 * 消息中心 ---系统
	 */
	public ArrayList<KEComment> getXiaoXi_System(String value) {
		ArrayList<KEComment> keCom = new ArrayList<KEComment>();
		try {
			JSONObject jsonObject = new JSONObject(value);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject_sys = jsonArray.getJSONObject(i);
					KEComment keComment = new KEComment();
					keComment.setId(jsonObject_sys.getString("id"));
					keComment.setContent(new String(Tool.convertNull(
							jsonObject_sys.getString("content")).getBytes(
							"iso-8859-1"), "utf-8"));
					keComment.setCommentUserId(jsonObject_sys
							.getString("sendUserId"));
					keComment.setReceiveUserId(jsonObject_sys
							.getString("receiveUserId"));
					// Unlike the other message lists, the date here is read with getInt, and the
					// sender fields are mapped onto the comment fields.
					keComment.setCommentDate(jsonObject_sys.getInt("sendDate"));
					// "sys_xiaoxi" is not "ziliao", so the sender is read at the top level.
					keComment.setCommentUser(getUser(jsonObject_sys
							.getString("sendUser"), "sys_xiaoxi"));
					keCom.add(keComment);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return keCom;
	}

	/**
	 * 获取android客户端最新版本的下载地址和版本信息
	 * 
	 * @param value
	 * @return
	 */
	public Version getVersion(String value) {
		Version version = new Version();
		try {
			JSONObject jsonObject = new JSONObject(value);
			// The server key "desc" is stored through setDesp. On failure a Version with only its
			// earlier fields set is returned.
			JSONObject json = jsonObject.getJSONObject("data");
			version.setUrl(json.getString("url"));
			version.setVersionNum(json.getInt("versionNum"));
			version.setDesp(Tool.convertNull(new String(json.getString("desc")
					.getBytes("iso-8859-1"), "utf-8")));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 判断腾讯微博提交是否成功
	 */
	public boolean getTencentWeiboState(String value) {
		try {
			JSONObject jsonObject = new JSONObject(value);
			// Only an errcode of 0 counts as success. A missing errcode or an unparsable body
			// gives false.
			if (jsonObject.getInt("errcode") == 0) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取附近家长信息
	 * 
	 * @param value
	 * @return
	 */
	public ArrayList<Geo> getNearByUser(String value) {
		ArrayList<Geo> list = new ArrayList<Geo>();

		try {
			JSONObject jsonObject = new JSONObject(value);
			// An empty "user" array returns at once. Entries are read from that top-level array,
			// not from "data".
			if (jsonObject.getJSONArray("user").length() == 0) {
				return list;
			}
			for (int i = 0; i < jsonObject.getJSONArray("user").length(); i++) {
				JSONObject json = jsonObject.getJSONArray("user").getJSONObject(
						i);
				Geo g = new Geo();
				g.setName(json.getString("name"));
				g.setUserId(json.getString("userId"));
				g.setToken(json.getString("token"));
				g.setImage(json.getString("image"));
				g.setTime(json.getString("uploadtime"));
				g.setLatitude(json.getString("lat"));
				g.setLontitude(json.getString("lon"));
				// cityCode is read as text and converted with Integer.parseInt. A non-numeric
				// value throws NumberFormatException, which the catch below does not handle.
				g.setCityCode(Integer.parseInt(json.getString("cityCode")));
				list.add(g);
			}
			return list;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * JPush
	 */
	public String getJPushResult(String value) {
		String command = "";
		try {
			JSONObject jsonObject = new JSONObject(value);
			// Returns "" when "command" is missing or the body fails to parse.
			command = jsonObject.getString("command");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return command;
	}

	/**
	 * JPush Update
	 */
	public ArrayList<String> getJPushUpdateResult(String value) {
		ArrayList<String> str = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(value);
			// Index 0 holds the URL and index 1 the description. A missing "desc" leaves one
			// entry, and a missing "url" leaves none.
			str.add(jsonObject.getString("url"));
			str.add(jsonObject.getString("desc"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 微博登录
	 * 
	 * @param returnMsg
	 * @return
	 */
	public String getSinaWeiboUid(String returnMsg) {
		String uid = null;
		try {
			JSONObject jsonObject = new JSONObject(returnMsg);
			// Stays null when "uid" is missing or the body fails to parse.
			uid = jsonObject.getString("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uid;
	}

	/**
	 * All or nothing: any missing key, including gender, which is read last, discards the partly
	 * built user and returns null. These text fields are stored as they arrive, without the
	 * ISO-8859-1/UTF-8 recoding.
	 */
	public User getSinaWeiboUserInfo(String returnMsg) {
		JSONObject jsonObject = null;
		User user = null;
		try {
			jsonObject = new JSONObject(returnMsg);
			user = new User();

			String userId = jsonObject.getString("id");
			String name = jsonObject.getString("name");
			String description = jsonObject.getString("description");
			String profile_image_url = jsonObject
					.getString("profile_image_url");
			String avatar_large = jsonObject.getString("avatar_large");

			user.setId(userId);
			user.setLoginName(name);
			user.setSmallImg(profile_image_url);
			user.setMiddleImg(avatar_large);
			user.setDescription(description);
			user.setGender(jsonObject.getString("gender"));

		} catch (JSONException e) {
			e.printStackTrace();
			user = null;
		}
		return user;
	}

	/**
	 * QQ登录
	 */
	public User getQQUserInfo(String value, String openId) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(value);
			User user = new User();
			user.setId(openId);
			// An empty gender gives "". Any non-empty value other than "男" is stored as "女".
			if (!(Tool.convertNull(jsonObject.getString("gender")).equals(""))) {
				if (jsonObject.getString("gender").equals("男")) {
					user.setGender("男");
				} else {
					user.setGender("女");
				}
			} else {
				user.setGender("");
			}

			user.setSmallImg(jsonObject.getString("figureurl_qq_1"));
			user.setMiddleImg(jsonObject.getString("figureurl_qq_2"));
			user.setLoginName(jsonObject.getString("nickname"));
			// Returns only when every key is present; otherwise null is returned below.
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析包含openid的json字符串
	 */
	public HashMap<String, String> getQQOpenId(String openId) {
		JSONObject jsonObject = null;
		HashMap<String, String> resultMap = null;
		try {
			// The map is created before parsing, so any failure replaces it with null. A result is
			// either null or holds all three keys: openid, expires_in and access_token.
			resultMap = new HashMap<String, String>();
			jsonObject = new JSONObject(openId);
			resultMap.put("openid", jsonObject.getString("openid"));
			resultMap.put("expires_in", jsonObject.getString("expires_in"));
			resultMap.put("access_token", jsonObject.getString("access_token"));
		} catch (JSONException e) {
			e.printStackTrace();
			resultMap = null;
		}
		return resultMap;
	}
	public ShareModel getOpen_searchGroupShare(String value){
		ShareModel model=null;
		try {
			
			model=new ShareModel();
			JSONObject jsonObject = new JSONObject(value);
			// "data" is read as text and parsed again. This works both when data is a JSON object,
			// whose getString gives its JSON text, and when it is a string holding JSON.
			String data=jsonObject.getString("data");
			JSONObject obj = new JSONObject(data);
			model.setImageUrl(obj.getString("imageUrl"));
			// An encoding failure keeps the image URL already set. A JSON failure still returns
			// the model, since it is created before any parsing, so the result is never null.
			try {
				model.setTitle(new String(obj.getString("title").getBytes("iso-8859-1"), "utf-8"));
				model.setDesc(new String(obj.getString("desc").getBytes("iso-8859-1"), "utf-8"));
				model.setLink(new String(obj.getString("link").getBytes("iso-8859-1"), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}
}
