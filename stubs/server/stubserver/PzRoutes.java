package stubserver;

/** Server stand-in: the panzijia menu file and home page. */
class PzRoutes {

	static void register(final StubServer s) {
		s.route("/pinla/file/update_15.json", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				return s.state.get("menu");
			}
		});
		s.route("/pinla/client/home.do", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Req req) {
				return s.state.get("home");
			}
		});
	}
}
