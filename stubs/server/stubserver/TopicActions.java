package stubserver;

// Stands in for the app's backend: topics, hot themes, comments and favourites.

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicActions {

	private final Store s;

	public TopicActions(Store store){
		s = store;
	}

	/** The reply of an action of this area, or null when the action is not one of them. */
	public Map<String, Object> run(String action, StubServer.Req r){
		Map<String, String> p = r.params;
		switch(action){
		case "topic_add":
			return add(r);
		case "topic_delete":
			return delete(p);
		case "topic_search":
			return search(p);
		case "topic_searchAttention":
			return searchAttention(p);
		case "topic_searchHot":
			return hots(p);
		case "topic_searchByHot":
			return searchByHot(p);
		case "topic_searchById":
			return Store.ok(s.topicJson(topic(p.get("topicId"))));
		case "topic_searchByUser":
			return searchByUser(p);
		case "topic_favorite":
			return favourite(p, true);
		case "topic_removeFavorite":
			return favourite(p, false);
		case "comment_add":
			return addComment(r);
		case "comment_delete":
			return deleteComment(p);
		case "comment_searchByTopic":
			return commentsByTopic(p);
		case "comment_searchByParent":
			return commentsByParent(p);
		case "comment_searchReceiveByUser":
			return messages(p, true);
		case "comment_searchCommentByUser":
			return messages(p, false);
		default:
			return null;
		}
	}

	static String id(Map<String, String> p, String key){
		String v = p.get(key);
		return v == null || v.equals("") || v.equals("null") ? null : v;
	}

	Store.Topic topic(String id){
		Store.Topic t = id == null ? null : s.topic(id);
		if(t == null){
			throw new Store.Fail("no such topic " + id);
		}
		return t;
	}

	Store.Comment comment(String id){
		Store.Comment c = id == null ? null : s.comment(id);
		if(c == null){
			throw new Store.Fail("no such comment " + id);
		}
		return c;
	}

	/** New post (topicType 1, maybe a forward), group discussion (3) or group notice (4); up to 3 images. */
	private Map<String, Object> add(StubServer.Req r){
		Map<String, String> p = r.params;
		Store.User me = s.me(p);
		Store.Topic t = new Store.Topic();
		t.type = UserActions.num(p, "topicType", 1);
		if(t.type != 1){
			t.groupId = id(p, "groupId");
			if(t.groupId == null || s.group(t.groupId) == null){
				throw new Store.Fail("no such group " + t.groupId);
			}
			// members post discussions (3); only the group's admins (ingroupStatus 4) post notices (4)
			int[] m = s.group(t.groupId).members.get(me.id);
			if(m == null || (t.type == 4 && m[0] != 4)){
				throw new Store.Fail("not allowed to post in this group");
			}
		}
		String forward = id(p, "forwardTopicId");
		if(forward != null){
			topic(forward).forwardCount++;
			t.forwardId = forward;
		}
		for(int i = 0; i < r.files.size() && i < 3; i++){
			t.images.add(s.saveImage(r.files.get(i).data, r.files.get(i).ext));
		}
		t.id = s.nextId();
		t.userId = me.id;
		t.content = UserActions.text(p, "content");
		t.date = s.stamp();
		s.topics.add(t);
		return Store.ok(s.topicJson(t));
	}

	/** Only the author deletes; the topic's comments and favourites go with it. */
	private Map<String, Object> delete(Map<String, String> p){
		Store.User me = s.me(p);
		Store.Topic t = topic(id(p, "topicId"));
		if(!t.userId.equals(me.id)){
			throw new Store.Fail("not your topic");
		}
		s.topics.remove(t);
		if(t.forwardId != null && s.topic(t.forwardId) != null){
			s.topic(t.forwardId).forwardCount--;
		}
		for(Store.Comment c : new ArrayList<Store.Comment>(s.comments)){
			if(c.topicId.equals(t.id)){
				s.comments.remove(c);
			}
		}
		for(String f : new ArrayList<String>(s.favourites)){
			if(f.endsWith(" " + t.id)){
				s.favourites.remove(f);
			}
		}
		return Store.ok(t.id);
	}

	/**
	 * Newest first, at most count: before lastTopicDate (load / more), or the newest after firstTopicDate (refresh).
	 * Without topicType the public feed (topicType 1); with topicType 3/4 that group's discussions/notices.
	 */
	private Map<String, Object> search(Map<String, String> p){
		String type = UserActions.text(p, "topicType");
		List<Store.Topic> pool = new ArrayList<Store.Topic>();
		for(Store.Topic t : s.topics){
			if(type.equals("") ? t.type == 1 : t.type == Integer.parseInt(type) && (t.type == 1 || t.groupId.equals(p.get("groupId")))){
				pool.add(t);
			}
		}
		return Store.ok(s.topicsJson(cursor(pool, p)));
	}

	private Map<String, Object> searchAttention(Map<String, String> p){
		Store.User me = s.me(p);
		List<Store.Topic> pool = new ArrayList<Store.Topic>();
		for(Store.Topic t : s.topics){
			if(t.type == 1 && s.stars(me.id).contains(t.userId)){
				pool.add(t);
			}
		}
		return Store.ok(s.topicsJson(cursor(pool, p)));
	}

	/** pool is oldest first (publish order). */
	static List<Store.Topic> cursor(List<Store.Topic> pool, Map<String, String> p){
		int count = UserActions.num(p, "count", 10);
		List<Store.Topic> out = new ArrayList<Store.Topic>();
		if(p.containsKey("firstTopicDate")){
			long first = Long.parseLong(p.get("firstTopicDate"));
			for(int i = pool.size() - 1; i >= 0 && out.size() < count; i--){
				if(pool.get(i).date > first){
					out.add(pool.get(i));
				}
			}
		}else{
			long last = p.containsKey("lastTopicDate") ? Long.parseLong(p.get("lastTopicDate")) : Long.MAX_VALUE;
			for(int i = pool.size() - 1; i >= 0 && out.size() < count; i--){
				if(pool.get(i).date < last){
					out.add(pool.get(i));
				}
			}
		}
		return out;
	}

	/** Topics up to firstDate (ms), newest first. */
	static List<Store.Topic> upTo(List<Store.Topic> newestFirst, Map<String, String> p){
		long first = p.containsKey("firstDate") ? Long.parseLong(p.get("firstDate")) : Long.MAX_VALUE;
		List<Store.Topic> out = new ArrayList<Store.Topic>();
		for(Store.Topic t : newestFirst){
			if(t.date <= first){
				out.add(t);
			}
		}
		return out;
	}

	private Map<String, Object> hots(Map<String, String> p){
		List<Object> list = Json.list();
		for(Store.Hot h : Store.page(s.hots, UserActions.num(p, "page", 1), UserActions.num(p, "count", 10))){
			list.add(Json.obj("id", h.id, "hotName", h.name, "hotTopic", h.keyword,
					"imageUrl", Store.img(Store.FILES + h.image + "_s.png", Store.FILES + h.image + "_m.png", Store.FILES + h.image + "_o.png")));
		}
		return Store.ok(list);
	}

	/** A hot theme's topics: feed topics whose content holds its keyword. */
	private Map<String, Object> searchByHot(Map<String, String> p){
		Store.Hot hot = null;
		for(Store.Hot h : s.hots){
			if(h.id.equals(p.get("hotId"))){
				hot = h;
			}
		}
		if(hot == null){
			throw new Store.Fail("no such hot theme");
		}
		List<Store.Topic> pool = new ArrayList<Store.Topic>();
		for(int i = s.topics.size() - 1; i >= 0; i--){
			Store.Topic t = s.topics.get(i);
			if(t.type == 1 && t.content.contains(hot.keyword)){
				pool.add(t);
			}
		}
		pool = upTo(pool, p);
		return Store.ok(s.topicsJson(Store.page(pool, UserActions.num(p, "page", 1), UserActions.num(p, "count", 10))));
	}

	/** A user's feed topics (uid, or the caller without uid), paged; morePageCount = pages left after this one. */
	private Map<String, Object> searchByUser(Map<String, String> p){
		String uid = id(p, "uid");
		if(uid == null){
			uid = s.me(p).id;
		}
		List<Store.Topic> pool = upTo(s.userTopics(uid), p);
		int page = UserActions.num(p, "page", 1);
		int count = UserActions.num(p, "count", 10);
		int left = Math.max(0, pool.size() - page * count);
		Map<String, Object> reply = Store.ok(s.topicsJson(Store.page(pool, page, count)));
		reply.put("morePageCount", (left + count - 1) / count);
		return reply;
	}

	private Map<String, Object> favourite(Map<String, String> p, boolean add){
		Store.User me = s.me(p);
		Store.Topic t = topic(id(p, "topicId"));
		String key = me.id + " " + t.id;
		if(add && s.favourites.add(key)){
			t.favoriteCount++;
		}
		if(!add && s.favourites.remove(key)){
			t.favoriteCount--;
		}
		return Store.ok(s.favourites.contains(key) ? 1 : 0);
	}

	/** A comment on a topic, or a reply (parentId, maybe replyCommentId); counted on the topic or the parent comment. */
	private Map<String, Object> addComment(StubServer.Req r){
		Map<String, String> p = r.params;
		Store.User me = s.me(p);
		Store.Topic t = topic(id(p, "commentTopicId"));
		Store.Comment c = new Store.Comment();
		c.topicId = t.id;
		c.parentId = id(p, "parentId");
		c.replyCommentId = id(p, "replyCommentId");
		Store.Comment reply = c.replyCommentId == null ? null : comment(c.replyCommentId);
		if(c.parentId == null && reply != null){
			// a reply to a reply sent without its thread joins the thread of the comment it answers
			c.parentId = reply.parentId != null ? reply.parentId : reply.id;
		}
		Store.Comment parent = c.parentId == null ? null : comment(c.parentId);
		c.receiveUserId = id(p, "receiveUserId");
		if(c.receiveUserId == null){
			c.receiveUserId = reply != null ? reply.userId : parent != null ? parent.userId : t.userId;
		}
		for(int i = 0; i < r.files.size() && i < 3; i++){
			c.images.add(s.saveImage(r.files.get(i).data, r.files.get(i).ext));
		}
		if(parent != null){
			parent.commentCount++;
		}else{
			t.commentCount++;
		}
		c.id = s.nextId();
		c.userId = me.id;
		c.content = UserActions.text(p, "content");
		c.date = s.stamp();
		s.comments.add(c);
		return Store.ok(s.commentJson(c));
	}

	/** The author or the receiver deletes a comment; replies under it or to it go too. */
	private Map<String, Object> deleteComment(Map<String, String> p){
		Store.User me = s.me(p);
		Store.Comment c = comment(id(p, "commentId"));
		if(!me.id.equals(c.userId) && !me.id.equals(c.receiveUserId)){
			throw new Store.Fail("not your comment");
		}
		remove(c);
		return Store.ok(c.id);
	}

	private void remove(Store.Comment c){
		if(!s.comments.remove(c)){
			return;
		}
		if(c.parentId != null){
			if(s.comment(c.parentId) != null){
				s.comment(c.parentId).commentCount--;
			}
		}else if(s.topic(c.topicId) != null){
			s.topic(c.topicId).commentCount--;
		}
		for(Store.Comment o : new ArrayList<Store.Comment>(s.comments)){
			if(c.id.equals(o.parentId) || c.id.equals(o.replyCommentId)){
				remove(o);
			}
		}
	}

	private List<Object> commentsJson(List<Store.Comment> list){
		List<Object> out = Json.list();
		for(Store.Comment c : list){
			out.add(s.commentJson(c));
		}
		return out;
	}

	/** A topic's top-level comments, newest first; total = how many there are. */
	private Map<String, Object> commentsByTopic(Map<String, String> p){
		Store.Topic t = topic(id(p, "commentTopicId"));
		List<Store.Comment> pool = new ArrayList<Store.Comment>();
		for(int i = s.comments.size() - 1; i >= 0; i--){
			Store.Comment c = s.comments.get(i);
			if(c.topicId.equals(t.id) && c.parentId == null){
				pool.add(c);
			}
		}
		Map<String, Object> reply = Store.ok(commentsJson(Store.page(pool, UserActions.num(p, "page", 1), UserActions.num(p, "count", 10))));
		reply.put("total", pool.size());
		return reply;
	}

	private Map<String, Object> commentsByParent(Map<String, String> p){
		Store.Comment parent = comment(id(p, "parentId"));
		List<Store.Comment> pool = new ArrayList<Store.Comment>();
		for(int i = s.comments.size() - 1; i >= 0; i--){
			Store.Comment c = s.comments.get(i);
			if(parent.id.equals(c.parentId)){
				pool.add(c);
			}
		}
		return Store.ok(commentsJson(Store.page(pool, UserActions.num(p, "page", 1), UserActions.num(p, "count", 10))));
	}

	/** Comments the caller received (receiveUserId) or sent, newest first. */
	private Map<String, Object> messages(Map<String, String> p, boolean received){
		Store.User me = s.me(p);
		List<Store.Comment> pool = new ArrayList<Store.Comment>();
		for(int i = s.comments.size() - 1; i >= 0; i--){
			Store.Comment c = s.comments.get(i);
			if(me.id.equals(received ? c.receiveUserId : c.userId)){
				pool.add(c);
			}
		}
		List<Object> list = Json.list();
		for(Store.Comment c : Store.page(pool, UserActions.num(p, "page", 1), UserActions.num(p, "count", 10))){
			list.add(s.messageJson(c));
		}
		return Store.ok(list);
	}
}
