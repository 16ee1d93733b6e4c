package expo.modules.jpush;

public final class R {
  private R() {}
}
