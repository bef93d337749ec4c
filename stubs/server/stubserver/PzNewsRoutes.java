package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Server stand-in: panzijia news (news.do): categories, article lists, articles, comments; favourites (user.do cmd 1009). */
class PzNewsRoutes {

	static final String NEWS = "/pinla/client/news.do";
	static final int PAGE_SIZE = 3;

	static void register(final StubServer s) {
		// the app's categories: the request sends app_id and no cmd
		s.route(NEWS, "", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray sorts = new JsonArray();
				for (JsonElement e : s.list("pz_news_sorts")) {
					if (e.getAsJsonObject().get("app_id").getAsString().equals(req.get("app_id"))) {
						sorts.add(e);
					}
				}
				JsonObject out = new JsonObject();
				out.add("data", sorts);
				return out;
			}
		});
		// one page of a category's articles, with the banner
		s.route(NEWS, "1001", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray list = new JsonArray();
				for (JsonElement e : s.list("pz_news")) {
					if (e.getAsJsonObject().get("sort_id").getAsString().equals(req.get("sort_id"))) {
						list.add(article(s, e.getAsJsonObject()));
					}
				}
				JsonObject data = new JsonObject();
				data.add("ad", s.list("pz_news_ads"));
				data.add("news", StubServer.page(list, req.getInt("page", 1), PAGE_SIZE));
				JsonObject out = new JsonObject();
				out.add("data", data);
				return out;
			}
		});
		// an article; reading it counts a click
		s.route(NEWS, "1002", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject a = StubServer.find(s.list("pz_news"), "id", req.get("id", ""));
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
				out.add("new_comment", StubServer.page(comments(s, req.get("id", "")), req.getInt("page", 1), PAGE_SIZE));
				return out;
			}
		});
		// a comment by a known user on an existing article
		s.route(NEWS, "1004", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject user = StubServer.find(s.list("pz_users"), "id", req.get("user_id", ""));
				String details = req.get("details", "").trim();
				if (user == null) {
					return PsyNewsRoutes.message(0, "请先登录");
				}
				if (details.length() == 0) {
					return PsyNewsRoutes.message(0, "评论内容不能为空");
				}
				if (StubServer.find(s.list("pz_news"), "id", req.get("id", "")) == null) {
					return PsyNewsRoutes.message(0, "该资讯不存在");
				}
				JsonArray all = s.list("pz_news_comments");
				JsonObject c = new JsonObject();
				c.addProperty("id", all.size() + 1);
				c.addProperty("note_id", req.getInt("id", -1));
				c.add("user_id", user.get("id"));
				c.add("nickName", user.get("nickName"));
				c.add("icon", user.get("icon"));
				c.addProperty("details", details);
				c.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				all.add(c);
				return PsyNewsRoutes.message(1, "发表成功");
			}
		});
		// add an article to a user's favourites, once
		s.route("/pinla/client/user.do", "1009", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				String userId = req.get("user_id", "");
				if (StubServer.find(s.list("pz_users"), "id", userId) == null
						|| StubServer.find(s.list("pz_news"), "id", req.get("id", "")) == null) {
					return PsyNewsRoutes.message(0, "收藏失败");
				}
				JsonArray favs = s.list("pz_favourites");
				for (JsonElement e : favs) {
					JsonObject f = e.getAsJsonObject();
					if (f.get("user_id").getAsString().equals(userId) && f.get("id").getAsString().equals(req.get("id"))) {
						return PsyNewsRoutes.message(2, "已收藏过了");
					}
				}
				JsonObject f = new JsonObject();
				for (String k : new String[] { "user_id", "id", "app_id", "menu_id", "title" }) {
					f.addProperty(k, req.get(k, ""));
				}
				favs.add(f);
				return PsyNewsRoutes.message(1, "收藏成功");
			}
		});
	}

	/** An article as the lists and the detail show it; its comments are counted. */
	static JsonObject article(StubServer s, JsonObject a) {
		JsonObject out = a.deepCopy();
		out.addProperty("comment_number", comments(s, a.get("id").getAsString()).size());
		return out;
	}

	static JsonArray comments(StubServer s, String noteId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.list("pz_news_comments")) {
			if (e.getAsJsonObject().get("note_id").getAsString().equals(noteId)) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				c.addProperty("status", 0);
				c.addProperty("clicks", 0);
				c.addProperty("comment_number", 0);
				out.add(c);
			}
		}
		return out;
	}
}
