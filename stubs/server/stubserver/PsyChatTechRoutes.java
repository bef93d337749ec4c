package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Server stand-in: pancypsy training courses on train.do (list, sign-up 1001 on a course's port,
 * sign-ups 1002 on its details_port) and chat on char.do (sessions, messages 1001 on a session's
 * port, send 1002).
 */
class PsyChatTechRoutes {

	static final String TRAIN_DO = "/xlzx/client/train.do";
	static final String CHAR_DO = "/xlzx/client/char.do";
	static final int PAGE_SIZE = 10;

	static void register(final StubServer s) {
		s.route(TRAIN_DO, "", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				int userId = req.getInt("user_id", -1);
				JsonArray rows = new JsonArray();
				for (JsonElement e : StubServer.page(s.list("psy_trains"), req.getInt("page", 1), PAGE_SIZE)) {
					JsonObject row = e.getAsJsonObject().deepCopy();
					int id = row.get("id").getAsInt();
					row.addProperty("status", signUp(s, id, userId) != null ? 1 : 0);
					row.addProperty("port", s.base() + TRAIN_DO + "?id=" + id + (userId == -1 ? "" : "&user_id=" + userId));
					row.addProperty("details_port", s.base() + TRAIN_DO + "?cmd=1002&id=" + id);
					rows.add(row);
				}
				return data(rows);
			}
		});
		s.route(TRAIN_DO, "1001", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				int id = req.getInt("id", -1);
				JsonObject user = StubServer.find(s.list("psy_users"), "id", req.get("user_id", ""));
				if (user == null) {
					return PsyUserRoutes.message(0, "请登录后再报名", 0);
				}
				if (StubServer.find(s.list("psy_trains"), "id", "" + id) == null) {
					return PsyUserRoutes.message(0, "培训不存在", 0);
				}
				if (signUp(s, id, user.get("id").getAsInt()) == null) {
					JsonObject rec = new JsonObject();
					rec.addProperty("train_id", id);
					rec.addProperty("user_id", user.get("id").getAsInt());
					rec.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					s.list("psy_train_signups").add(rec);
				}
				return PsyUserRoutes.message(1, "报名成功", id);
			}
		});
		s.route(TRAIN_DO, "1002", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				JsonArray rows = new JsonArray();
				for (JsonElement e : s.list("psy_train_signups")) {
					if (e.getAsJsonObject().get("train_id").getAsInt() == req.getInt("id", -1)) {
						rows.add(e);
					}
				}
				JsonObject out = data(rows);
				out.addProperty("number", rows.size());
				return out;
			}
		});
		s.route(CHAR_DO, "", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				int userId = req.getInt("user_id", -1);
				JsonArray mine = new JsonArray();
				for (JsonElement e : s.list("psy_chats")) {
					JsonObject chat = e.getAsJsonObject();
					int other = other(chat, userId);
					if (other != -1) {
						JsonObject row = new JsonObject();
						row.addProperty("id", chat.get("id").getAsInt());
						row.addProperty("title", user(s, other).get("nickName").getAsString());
						row.addProperty("port", s.base() + CHAR_DO + "?chat_id=" + chat.get("id").getAsInt());
						row.addProperty("replyId", other);
						mine.add(row);
					}
				}
				return data(StubServer.page(mine, req.getInt("page", 1), PAGE_SIZE));
			}
		});
		s.route(CHAR_DO, "1001", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				// Newest first, a page at a time.
				JsonArray inChat = new JsonArray();
				for (JsonElement e : s.list("psy_chat_messages")) {
					JsonObject m = e.getAsJsonObject();
					if (m.get("chat_id").getAsString().equals(req.get("chat_id", ""))) {
						JsonObject item = m.deepCopy();
						item.addProperty("icon", user(s, m.get("userId").getAsInt()).get("icon").getAsString());
						inChat.add(item);
					}
				}
				JsonArray desc = new JsonArray();
				for (int i = inChat.size() - 1; i >= 0; i--) {
					desc.add(inChat.get(i));
				}
				return data(StubServer.page(desc, req.getInt("page", 1), PAGE_SIZE));
			}
		});
		s.route(CHAR_DO, "1002", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) throws Exception {
				int userId = req.getInt("user_id", -1);
				int replyId = req.getInt("reply_id", -1);
				JsonObject reply = new JsonObject();
				if (StubServer.find(s.list("psy_users"), "id", "" + userId) == null
						|| StubServer.find(s.list("psy_users"), "id", "" + replyId) == null || userId == replyId) {
					reply.addProperty("status", 0);
					reply.addProperty("message", "发送失败");
					return reply;
				}
				JsonObject chat = null;
				for (JsonElement e : s.list("psy_chats")) {
					if (other(e.getAsJsonObject(), userId) == replyId) {
						chat = e.getAsJsonObject();
					}
				}
				if (chat == null) {
					chat = new JsonObject();
					chat.addProperty("id", s.list("psy_chats").size() + 1);
					JsonArray users = new JsonArray();
					users.add(userId);
					users.add(replyId);
					chat.add("users", users);
					s.list("psy_chats").add(chat);
				}
				JsonArray all = s.list("psy_chat_messages");
				// Times are unique and rising, as the app tells messages apart by time.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				long at = System.currentTimeMillis();
				for (JsonElement e : all) {
					at = Math.max(at, format.parse(e.getAsJsonObject().get("time").getAsString()).getTime() + 1);
				}
				JsonObject m = new JsonObject();
				m.addProperty("id", all.size() + 1);
				m.addProperty("chat_id", chat.get("id").getAsInt());
				m.addProperty("userId", userId);
				m.addProperty("details", req.get("details", ""));
				m.addProperty("time", format.format(new Date(at)));
				all.add(m);
				reply.addProperty("status", 1);
				reply.addProperty("message", "发送成功");
				reply.addProperty("port", s.base() + CHAR_DO + "?chat_id=" + chat.get("id").getAsInt());
				return reply;
			}
		});
	}

	/** The other user of a chat that userId takes part in, or -1. */
	static int other(JsonObject chat, int userId) {
		JsonArray users = chat.getAsJsonArray("users");
		if (users.get(0).getAsInt() == userId) {
			return users.get(1).getAsInt();
		}
		return users.get(1).getAsInt() == userId ? users.get(0).getAsInt() : -1;
	}

	static JsonObject signUp(StubServer s, int trainId, int userId) {
		for (JsonElement e : s.list("psy_train_signups")) {
			JsonObject rec = e.getAsJsonObject();
			if (rec.get("train_id").getAsInt() == trainId && rec.get("user_id").getAsInt() == userId) {
				return rec;
			}
		}
		return null;
	}

	static JsonObject user(StubServer s, int id) {
		return StubServer.find(s.list("psy_users"), "id", "" + id);
	}

	static JsonObject data(JsonArray rows) {
		JsonObject out = new JsonObject();
		out.add("data", rows);
		return out;
	}
}
