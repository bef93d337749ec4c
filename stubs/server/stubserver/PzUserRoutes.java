package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Server stand-in: the panzijia person centre (user.do): login (no cmd), logout (1002), profile
 * (1003, 1004), collection menus (1007), collected articles (1008, 1006),
 * my comments (1010, 1011) and addresses (1012, 1013, 1014). The release menus and releases
 * (1005) are in PsyPersonRoutes, the favourite itself (1009) in PzNewsRoutes.
 */
class PzUserRoutes {

	static final String USER_DO = "/pinla/client/user.do";
	static final int PAGE_SIZE = 5;

	static void register(final StubServer s) {
		s.route(USER_DO, "", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject user = StubServer.find(s.list("pz_users"), "account", req.get("user_name", ""));
				if (user == null) {
					return PsyNewsRoutes.message(0, "用户不存在");
				}
				if (!user.get("password").getAsString().equals(req.get("password"))) {
					return PsyNewsRoutes.message(0, "密码错误");
				}
				user.addProperty("token", "t" + user.get("id").getAsString() + "-" + System.nanoTime());
				JsonObject out = PsyNewsRoutes.message(1, "登录成功");
				out.add("id", user.get("id"));
				out.add("token", user.get("token"));
				return out;
			}
		});
		s.route(USER_DO, "1002", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject user = user(s, req.get("id", ""));
				if (user == null) {
					return PsyNewsRoutes.message(1, "用户不存在");
				}
				user.remove("token");
				return PsyNewsRoutes.message(0, "注销成功");
			}
		});
		s.route(USER_DO, "1003", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject user = user(s, req.get("id", ""));
				if (user == null) {
					return "";
				}
				JsonObject profile = user.deepCopy();
				profile.remove("password");
				profile.remove("token");
				return profile;
			}
		});
		// nickname, address or (multipart pics[]) avatar
		s.route(USER_DO, "1004", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject user = user(s, req.get("id", ""));
				if (user == null) {
					return PsyNewsRoutes.message(0, "用户不存在");
				}
				if (!req.files.isEmpty()) {
					user.addProperty("icon", s.keepUpload(req.files.get(0)));
				}
				if (req.params.containsKey("nick_name")) {
					if (req.get("nick_name").trim().length() == 0) {
						return PsyNewsRoutes.message(0, "昵称不能为空");
					}
					user.addProperty("nickName", req.get("nick_name"));
				}
				if (req.params.containsKey("receive_address")) {
					user.addProperty("address", req.get("receive_address"));
				}
				return PsyNewsRoutes.message(1, "修改成功");
			}
		});
		// the menus a user collects in: the menu file's news rows (menu_style 2)
		s.route(USER_DO, "1007", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				return menus(s, 2, 2);
			}
		});
		StubServer.Route collections = new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray list = new JsonArray();
				for (JsonElement e : s.list("pz_favourites")) {
					JsonObject f = e.getAsJsonObject();
					JsonObject a = StubServer.find(s.list("pz_news"), "id", f.get("id").getAsString());
					if (a != null && f.get("user_id").getAsString().equals(req.get("user_id"))
							&& f.get("menu_id").getAsString().equals(req.get("menu_id"))) {
						JsonObject c = new JsonObject();
						c.add("collection_id", a.get("id"));
						c.add("menu_id", f.get("menu_id"));
						c.addProperty("port", req.get("port"));
						c.add("collection_image", a.get("image"));
						c.add("collection_title", a.get("title"));
						c.add("clicks", a.get("clicks"));
						c.addProperty("comment_number", PzNewsRoutes.comments(s, a.get("id").getAsString()).size());
						list.add(c);
					}
				}
				JsonObject out = new JsonObject();
				out.add("my_collection", StubServer.page(list, req.getInt("page", 1), PAGE_SIZE));
				return out;
			}
		};
		s.route(USER_DO, "1008", collections);
		s.route(USER_DO, "1006", collections);
		s.route(USER_DO, "1010", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray list = new JsonArray();
				for (JsonElement e : s.list("pz_news_comments")) {
					JsonObject c = e.getAsJsonObject();
					JsonObject a = StubServer.find(s.list("pz_news"), "id", c.get("note_id").getAsString());
					if (a != null && c.get("user_id").getAsString().equals(req.get("user_id"))) {
						JsonObject out = new JsonObject();
						out.add("id", c.get("id"));
						out.add("port", newsPort(s));
						out.add("icon", c.get("icon"));
						out.add("nick_name", c.get("nickName"));
						out.add("time", c.get("time"));
						out.add("details", c.get("details"));
						JsonObject news = new JsonObject();
						for (String k : new String[] { "id", "title", "image" }) {
							news.add(k, a.get(k));
						}
						out.add("news", news);
						list.add(out);
					}
				}
				JsonObject out = new JsonObject();
				out.add("comment", StubServer.page(list, req.getInt("page", 1), PAGE_SIZE));
				return out;
			}
		});
		s.route(USER_DO, "1011", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				return remove(s.list("pz_news_comments"), req.get("id", "")) ? PsyNewsRoutes.message(1, "删除成功")
						: PsyNewsRoutes.message(0, "评论不存在");
			}
		});
		s.route(USER_DO, "1012", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray list = new JsonArray();
				for (JsonElement e : s.list("pz_addresses")) {
					if (e.getAsJsonObject().get("user_id").getAsString().equals(req.get("user_id"))) {
						list.add(e);
					}
				}
				JsonObject out = new JsonObject();
				out.add("data", list);
				return out;
			}
		});
		// add (no id) or change (id) an address; status 1 makes it the user's only default
		s.route(USER_DO, "1013", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				String userId = req.get("user_id", "");
				if (user(s, userId) == null) {
					return PsyNewsRoutes.message(0, "请先登录");
				}
				if (req.get("receive_address", "").trim().length() == 0) {
					return PsyNewsRoutes.message(0, "收货地址不能为空");
				}
				JsonArray all = s.list("pz_addresses");
				JsonObject a;
				if (req.get("id", "").length() == 0) {
					int id = 0;
					for (JsonElement e : all) {
						id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
					}
					a = new JsonObject();
					a.addProperty("id", id + 1);
					a.addProperty("user_id", Integer.parseInt(userId));
					a.addProperty("app_id", req.getInt("app_id", 0));
					all.add(a);
				} else {
					a = StubServer.find(all, "id", req.get("id"));
					if (a == null || !a.get("user_id").getAsString().equals(userId)) {
						return PsyNewsRoutes.message(0, "地址不存在");
					}
				}
				int status = req.getInt("status", 0);
				if (status == 1) {
					for (JsonElement e : all) {
						if (e.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
							e.getAsJsonObject().addProperty("status", 0);
						}
					}
				}
				for (String k : new String[] { "receive_name", "receive_phone", "receive_address" }) {
					a.addProperty(k, req.get(k, ""));
				}
				a.addProperty("status", status);
				return PsyNewsRoutes.message(1, "保存成功");
			}
		});
		s.route(USER_DO, "1014", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				return remove(s.list("pz_addresses"), req.get("id", "")) ? PsyNewsRoutes.message(1, "删除成功")
						: PsyNewsRoutes.message(0, "地址不存在");
			}
		});
	}

	/** The menu file's rows of either style, each with the menu_id of its port as id. */
	static JsonArray menus(StubServer s, int style, int other) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.state.getAsJsonObject("menu").getAsJsonArray("data")) {
			JsonObject m = e.getAsJsonObject();
			int at = m.get("menu_style").getAsInt();
			if (at == style || at == other) {
				JsonObject r = m.deepCopy();
				String port = m.get("port").getAsString();
				r.addProperty("id", Integer.parseInt(port.substring(port.indexOf("menu_id=") + 8)));
				out.add(r);
			}
		}
		return out;
	}

	static JsonObject user(StubServer s, String id) {
		return StubServer.find(s.list("pz_users"), "id", id);
	}

	static JsonElement newsPort(StubServer s) {
		for (JsonElement e : s.state.getAsJsonObject("menu").getAsJsonArray("data")) {
			if (e.getAsJsonObject().get("menu_style").getAsInt() == 2) {
				return e.getAsJsonObject().get("port");
			}
		}
		return null;
	}

	static boolean remove(JsonArray all, String id) {
		JsonObject o = StubServer.find(all, "id", id);
		return o != null && all.remove(o);
	}
}
