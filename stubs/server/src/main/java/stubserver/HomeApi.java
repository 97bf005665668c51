package stubserver;

/**
 * A stand-in for the app's backend, which can't be reached: the calls of the home tab, location, notices and shake.
 */
final class HomeApi {

	private final StubServer server;
	private final Store store;

	HomeApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	void register() {
	}
}
