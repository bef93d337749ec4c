package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Server stand-in: the panzijia shop (shop_port shop.do): home (no cmd; with recommend the paged
 * recommended products), categories (1003), products by sales or price (1001), detail (16),
 * favourite (17).
 */
class ShopRoutes {

	static final String SHOP_DO = "/pinla/client/shop.do";
	static final int PAGE_SIZE = 3;

	static void register(final StubServer s) {
		s.route(SHOP_DO, "", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray recommended = new JsonArray();
				for (JsonElement e : s.list("shop_products")) {
					if (e.getAsJsonObject().get("recommend").getAsInt() == 1) {
						recommended.add(e);
					}
				}
				if (req.get("recommend") != null) {
					return products(StubServer.page(recommended, req.getInt("page", 1), PAGE_SIZE));
				}
				JsonObject home = s.state.getAsJsonObject("shop_home").deepCopy();
				home.add("product", StubServer.page(recommended, 1, PAGE_SIZE));
				return home;
			}
		});
		s.route(SHOP_DO, "1003", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray list = new JsonArray();
				for (JsonElement e : s.list("shop_categories")) {
					if (e.getAsJsonObject().get("parentId").getAsString().equals(req.get("parent_id"))) {
						list.add(e);
					}
				}
				JsonObject out = new JsonObject();
				out.add("category", list);
				return out;
			}
		});
		s.route(SHOP_DO, "1001", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				String category = req.get("category_id", "");
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonElement e : s.list("shop_products")) {
					String c = e.getAsJsonObject().get("category_id").getAsString();
					JsonObject parent = StubServer.find(s.list("shop_categories"), "id", c);
					if (c.equals(category) || (parent != null && parent.get("parentId").getAsString().equals(category))) {
						list.add(e.getAsJsonObject());
					}
				}
				final boolean byPrice = "price".equals(req.get("order"));
				Collections.sort(list, new Comparator<JsonObject>() {
					public int compare(JsonObject a, JsonObject b) {
						return byPrice ? Float.compare(a.get("normal_price").getAsFloat(), b.get("normal_price").getAsFloat())
								: b.get("total_sales").getAsInt() - a.get("total_sales").getAsInt();
					}
				});
				JsonArray all = new JsonArray();
				for (JsonObject o : list) {
					all.add(o);
				}
				return products(StubServer.page(all, req.getInt("page", 1), PAGE_SIZE));
			}
		});
		s.route(SHOP_DO, "16", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject p = StubServer.find(s.list("shop_products"), "id", req.get("product_id", ""));
				if (p == null) {
					return "";
				}
				JsonObject out = p.deepCopy();
				out.add("image", p.get("images"));
				out.addProperty("collection_number", favourites(s, p.get("id").getAsString(), null));
				out.addProperty("collection", false);
				out.addProperty("collection_port", s.base() + SHOP_DO);
				return out;
			}
		});
		s.route(SHOP_DO, "17", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject user = StubServer.find(s.list("pz_users"), "id", req.get("users_id", ""));
				JsonObject out = new JsonObject();
				boolean ok = user != null && user.has("token") && user.get("token").getAsString().equals(req.get("token"))
						&& StubServer.find(s.list("shop_products"), "id", req.get("product_id", "")) != null
						&& favourites(s, req.get("product_id"), req.get("users_id")) == 0;
				if (ok) {
					JsonObject f = new JsonObject();
					f.addProperty("user_id", req.get("users_id"));
					f.addProperty("product_id", req.get("product_id"));
					s.list("shop_favourites").add(f);
				}
				out.addProperty("action", ok);
				return out;
			}
		});
	}

	static JsonObject products(JsonArray page) {
		JsonObject out = new JsonObject();
		out.add("product", page);
		return out;
	}

	/** How many favourites the product has (of one user when user is not null). */
	static int favourites(StubServer s, String product, String user) {
		int n = 0;
		for (JsonElement e : s.list("shop_favourites")) {
			JsonObject f = e.getAsJsonObject();
			if (f.get("product_id").getAsString().equals(product) && (user == null || f.get("user_id").getAsString().equals(user))) {
				n++;
			}
		}
		return n;
	}
}
