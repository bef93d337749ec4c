package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Server stand-in: panzijia supply and demand (supply.do: no cmd the columns and categories, 1001 one
 * page of a column, 1002 a release with its pictures) and recruitment (recruit.do: categories and one
 * page of posts, optionally of one category).
 */
class PzReleaseRoutes {

	static final String SUPPLY = "/pinla/client/supply.do";

	static void register(final StubServer s) {
		s.route(SUPPLY, "", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject out = new JsonObject();
				out.add("sorts", s.list("pz_supply_sorts"));
				out.add("category", s.list("pz_supply_categories"));
				return out;
			}
		});
		s.route(SUPPLY, "1001", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject sort = StubServer.find(s.list("pz_supply_sorts"), "id", req.get("sort_id", ""));
				JsonArray list = new JsonArray();
				for (JsonElement e : s.list("pz_supplies")) {
					JsonObject r = e.getAsJsonObject();
					if (sort != null && r.get("menu_id").getAsInt() == menuId(s, SUPPLY)
							&& r.get("type").getAsString().equals(sort.get("title").getAsString())
							&& (req.get("category_id") == null || r.get("category_id").getAsString().equals(req.get("category_id")))) {
						list.add(r);
					}
				}
				JsonArray newest = new JsonArray();
				for (int i = list.size() - 1; i >= 0; i--) {
					newest.add(list.get(i));
				}
				JsonObject out = new JsonObject();
				out.add("data", StubServer.page(newest, req.getInt("page", 1), 10));
				return out;
			}
		});
		s.route(SUPPLY, "1002", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				if (StubServer.find(s.list("pz_users"), "id", req.get("user_id", "")) == null) {
					return PsyNewsRoutes.message(0, "请登录后再行发布！");
				}
				for (String field : new String[] { "title", "phone", "info", "type" }) {
					if (req.get(field, "").trim().length() == 0) {
						return PsyNewsRoutes.message(0, "信息不能留空");
					}
				}
				JsonArray images = new JsonArray();
				for (byte[] file : req.files) {
					images.add(s.keepUpload(file));
				}
				JsonArray all = s.list("pz_supplies");
				JsonObject r = new JsonObject();
				r.addProperty("id", all.size() == 0 ? 1 : all.get(all.size() - 1).getAsJsonObject().get("id").getAsInt() + 1);
				r.addProperty("menu_id", menuId(s, SUPPLY));
				r.addProperty("user_id", req.getInt("user_id", 0));
				r.addProperty("app_id", req.getInt("app_id", 0));
				r.addProperty("category_id", req.getInt("category_id", -1));
				r.addProperty("title", req.get("title"));
				r.addProperty("time", req.get("time", ""));
				r.add("image", images);
				r.addProperty("type", req.get("type"));
				r.addProperty("info", req.get("info"));
				r.addProperty("phone", req.get("phone"));
				r.addProperty("address", "");
				all.add(r);
				return PsyNewsRoutes.message(1, "发布成功");
			}
		});
		s.route("/pinla/client/recruit.do", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray list = new JsonArray();
				for (JsonElement e : s.list("pz_recruits")) {
					JsonObject r = e.getAsJsonObject();
					if (req.get("category_id") == null || r.get("category_id").getAsString().equals(req.get("category_id"))) {
						list.add(r);
					}
				}
				JsonObject out = new JsonObject();
				out.add("category", s.list("pz_recruit_categories"));
				out.add("data", StubServer.page(list, req.getInt("page", 1), 2));
				return out;
			}
		});
	}

	/** The menu_id of the menu file's row whose port is at path: the menu a release there belongs to. */
	static int menuId(StubServer s, String path) {
		for (JsonElement e : s.state.getAsJsonObject("menu").getAsJsonArray("data")) {
			String port = e.getAsJsonObject().get("port").getAsString();
			if (port.contains(path + "?menu_id=")) {
				return Integer.parseInt(port.substring(port.indexOf("menu_id=") + 8));
			}
		}
		return 0;
	}
}
