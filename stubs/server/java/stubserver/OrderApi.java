/* Part of the stub backend (stubs/server): endpoints. */
package stubserver;

final class OrderApi {
  private OrderApi() {
  }

  static void register(StubServer s) {
  }
}
