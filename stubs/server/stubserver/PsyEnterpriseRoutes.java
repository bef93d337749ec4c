package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Server stand-in: institutions (enterprise.do, both apps) and consultants (person.do): the list by
 * city and category with the top categories, the sub-categories of one (1001) and one's detail (1002).
 */
class PsyEnterpriseRoutes {

	static final int PAGE_SIZE = 4;

	static void register(final StubServer s) {
		lists(s, "/xlzx/client/enterprise.do", "psy_enterprises", "psy_ep_categories", 1);
		lists(s, "/xlzx/client/person.do", "psy_consultants", "psy_person_categories", 1);
		lists(s, "/pinla/client/enterprise.do", "pz_enterprises", "pz_ep_categories", 1001);
		detail(s, "/xlzx/client/enterprise.do", "psy_enterprises");
		detail(s, "/pinla/client/enterprise.do", "pz_enterprises");
		s.route("/xlzx/client/person.do", "1002", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				JsonObject c = StubServer.find(s.list("psy_consultants"), "id", req.get("id", ""));
				if (c == null) {
					return "";
				}
				// the chat port of the asking user with this consultant, if they have talked before
				c = c.deepCopy();
				c.addProperty("charPort", "");
				for (JsonElement e : s.list("psy_chats")) {
					if (PsyChatTechRoutes.other(e.getAsJsonObject(), req.getInt("user_id", -1)) == c.get("id").getAsInt()) {
						c.addProperty("charPort", s.base() + PsyChatTechRoutes.CHAR_DO + "?chat_id=" + e.getAsJsonObject().get("id").getAsInt());
					}
				}
				return c;
			}
		});
	}

	/**
	 * The paged list of the app that owns the rows, filtered by city and category (0/-1/none = any), and the
	 * category tree one level at a time.
	 */
	static void lists(final StubServer s, String path, final String rows, final String cats, final int appId) {
		s.route(path, "", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				String city = req.get("city", "");
				int category = req.getInt("category_id", -1);
				JsonArray found = new JsonArray();
				for (JsonElement e : s.list(rows)) {
					JsonObject o = e.getAsJsonObject();
					if (req.getInt("app_id", -1) == appId && (city.isEmpty() || o.get("city").getAsString().equals(city))
							&& (category <= 0 || under(s.list(cats), o.get("category_id").getAsInt(), category))) {
						found.add(o);
					}
				}
				JsonObject out = new JsonObject();
				out.add("data", StubServer.page(found, req.getInt("page", 1), PAGE_SIZE));
				out.add("category", children(s.list(cats), 0));
				return out;
			}
		});
		s.route(path, "1001", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				return children(s.list(cats), req.getInt("id", -1));
			}
		});
	}

	static void detail(final StubServer s, String path, final String rows) {
		s.route(path, "1002", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				JsonObject o = StubServer.find(s.list(rows), "id", req.get("id", ""));
				if (o == null) {
					return "";
				}
				o = o.deepCopy();
				o.add("image", o.get("icon"));
				return o;
			}
		});
	}

	static JsonArray children(JsonArray cats, int parent) {
		JsonArray out = new JsonArray();
		for (JsonElement e : cats) {
			if (e.getAsJsonObject().get("parent").getAsInt() == parent) {
				out.add(e);
			}
		}
		return out;
	}

	/** Whether category id is wanted or lies under it. */
	static boolean under(JsonArray cats, int id, int wanted) {
		while (id > 0 && id != wanted) {
			JsonObject c = StubServer.find(cats, "id", "" + id);
			id = c == null ? 0 : c.get("parent").getAsInt();
		}
		return id == wanted;
	}
}
