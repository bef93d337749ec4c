package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static stubserver.PsyNewsRoutes.message;

/**
 * Server stand-in: pancypsy questions and answers (consult.do). Questions ("psy_questions") and
 * the answers or comments under them ("psy_answers", consult_id = the question or answer they are
 * under) share one id sequence.
 */
class PsyQandaRoutes {

	static final String CONSULT = "/xlzx/client/consult.do";
	static final int PAGE_SIZE = 2;

	static void register(final StubServer s) {
		// one page of questions, newest first: the request sends no cmd
		s.route(CONSULT, "", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonArray all = new JsonArray();
				JsonArray questions = s.list("psy_questions");
				for (int i = questions.size() - 1; i >= 0; i--) {
					all.add(question(s, questions.get(i).getAsJsonObject()));
				}
				JsonObject out = new JsonObject();
				out.add("data", StubServer.page(all, req.getInt("page", 1), PAGE_SIZE));
				return out;
			}
		});
		// a question with the first page of its answers
		s.route(CONSULT, "1001", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject q = StubServer.find(s.list("psy_questions"), "id", req.get("id", ""));
				if (q == null) {
					return "";
				}
				JsonObject out = question(s, q);
				out.add("consult_comment", answers(s, req));
				return out;
			}
		});
		// one page of the answers (or comments) under a question (or answer)
		s.route(CONSULT, "1004", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject out = new JsonObject();
				out.add("consult_comment", answers(s, req));
				return out;
			}
		});
		// an answer to a question, or a comment on an answer: consultants only
		s.route(CONSULT, "1003", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject user = StubServer.find(s.list("psy_users"), "id", req.get("user_id", ""));
				String details = req.get("details", "").trim();
				if (user == null) {
					return message(0, "请先登录");
				}
				if (user.get("type").getAsInt() != 2) {
					return message(0, "普通用户无回答权限");
				}
				if (details.length() == 0) {
					return message(0, "回答内容不能为空");
				}
				String id = req.get("id", "");
				if (StubServer.find(s.list("psy_questions"), "id", id) == null && StubServer.find(s.list("psy_answers"), "id", id) == null) {
					return message(0, "该问题不存在");
				}
				JsonObject a = new JsonObject();
				a.addProperty("id", nextId(s));
				a.addProperty("consult_id", Integer.parseInt(id));
				a.add("user_id", user.get("id"));
				a.addProperty("details", details);
				a.addProperty("time", now());
				s.list("psy_answers").add(a);
				return message(1, "发表成功");
			}
		});
		// a new question with its pictures (multipart pics[])
		s.route(CONSULT, "1002", new StubServer.Route() {
			public Object handle(StubServer.Req req) {
				JsonObject user = StubServer.find(s.list("psy_users"), "id", req.get("user_id", ""));
				if (user == null) {
					return message(1, "请先登录");
				}
				if (req.get("title", "").trim().length() == 0 || req.get("details", "").trim().length() == 0) {
					return message(1, "信息不能留空");
				}
				if (req.files.isEmpty()) {
					return message(1, "请选择图片");
				}
				JsonArray images = new JsonArray();
				for (byte[] f : req.files) {
					images.add(s.keepUpload(f));
				}
				JsonObject q = new JsonObject();
				q.addProperty("id", nextId(s));
				q.add("user_id", user.get("id"));
				q.addProperty("title", req.get("title"));
				q.addProperty("details", req.get("details"));
				q.addProperty("time", now());
				q.add("image", images);
				s.list("psy_questions").add(q);
				return message(0, "发表成功");
			}
		});
	}

	/** A question as the app reads it: asker's icon and nickName, and its answer count. */
	static JsonObject question(StubServer s, JsonObject q) {
		JsonObject out = q.deepCopy();
		JsonObject user = StubServer.find(s.list("psy_users"), "id", q.get("user_id").getAsString());
		out.add("icon", user.get("icon"));
		out.add("nickName", user.get("nickName"));
		out.addProperty("number", "" + under(s, q.get("id").getAsString()).size());
		return out;
	}

	/** Page "page" of the rows under "id", with their writers' icon and nick_name. */
	private static JsonArray answers(StubServer s, StubServer.Req req) {
		JsonArray out = new JsonArray();
		for (JsonElement e : StubServer.page(under(s, req.get("id", "")), req.getInt("page", 1), PAGE_SIZE)) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			JsonObject user = StubServer.find(s.list("psy_users"), "id", a.get("user_id").getAsString());
			a.add("icon", user.get("icon"));
			a.add("nick_name", user.get("nickName"));
			out.add(a);
		}
		return out;
	}

	private static JsonArray under(StubServer s, String id) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.list("psy_answers")) {
			if (e.getAsJsonObject().get("consult_id").getAsString().equals(id)) {
				out.add(e);
			}
		}
		return out;
	}

	private static int nextId(StubServer s) {
		int id = 0;
		for (String key : new String[] { "psy_questions", "psy_answers" }) {
			for (JsonElement e : s.list(key)) {
				id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
			}
		}
		return id + 1;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
