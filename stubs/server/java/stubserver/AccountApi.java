/* Part of the stub backend (stubs/server): endpoints. */
package stubserver;

final class AccountApi {
  private AccountApi() {
  }

  static void register(StubServer s) {
  }
}
