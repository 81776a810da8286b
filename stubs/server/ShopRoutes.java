/* Part of the server replacement (see KuaiServer): the shop paths: nearby shops, store, goods, addresses, shop orders. */
package server;

class ShopRoutes {

	void register(final KuaiServer server) {
	}
}
