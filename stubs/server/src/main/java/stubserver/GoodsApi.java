package stubserver;

/**
 * A stand-in for the app's backend, which can't be reached: the calls of the categories, goods, follows, cart, order confirmation and payment.
 *
 * Data (seed.json after "_goods", and what the calls add):
 * - categories {id, parentId (0 = first level), categoryName, categoryUrl (a file name)}
 * - constants {id, constantName (the attribute, e.g. 颜色), constantValue (e.g. 红色)}
 * - goods: one genus each {id (= genusId), categoryIds, genusName, commodityName, introduce, commodityIntroduce,
 *   commodityDetailed (HTML), pictures (file names), commodities [{commodityNo, style (constant ids),
 *   realPrice, stores {storeNo: {price, stock}}}]}; a store without an entry does not sell that commodity
 * - collections {id, userId, genusId, storeNo, collectTime}
 * - trolleys (cart lines) {trolleyId, userId, storeNo, commodityNo, amont, updatetime, states (1)}
 * - browses (goods detail views, read by the Mine area; bean.BrowseHistory's fields and userId)
 *   {userId, genusId, genusname, genusurl, storeNo, storename, origin, browsetime}
 * - orders: one per order number, as addOrder.do keeps it:
 *   {orderId (int), orderno, userId, storeNo, storeName, storeaddress, states (1 unpaid, 2 to receive, 3 done),
 *    payment, invoiceType, deliveryType, consumeno, createtime ("yyyy-MM-dd HH:mm:ss"), amount (the sum to pay),
 *    logisticState (0), payType (the type orderPay.do was paid with, once paid),
 *    goods [{commodityNo, genusId, genusname, commodityName, pictureurl (absolute URL), commodityprice (unit price),
 *            amont, totalPrice, constantPos [Constant], commoditystyle ("颜色:红色 ")}]}
 *   The order screens (bean.ResultOrder, bean.OrderL) read one row per goods line with the order's fields on it.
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
