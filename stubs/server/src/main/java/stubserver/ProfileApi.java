package stubserver;

/**
 * A stand-in for the app's backend, which can't be reached: the calls of the profile, portrait, password and addresses.
 */
final class ProfileApi {

	private final StubServer server;
	private final Store store;

	ProfileApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	void register() {
	}
}
