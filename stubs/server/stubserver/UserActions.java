package stubserver;

// Stands in for the app's backend: accounts, profiles, attention, system messages, suggestions, version check and positions.

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UserActions {

	/** The DES key the app encrypts passwords with (its first 8 UTF-8 bytes are the key). */
	static final String DES_KEY = "DES_KEY_";
	/** search_pos answers the users within this many km. */
	static final double RADIUS_KM = 10;

	private final Store s;

	public UserActions(Store store){
		s = store;
	}

	/** The reply of an action of this area, or null when the action is not one of them. */
	public Map<String, Object> run(String action, StubServer.Req r){
		Map<String, String> p = r.params;
		switch(action){
		case "login_login":
			return login(p);
		case "login_isExist":
			return Store.ok(s.userByName(p.get("loginName")) != null ? 1 : 0);
		case "login_register":
			return register(p);
		case "login_loginWithOtherPlatform":
			return otherPlatform(p);
		case "user_perfectInfoWithOtherPlatform":
			return perfectInfo(r);
		case "user_updateInfo":
			return updateInfo(r);
		case "user_searchById":
			return Store.ok(s.userJson(user(p.get("uid"))));
		case "user_isAttention":
			return Store.ok(attentionState(s.me(p).id, p.get("starId")));
		case "user_attention":
			return attention(p);
		case "user_removeAttention":
			return removeAttention(p);
		case "user_searchStars":
			return Store.ok(usersJson(Store.page(new ArrayList<String>(s.stars(user(p.get("uid")).id)), num(p, "page", 1), num(p, "count", 10))));
		case "user_searchFans":
			return Store.ok(usersJson(Store.page(s.fans(user(p.get("uid")).id), num(p, "page", 1), num(p, "count", 10))));
		case "system_serarchSystemMsg":
			return systemMessages(p);
		case "system_addSuggestion":
			return suggestion(p);
		case "open_checkVersion":
			return Store.ok(Json.obj("url", Store.FILES + Store.VERSION_APK, "versionNum", Store.VERSION_NUM, "desc", Store.VERSION_DESC));
		case "pos_upload_pos":
			return uploadPos(p);
		case "pos_search_pos":
			return searchPos(p);
		default:
			return null;
		}
	}

	static int num(Map<String, String> p, String key, int def){
		String v = p.get(key);
		if(v == null || v.equals("")){
			return def;
		}
		return Integer.parseInt(v.trim());
	}

	static String text(Map<String, String> p, String key){
		String v = p.get(key);
		return v == null ? "" : v;
	}

	Store.User user(String id){
		Store.User u = id == null ? null : s.users.get(id);
		if(u == null){
			throw new Store.Fail("no such user " + id);
		}
		return u;
	}

	List<Object> usersJson(List<String> ids){
		List<Object> list = Json.list();
		for(String id : ids){
			list.add(s.userJson(s.users.get(id)));
		}
		return list;
	}

	/** DES/ECB/PKCS5Padding of the Base64 text the app sends; the server keeps plain passwords. */
	static String decrypt(String base64){
		if(base64 == null){
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			byte[] key = new byte[8];
			System.arraycopy(DES_KEY.getBytes(StandardCharsets.UTF_8), 0, key, 0, 8);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
			byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64.replace(' ', '+')));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new Store.Fail("password cannot be decrypted");
		}
	}

	private Map<String, Object> login(Map<String, String> p){
		Store.User u = s.userByName(p.get("loginName"));
		if(u == null || !u.password.equals(decrypt(p.get("password")))){
			throw new Store.Fail("wrong loginName or password");
		}
		return Store.ok(s.userJson(u, s.newToken(u), 0, ""));
	}

	private Map<String, Object> register(Map<String, String> p){
		String name = text(p, "loginName");
		if(name.equals("") || s.userByName(name) != null){
			throw new Store.Fail("loginName empty or taken");
		}
		Store.User u = new Store.User();
		u.id = s.nextId();
		u.loginName = name;
		u.password = decrypt(p.get("password"));
		u.userType = num(p, "userType", 1);
		u.forumId = text(p, "forumId");
		s.users.put(u.id, u);
		return Store.ok(s.userJson(u, s.newToken(u), 0, ""));
	}

	/** Finds the account of a QQ/Sina id, or opens one with an empty loginName (profile to complete). */
	private Map<String, Object> otherPlatform(Map<String, String> p){
		String key = text(p, "platFormType") + ":" + text(p, "loginId");
		Store.User found = null;
		for(Store.User u : s.users.values()){
			if(u.platform.equals(key)){
				found = u;
			}
		}
		if(found == null){
			found = new Store.User();
			found.id = s.nextId();
			found.platform = key;
			s.users.put(found.id, found);
		}
		return Store.ok(s.userJson(found, s.newToken(found), 0, ""));
	}

	private Map<String, Object> perfectInfo(StubServer.Req r){
		Map<String, String> p = r.params;
		Store.User u = s.me(p);
		u.loginName = text(p, "loginName");
		u.gender = text(p, "gender");
		u.userType = num(p, "userType", u.userType);
		u.iconUrl = text(p, "icon");
		avatar(u, r);
		return Store.ok(s.userJson(u, p.get("token"), 0, ""));
	}

	/** The first uploaded file becomes the avatar. */
	private void avatar(Store.User u, StubServer.Req r){
		if(r.files.size() > 0){
			String[] urls = s.saveImage(r.files.get(0).data, r.files.get(0).ext);
			u.smallImg = urls[0];
			u.middleImg = urls[1];
			u.sourceImg = urls[2];
		}
	}

	/** Profile form: description, a teacher's school and classes, the children; rebuilds the user's groups. */
	private Map<String, Object> updateInfo(StubServer.Req r){
		Map<String, String> p = r.params;
		Store.User u = s.me(p);
		u.userType = num(p, "userType", u.userType);
		if(p.containsKey("description")){
			u.description = p.get("description");
		}
		u.classes.clear();
		u.schoolId = 0;
		if(u.userType == 2){
			u.schoolId = num(p, "groups[0].schoolId", 0);
			for(int i = 1; p.containsKey("groups[" + i + "].grade"); i++){
				String pre = "groups[" + i + "].";
				u.classes.add(new int[]{num(p, pre + "grade", 0), num(p, pre + "keclass", 0), num(p, pre + "course", 0)});
			}
		}
		List<Store.User> old = u.children;
		u.children = new ArrayList<Store.User>();
		for(int i = 0; p.containsKey("children[" + i + "].status"); i++){
			String pre = "children[" + i + "].";
			Store.User c = null;
			for(Store.User o : old){
				if(o.id.equals(p.get(pre + "id"))){
					c = o;
				}
			}
			if(c == null){
				c = new Store.User();
				c.id = s.nextId();
				c.child = true;
				c.userType = 0;
			}
			c.status = num(p, pre + "status", 1);
			c.name = text(p, pre + "name");
			c.birthDate = num(p, pre + "birthDate", 0);
			c.schoolId = c.status == 1 ? 0 : num(p, pre + "schoolId", 0);
			c.grade = c.status == 1 ? 0 : num(p, pre + "grade", 0);
			c.keclass = c.status == 1 ? 0 : num(p, pre + "keclass", 0);
			u.children.add(c);
		}
		avatar(u, r);
		s.joinGroups(u);
		return Store.ok(s.userJson(u, p.get("token"), 0, ""));
	}

	/** 0 not following, 1 following, 2 following each other. */
	int attentionState(String me, String star){
		if(!s.stars(me).contains(star)){
			return 0;
		}
		return s.stars(star).contains(me) ? 2 : 1;
	}

	private Map<String, Object> attention(Map<String, String> p){
		Store.User me = s.me(p);
		Store.User star = user(p.get("starId"));
		if(s.stars(me.id).add(star.id)){
			s.sysMsg(me.id, star.id, me.loginName + " 关注了你");
		}
		return Store.ok(attentionState(me.id, star.id));
	}

	private Map<String, Object> removeAttention(Map<String, String> p){
		Store.User me = s.me(p);
		s.stars(me.id).remove(p.get("starId"));
		return Store.ok(attentionState(me.id, p.get("starId")));
	}

	/**
	 * The caller's system messages, newest first, paged. firstDate is not a bound: the app keeps the time its screen
	 * opened for as long as the screen lives, and its refresh (pull, or an opened push) is there to show newer messages.
	 */
	private Map<String, Object> systemMessages(Map<String, String> p){
		Store.User me = s.me(p);
		List<Store.SysMsg> mine = new ArrayList<Store.SysMsg>();
		for(int i = s.sysMsgs.size() - 1; i >= 0; i--){
			Store.SysMsg m = s.sysMsgs.get(i);
			if(m.receiveUserId.equals(me.id)){
				mine.add(m);
			}
		}
		List<Object> list = Json.list();
		for(Store.SysMsg m : Store.page(mine, num(p, "page", 1), num(p, "count", 10))){
			list.add(Json.obj("id", m.id, "content", m.content, "sendUserId", m.sendUserId, "receiveUserId", m.receiveUserId,
					"sendDate", (int) (m.date / 1000), "sendUser", s.userJson(s.users.get(m.sendUserId))));
		}
		return Store.ok(list);
	}

	private Map<String, Object> suggestion(Map<String, String> p){
		Store.User me = s.me(p);
		s.suggestions.add(new String[]{me.id, text(p, "content")});
		return Store.ok(s.suggestions.size());
	}

	/** Keeps the caller's last position (upload_pos). */
	private Map<String, Object> uploadPos(Map<String, String> p){
		Store.User me = caller(p);
		Store.Pos pos = new Store.Pos();
		pos.userId = me.id;
		pos.name = text(p, "name");
		pos.image = p.containsKey("image") ? p.get("image") : me.smallImg;
		pos.uploadtime = text(p, "uploadtime");
		pos.lat = text(p, "lat");
		pos.lon = text(p, "lon");
		pos.cityCode = p.containsKey("cityCode") ? p.get("cityCode") : "0";
		s.positions.put(me.id, pos);
		return Store.ok(posJson(pos));
	}

	/** Other users with a stored position within RADIUS_KM of the given lat/lon, nearest first. */
	private Map<String, Object> searchPos(Map<String, String> p){
		final Store.User me = caller(p);
		Store.Pos own = s.positions.get(me.id);
		if(own == null && !p.containsKey("lat")){
			throw new Store.Fail("no position");
		}
		final double lat = Double.parseDouble(p.containsKey("lat") ? p.get("lat") : own.lat);
		final double lon = Double.parseDouble(p.containsKey("lon") ? p.get("lon") : own.lon);
		List<Store.Pos> near = new ArrayList<Store.Pos>();
		for(Store.Pos pos : s.positions.values()){
			if(!pos.userId.equals(me.id) && km(lat, lon, pos) <= RADIUS_KM){
				near.add(pos);
			}
		}
		near.sort(new java.util.Comparator<Store.Pos>(){
			@Override
			public int compare(Store.Pos a, Store.Pos b){
				return Double.compare(km(lat, lon, a), km(lat, lon, b));
			}
		});
		List<Object> list = Json.list();
		for(Store.Pos pos : near){
			list.add(posJson(pos));
		}
		return Json.obj("status", 1, "user", list);
	}

	/** upload_pos/search_pos name the caller by token, or by userId. */
	private Store.User caller(Map<String, String> p){
		if(s.tokens.containsKey(p.get("token"))){
			return s.me(p);
		}
		return user(p.get("userId"));
	}

	static double km(double lat, double lon, Store.Pos pos){
		double la = Math.toRadians(Double.parseDouble(pos.lat));
		double lo = Math.toRadians(Double.parseDouble(pos.lon));
		double la0 = Math.toRadians(lat);
		double lo0 = Math.toRadians(lon);
		double h = Math.pow(Math.sin((la - la0) / 2), 2) + Math.cos(la0) * Math.cos(la) * Math.pow(Math.sin((lo - lo0) / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	static Map<String, Object> posJson(Store.Pos pos){
		return Json.obj("name", pos.name, "userId", pos.userId, "token", "", "image", pos.image, "uploadtime", pos.uploadtime,
				"lat", pos.lat, "lon", pos.lon, "cityCode", pos.cityCode);
	}
}
