/* Part of the server replacement (see KuaiServer): the home paths: district phones, ads and notice; place search; images and web pages. */
package server;

class HomeRoutes {

	void register(final KuaiServer server) {
	}
}
