package stubserver;

/**
 * A stand-in for the app's backend, which can't be reached: the calls of the Mine tab, orders, logistics and browsing history.
 */
final class MineApi {

	private final StubServer server;
	private final Store store;

	MineApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	void register() {
	}
}
