package stubserver;

/**
 * A stand-in for the app's backend, which can't be reached: the calls of the wallet, records, recharge, transfer, campus card, card replacement, bank cards, coins and coupons.
 */
final class WalletApi {

	private final StubServer server;
	private final Store store;

	WalletApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	void register() {
	}
}
