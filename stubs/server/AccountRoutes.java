/* Part of the server replacement (see KuaiServer): the account paths: login, register, SMS codes, member info, name, password, phone, feedback. */
package server;

class AccountRoutes {

	void register(final KuaiServer server) {
	}
}
