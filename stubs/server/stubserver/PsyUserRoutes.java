package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Server stand-in: pancypsy users on user.do: login (no cmd), register (1001), profile (1003). */
class PsyUserRoutes {

	static final String USER_DO = "/xlzx/client/user.do";

	static void register(final StubServer s) {
		s.route(USER_DO, "", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				JsonObject user = StubServer.find(s.list("psy_users"), "userName", req.get("user_name", ""));
				if (user == null) {
					return message(0, "用户不存在", 0);
				}
				if (!user.get("password").getAsString().equals(req.get("password"))) {
					return message(0, "密码错误", 0);
				}
				return message(1, "登录成功", user.get("id").getAsInt());
			}
		});
		s.route(USER_DO, "1001", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				String name = req.get("user_name", "");
				if (name.length() == 0 || req.get("password", "").length() == 0) {
					return message(0, "用户名和密码不能为空", 0);
				}
				if (StubServer.find(s.list("psy_users"), "userName", name) != null) {
					return message(0, "用户名已存在", 0);
				}
				int id = 0;
				for (JsonElement e : s.list("psy_users")) {
					id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
				}
				JsonObject user = new JsonObject();
				user.addProperty("id", id + 1);
				user.addProperty("userName", name);
				user.addProperty("password", req.get("password"));
				user.addProperty("type", req.getInt("type", 1));
				user.addProperty("appId", req.getInt("app_id", 1));
				user.addProperty("nickName", name);
				user.addProperty("icon", "");
				s.list("psy_users").add(user);
				return message(1, "注册成功", id + 1);
			}
		});
		s.route(USER_DO, "1003", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				JsonObject user = StubServer.find(s.list("psy_users"), "id", req.get("id", ""));
				if (user == null) {
					return message(0, "用户不存在", 0);
				}
				JsonObject profile = user.deepCopy();
				profile.remove("password");
				return profile;
			}
		});
	}

	/** A LoginMessage reply. */
	static JsonObject message(int status, String message, int id) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("message", message);
		o.addProperty("id", id);
		return o;
	}
}
