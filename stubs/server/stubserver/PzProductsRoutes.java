package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Server stand-in: panzijia products per enterprise and category, the category tree, merchant sign-up. */
class PzProductsRoutes {

	static final int PAGE_SIZE = 3;

	static void register(final StubServer s) {
		// products of an enterprise (0 = all), in a category and its sub-categories, one page at a time
		s.route("/pinla/client/product.do", "1002", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				int enterprise = req.getInt("enterprise_id", 0);
				int category = req.getInt("category_id", -1);
				JsonArray found = new JsonArray();
				for (JsonElement e : s.list("products")) {
					JsonObject p = e.getAsJsonObject();
					if ((enterprise == 0 || p.get("enterprise_id").getAsInt() == enterprise)
							&& (category == -1 || inCategory(s, p.get("product_category").getAsInt(), category))) {
						found.add(p);
					}
				}
				JsonObject out = new JsonObject();
				out.add("category", children(s, 0));
				out.add("data", StubServer.page(found, req.getInt("page", 1), PAGE_SIZE));
				return out;
			}
		});
		// the sub-categories of one category, as a bare array
		s.route("/pinla/client/product.do", "1001", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				return children(s, req.getInt("id", -1));
			}
		});
		// a merchant's sign-up request: name, phone and message are required
		s.route("/pinla/client/settle.do", "1001", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				JsonObject out = new JsonObject();
				if (req.get("name", "").isEmpty() || req.get("phone", "").isEmpty() || req.get("message", "").isEmpty()) {
					out.addProperty("status", 0);
					out.addProperty("message", "姓名、电话和留言不能为空");
					return out;
				}
				JsonObject r = new JsonObject();
				for (String k : new String[] { "name", "phone", "telephone", "address", "QQ", "wecat", "email", "warn", "message" }) {
					r.addProperty(k, req.get(k, ""));
				}
				s.list("settle_requests").add(r);
				out.addProperty("status", 1);
				out.addProperty("message", "提交成功，我们会尽快与您联系");
				return out;
			}
		});
	}

	static JsonArray children(StubServer s, int parent) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.list("product_categories")) {
			if (e.getAsJsonObject().get("parent_id").getAsInt() == parent) {
				out.add(e);
			}
		}
		return out;
	}

	/** Whether category id is wanted or lies under it. */
	static boolean inCategory(StubServer s, int id, int wanted) {
		while (id != 0) {
			if (id == wanted) {
				return true;
			}
			JsonObject c = StubServer.find(s.list("product_categories"), "id", "" + id);
			id = c == null ? 0 : c.get("parent_id").getAsInt();
		}
		return false;
	}
}
