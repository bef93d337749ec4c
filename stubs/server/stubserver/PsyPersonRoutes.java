package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Server stand-in: the pancypsy person centre on user.do (logout 1002, profile and avatar 1004,
 * release and collection menus 1005/1007, collected articles 1008, my questions 1012, my
 * answers 1014, delete an answer 1015), and the panzijia person centre's "my releases" (cmd 1005:
 * without menu_id the release menus, with it the user's releases in that menu).
 */
class PsyPersonRoutes {

	static final String USER = "/xlzx/client/user.do";
	static final int PAGE_SIZE = 2;

	static void register(final StubServer s) {
		s.route(USER, "1002", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				if (user(s, req.get("id", "")) == null) {
					return PsyUserRoutes.message(1, "用户不存在", 0);
				}
				return PsyUserRoutes.message(0, "注销成功", req.getInt("id", 0));
			}
		});
		// profile change: an uploaded avatar (pics[]), the nickname, or phone, address and intro
		s.route(USER, "1004", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject user = user(s, req.get("id", ""));
				if (user == null) {
					return PsyUserRoutes.message(0, "用户不存在", 0);
				}
				if (!req.files.isEmpty()) {
					user.addProperty("icon", s.keepUpload(req.files.get(0)));
				} else if (req.params.containsKey("nick_name")) {
					if (req.get("nick_name", "").trim().length() == 0) {
						return PsyUserRoutes.message(0, "昵称不能为空", 0);
					}
					user.addProperty("nickName", req.get("nick_name").trim());
				} else {
					for (String key : new String[] { "phone", "address", "intro" }) {
						if (req.get(key, "").trim().length() == 0) {
							return PsyUserRoutes.message(0, "资料不能为空", 0);
						}
					}
					for (String key : new String[] { "phone", "address", "intro" }) {
						user.addProperty(key, req.get(key).trim());
					}
				}
				return PsyUserRoutes.message(1, "修改成功", user.get("id").getAsInt());
			}
		});
		s.route(USER, "1005", menus(s, "psy_menus", true));
		s.route(USER, "1007", menus(s, "psy_menus", false));
		StubServer.Route collections = new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray all = new JsonArray();
				for (JsonElement e : s.list("psy_favourites")) {
					JsonObject f = e.getAsJsonObject();
					JsonObject a = StubServer.find(s.list("psy_news"), "id", f.get("id").getAsString());
					if (f.get("user_id").getAsString().equals(req.get("user_id")) && a != null) {
						a = PsyNewsRoutes.article(s, a);
						JsonObject c = new JsonObject();
						c.add("collection_id", a.get("id"));
						c.add("menu_id", f.get("menu_id"));
						c.addProperty("port", s.base() + "/xlzx/client/news.do?menu_id=" + f.get("menu_id").getAsString());
						c.add("collection_image", a.get("image"));
						c.add("collection_title", a.get("title"));
						c.add("clicks", a.get("clicks"));
						c.add("comment_number", a.get("comment_number"));
						all.add(c);
					}
				}
				JsonObject out = new JsonObject();
				out.add("my_collection", StubServer.page(all, req.getInt("page", 1), PAGE_SIZE));
				return out;
			}
		};
		s.route(USER, "1008", collections);
		// the questions the user asked, newest first
		s.route(USER, "1012", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray all = new JsonArray();
				JsonArray questions = s.list("psy_questions");
				for (int i = questions.size() - 1; i >= 0; i--) {
					JsonObject q = questions.get(i).getAsJsonObject();
					if (q.get("user_id").getAsString().equals(req.get("user_id"))) {
						all.add(PsyQandaRoutes.question(s, q));
					}
				}
				JsonObject out = new JsonObject();
				out.add("data", StubServer.page(all, req.getInt("page", 1), PAGE_SIZE));
				return out;
			}
		});
		// the user's answers to questions (consult_comment), and the questions they answer (data)
		s.route(USER, "1014", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray answers = new JsonArray();
				for (JsonElement e : s.list("psy_answers")) {
					JsonObject a = e.getAsJsonObject();
					if (a.get("user_id").getAsString().equals(req.get("user_id"))
							&& StubServer.find(s.list("psy_questions"), "id", a.get("consult_id").getAsString()) != null) {
						JsonObject out = a.deepCopy();
						JsonObject u = user(s, a.get("user_id").getAsString());
						out.add("icon", u.get("icon"));
						out.add("nick_name", u.get("nickName"));
						answers.add(out);
					}
				}
				answers = StubServer.page(answers, req.getInt("page", 1), PAGE_SIZE);
				JsonArray questions = new JsonArray();
				for (JsonElement e : answers) {
					JsonObject q = StubServer.find(s.list("psy_questions"), "id", e.getAsJsonObject().get("consult_id").getAsString());
					questions.add(PsyQandaRoutes.question(s, q));
				}
				JsonObject out = new JsonObject();
				out.add("consult_comment", answers);
				out.add("data", questions);
				return out;
			}
		});
		s.route(USER, "1015", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray answers = s.list("psy_answers");
				JsonObject a = StubServer.find(answers, "id", req.get("id", ""));
				if (a == null) {
					return PsyUserRoutes.message(0, "删除失败", 0);
				}
				answers.remove(a);
				return PsyUserRoutes.message(1, "删除成功", 0);
			}
		});
		// panzijia: the release menus of the menu file, or one page of the user's releases in one of them
		s.route("/pinla/client/user.do", "1005", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray menus = PzUserRoutes.menus(s, 4, 5);
				if (!req.params.containsKey("menu_id")) {
					return menus;
				}
				JsonObject menu = StubServer.find(menus, "id", req.get("menu_id"));
				JsonArray mine = new JsonArray();
				if (menu != null) {
					for (JsonElement e : s.list(menu.get("menu_style").getAsInt() == 4 ? "pz_supplies" : "pz_recruits")) {
						JsonObject r = e.getAsJsonObject();
						if (r.get("user_id").getAsString().equals(req.get("user_id")) && r.get("menu_id").getAsString().equals(req.get("menu_id"))) {
							mine.add(r);
						}
					}
				}
				JsonObject out = new JsonObject();
				out.add("data", StubServer.page(mine, req.getInt("page", 1), PAGE_SIZE));
				return out;
			}
		});
	}

	/** The app's menus for release (menu_style 4 and 5) or for collection (the others), as a bare array. */
	private static StubServer.Route menus(final StubServer s, final String key, final boolean release) {
		return new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray out = new JsonArray();
				for (JsonElement e : s.list(key)) {
					JsonObject m = e.getAsJsonObject();
					int style = m.get("menu_style").getAsInt();
					if (m.get("app_id").getAsString().equals(req.get("app_id")) && (style == 4 || style == 5) == release) {
						out.add(m);
					}
				}
				return out;
			}
		};
	}

	private static JsonObject user(StubServer s, String id) {
		return StubServer.find(s.list("psy_users"), "id", id);
	}
}
