package expo.modules.moboneclick;

public final class R {
  private R() {}
}
