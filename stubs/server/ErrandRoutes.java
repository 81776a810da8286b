/* Part of the server replacement (see KuaiServer): the errand order paths: runners near a fix, order submit, watch, cancel, runner tracking, categories, voice upload and download, and the runner's own actions. */
package server;

class ErrandRoutes {

	void register(final KuaiServer server) {
	}
}
