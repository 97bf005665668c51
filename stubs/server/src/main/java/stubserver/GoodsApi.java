package stubserver;

/**
 * A stand-in for the app's backend, which can't be reached: the calls of the categories, goods, follows, cart, order confirmation and payment.
 */
final class GoodsApi {

	private final StubServer server;
	private final Store store;

	GoodsApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	void register() {
	}
}
