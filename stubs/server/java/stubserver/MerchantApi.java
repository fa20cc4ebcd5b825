/* Part of the stub backend (stubs/server): endpoints. */
package stubserver;

final class MerchantApi {
  private MerchantApi() {
  }

  static void register(StubServer s) {
  }
}
