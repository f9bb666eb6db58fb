package stubserver;

// Stands in for the app's backend: groups (school and class groups derived from the profiles), schools and group sharing.

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GroupActions {

	private final Store s;

	public GroupActions(Store store){
		s = store;
	}

	/** The reply of an action of this area, or null when the action is not one of them. */
	public Map<String, Object> run(String action, StubServer.Req r){
		Map<String, String> p = r.params;
		switch(action){
		case "group_searchByUser":
			return byUser(p);
		case "group_searchUsers":
			return members(p);
		case "group_removeUser":
			return removeUser(p);
		case "open_searchSchool":
			return searchSchool(p);
		case "group_addSchool":
			return addSchool(p);
		case "open_searchGroupShare":
			return share(p);
		default:
			return null;
		}
	}

	Store.Group group(String id){
		Store.Group g = id == null ? null : s.group(id);
		if(g == null){
			throw new Store.Fail("no such group " + id);
		}
		return g;
	}

	/** The caller's groups: per school the school group, then its classes. */
	private Map<String, Object> byUser(Map<String, String> p){
		Store.User me = s.me(p);
		List<Store.Group> mine = new ArrayList<Store.Group>();
		for(Store.Group g : s.groups.values()){
			if(g.members.containsKey(me.id)){
				mine.add(g);
			}
		}
		mine.sort(new Comparator<Store.Group>(){
			@Override
			public int compare(Store.Group a, Store.Group b){
				if(a.schoolId != b.schoolId){
					return a.schoolId - b.schoolId;
				}
				if(a.grade != b.grade){
					return a.grade - b.grade;
				}
				return a.keclass - b.keclass;
			}
		});
		List<Object> list = Json.list();
		for(Store.Group g : mine){
			int[] m = g.members.get(me.id);
			list.add(s.groupJson(g, m[0], m[1]));
		}
		return Store.ok(list);
	}

	/** A member's relation to the group: "老师" for teachers, "<child>的家长" for parents. */
	String relation(Store.User u, Store.Group g){
		if(u.userType == 2 || g.members.get(u.id)[0] == 4){
			return "老师";
		}
		for(Store.User c : u.children){
			if(c.status > 1 && c.schoolId == g.schoolId && (g.groupType == 2 || (c.grade == g.grade && c.keclass == g.keclass))){
				return c.name + "的家长";
			}
		}
		return "";
	}

	private Map<String, Object> members(Map<String, String> p){
		s.me(p);
		Store.Group g = group(p.get("groupId"));
		List<Object> list = Json.list();
		for(Map.Entry<String, int[]> e : g.members.entrySet()){
			Store.User u = s.users.get(e.getKey());
			list.add(s.userJson(u, "", e.getValue()[0], relation(u, g)));
		}
		return Store.ok(list);
	}

	/** Group admins (ingroupStatus 4) remove a member; the member gets a system message. */
	private Map<String, Object> removeUser(Map<String, String> p){
		Store.User me = s.me(p);
		Store.Group g = group(p.get("groupId"));
		int[] mine = g.members.get(me.id);
		if(mine == null || mine[0] != 4){
			throw new Store.Fail("not an admin of this group");
		}
		String removed = p.get("removeUserId");
		if(g.members.remove(removed) == null){
			throw new Store.Fail("not a member");
		}
		s.sysMsg(me.id, removed, me.loginName + " 将你移出了" + s.groupName(g));
		return Store.ok(removed);
	}

	/** Schools of a type (status) in a district (districtId) or by name (schoolName), count a page. */
	private Map<String, Object> searchSchool(Map<String, String> p){
		int type = UserActions.num(p, "status", 0);
		List<Store.School> found = new ArrayList<Store.School>();
		for(Store.School sc : s.schools.values()){
			if(type != 0 && sc.schoolType != type){
				continue;
			}
			if(p.containsKey("districtId") ? sc.districtId == UserActions.num(p, "districtId", 0) : sc.name.contains(UserActions.text(p, "schoolName"))){
				found.add(sc);
			}
		}
		List<Object> list = Json.list();
		for(Store.School sc : Store.page(found, UserActions.num(p, "page", 1), UserActions.num(p, "count", 30))){
			Store.Group g = s.groups.get("2:" + sc.id);
			list.add(Json.obj("id", sc.id, "schoolType", sc.schoolType, "districtId", sc.districtId, "shoolTo", 0,
					"name", sc.name, "address", sc.address, "groupId", g == null ? null : g.id));
		}
		return Store.ok(list);
	}

	private Map<String, Object> addSchool(Map<String, String> p){
		s.me(p);
		Store.School sc = new Store.School();
		for(Integer id : s.schools.keySet()){
			sc.id = Math.max(sc.id, id);
		}
		sc.id++;
		sc.name = UserActions.text(p, "name");
		sc.schoolType = UserActions.num(p, "schoolType", 2);
		sc.districtId = UserActions.num(p, "districtId", 0);
		sc.address = "";
		s.schools.put(sc.id, sc);
		return Store.ok(sc.id);
	}

	/** What a group share carries: the group's logo, its name, its latest notice (or description), its page. */
	private Map<String, Object> share(Map<String, String> p){
		Store.Group g = group(p.get("groupId"));
		Map<String, Object> json = s.groupJson(g, 0, 0);
		String notice = (String) json.get("notice");
		@SuppressWarnings("unchecked")
		Map<String, Object> image = (Map<String, Object>) json.get("imageUrl");
		return Store.ok(Json.obj("imageUrl", image.get("smallImg"), "title", json.get("name"),
				"desc", notice.equals("") ? json.get("description") : notice, "link", Store.SHARE + "group/" + g.id));
	}
}
