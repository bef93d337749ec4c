package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Server stand-in: pancypsy knowledge and news (news.do), comments, replies, likes, and favourites (user.do cmd 1009). */
class PsyNewsRoutes {

	static final String NEWS = "/xlzx/client/news.do";
	static final int PAGE_SIZE = 3;

	static void register(final StubServer s) {
		// categories: the request sends no cmd
		s.route(NEWS, "", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject out = new JsonObject();
				out.add("data", s.list("psy_news_sorts"));
				return out;
			}
		});
		// one page of a category's articles, with the banner
		s.route(NEWS, "1001", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray list = new JsonArray();
				for (JsonElement e : s.list("psy_news")) {
					if (e.getAsJsonObject().get("sort_id").getAsString().equals(req.get("sort_id"))) {
						list.add(article(s, e.getAsJsonObject()));
					}
				}
				JsonObject data = new JsonObject();
				data.add("ad", s.list("psy_news_ads"));
				data.add("news", StubServer.page(list, req.getInt("page", 1), PAGE_SIZE));
				JsonObject out = new JsonObject();
				out.add("data", data);
				return out;
			}
		});
		// an article; reading it counts a click
		s.route(NEWS, "1002", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject a = StubServer.find(s.list("psy_news"), "id", req.get("id", ""));
				if (a == null) {
					return "";
				}
				a.addProperty("clicks", a.get("clicks").getAsInt() + 1);
				return article(s, a);
			}
		});
		// one page of an article's comments
		s.route(NEWS, "1003", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject out = new JsonObject();
				out.add("new_comment", StubServer.page(comments(s, "note_id", req.get("id", ""), 0), req.getInt("page", 1), PAGE_SIZE));
				return out;
			}
		});
		// a comment, or with parent_id a reply (to reply_userId when sent)
		s.route(NEWS, "1004", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				int userId = req.getInt("user_id", -1);
				String details = req.get("details", "").trim();
				JsonObject user = StubServer.find(s.list("psy_users"), "id", "" + userId);
				if (user == null) {
					return message(0, "请先登录");
				}
				if (details.length() == 0) {
					return message(0, "评论内容不能为空");
				}
				if (StubServer.find(s.list("psy_news"), "id", req.get("id", "")) == null) {
					return message(0, "该资讯不存在");
				}
				JsonArray all = s.list("psy_news_comments");
				JsonObject c = new JsonObject();
				int id = 0;
				for (JsonElement e : all) {
					id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
				}
				c.addProperty("id", id + 1);
				c.addProperty("note_id", req.getInt("id", -1));
				c.addProperty("parent_id", req.getInt("parent_id", 0));
				c.addProperty("user_id", userId);
				c.add("nickName", user.get("nickName"));
				c.add("icon", user.get("icon"));
				JsonObject to = StubServer.find(all, "user_id", req.get("reply_userId", "-"));
				if (to != null) {
					c.addProperty("reply_nickName", to.get("nickName").getAsString());
				}
				c.addProperty("details", details);
				c.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				c.add("likers", new JsonArray());
				all.add(c);
				return message(1, "发表成功");
			}
		});
		// like, or take the like back when this user already likes it
		s.route(NEWS, "1005", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject c = StubServer.find(s.list("psy_news_comments"), "id", req.get("id", ""));
				if (c == null || StubServer.find(s.list("psy_users"), "id", req.get("user_id", "")) == null) {
					return message(0, "点赞失败");
				}
				JsonArray likers = c.getAsJsonArray("likers");
				for (int i = 0; i < likers.size(); i++) {
					if (likers.get(i).getAsString().equals(req.get("user_id"))) {
						likers.remove(i);
						return message(1, "点赞已取消");
					}
				}
				likers.add(req.getInt("user_id", -1));
				return message(1, "真的好赞");
			}
		});
		// a comment with one page of its replies, and the article it is on
		s.route(NEWS, "1006", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject c = StubServer.find(s.list("psy_news_comments"), "id", req.get("id", ""));
				if (c == null) {
					return "";
				}
				JsonObject view = comment(s, c);
				JsonObject out = new JsonObject();
				out.add("icon", view.get("icon"));
				out.add("nick_name", view.get("nickName"));
				out.add("time", view.get("time"));
				out.add("details", view.get("details"));
				out.add("this_clicks", view.get("clicks"));
				out.add("this_comment_number", view.get("comment_number"));
				JsonObject a = StubServer.find(s.list("psy_news"), "id", c.get("note_id").getAsString());
				JsonObject news = new JsonObject();
				news.add("id", a.get("id"));
				news.add("image", a.get("image"));
				news.add("title", a.get("title"));
				out.add("news", news);
				out.add("new_comment", StubServer.page(comments(s, "parent_id", req.get("id", ""), -1), req.getInt("page", 1), PAGE_SIZE));
				return out;
			}
		});
		// add an article to the user's favourites
		s.route("/xlzx/client/user.do", "1009", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				int userId = req.getInt("user_id", -1);
				if (StubServer.find(s.list("psy_users"), "id", "" + userId) == null
						|| StubServer.find(s.list("psy_news"), "id", req.get("id", "")) == null) {
					return message(0, "收藏失败");
				}
				JsonArray favs = s.list("psy_favourites");
				for (JsonElement e : favs) {
					JsonObject f = e.getAsJsonObject();
					if (f.get("user_id").getAsInt() == userId && f.get("id").getAsString().equals(req.get("id"))) {
						return message(2, "已收藏过了");
					}
				}
				JsonObject f = new JsonObject();
				f.addProperty("user_id", userId);
				f.addProperty("id", req.getInt("id", -1));
				f.addProperty("menu_id", req.getInt("menu_id", -1));
				f.addProperty("title", req.get("title", ""));
				favs.add(f);
				return message(1, "收藏成功");
			}
		});
	}

	/** An article as the lists and the detail show it; its comment count is counted. */
	static JsonObject article(StubServer s, JsonObject a) {
		JsonObject out = a.deepCopy();
		out.addProperty("comment_number", comments(s, "note_id", a.get("id").getAsString(), -1).size());
		return out;
	}

	/** The comments whose field equals value (with parent, only those under that parent), as the app shows them. */
	static JsonArray comments(StubServer s, String field, String value, int parent) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.list("psy_news_comments")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get(field).getAsString().equals(value) && (parent < 0 || c.get("parent_id").getAsInt() == parent)) {
				out.add(comment(s, c));
			}
		}
		return out;
	}

	static JsonObject comment(StubServer s, JsonObject c) {
		JsonObject out = c.deepCopy();
		out.remove("likers");
		out.addProperty("clicks", c.getAsJsonArray("likers").size());
		out.addProperty("status", c.has("reply_nickName") ? 1 : 0);
		out.addProperty("comment_number", comments(s, "parent_id", c.get("id").getAsString(), -1).size());
		return out;
	}

	static JsonObject message(int status, String message) {
		JsonObject out = new JsonObject();
		out.addProperty("status", status);
		out.addProperty("message", message);
		return out;
	}
}
