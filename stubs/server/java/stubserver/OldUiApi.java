/* Part of the stub backend (stubs/server): endpoints. */
package stubserver;

final class OldUiApi {
  private OldUiApi() {
  }

  static void register(StubServer s) {
  }
}
