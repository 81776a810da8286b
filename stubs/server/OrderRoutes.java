/* Part of the server replacement (see KuaiServer): the order list, order detail and rating paths. */
package server;

class OrderRoutes {

	void register(final KuaiServer server) {
	}
}
