package stubserver;

/**
 * A stand-in for the app's backend, which can't be reached: the calls of the school fees (代收代缴): students, bindings, fee orders and payments.
 */
final class SchoolApi {

	private final StubServer server;
	private final Store store;

	SchoolApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	void register() {
	}
}
