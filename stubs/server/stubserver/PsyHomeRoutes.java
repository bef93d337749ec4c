package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Server stand-in: the pancypsy home (home.do): its banner and the recommended articles of news.do. */
class PsyHomeRoutes {

	static void register(final StubServer s) {
		s.route("/xlzx/client/home.do", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject home = s.state.getAsJsonObject("psy_home");
				JsonArray news = new JsonArray();
				for (JsonElement id : home.getAsJsonArray("recommend")) {
					JsonObject a = StubServer.find(s.list("psy_news"), "id", id.getAsString());
					if (a != null) {
						news.add(PsyNewsRoutes.article(s, a));
					}
				}
				JsonObject out = new JsonObject();
				out.add("ad", home.get("ad"));
				out.add("news", news);
				return out;
			}
		});
	}
}
