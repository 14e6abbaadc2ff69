/*
 * Declares two client boolean options, both true by default: logging in automatically when a
 * session is saved, and the default state of the remember-me box.
 */
package com.example.serveauthvisual;

import net.neoforged.neoforge.common.ModConfigSpec;

final class AuthClientConfig {
  static final ModConfigSpec SPEC;
  static final ModConfigSpec.BooleanValue AUTO_LOGIN;
  static final ModConfigSpec.BooleanValue REMEMBER_DEFAULT;

  static {
    ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
    AUTO_LOGIN = builder.translation("serveauth_visual.configuration.autoLogin")
        .comment("Входить автоматически, если на этом устройстве сохранена сессия")
        .define("autoLogin", true);
    REMEMBER_DEFAULT = builder.translation("serveauth_visual.configuration.rememberDefault")
        .comment("Галочка «Запомнить меня» включена по умолчанию")
        .define("rememberDefault", true);
    SPEC = builder.build();
  }

  private AuthClientConfig() {}

  static boolean autoLogin() {
    // Falls back to true when get throws IllegalStateException, for example when the value is read
    // before the config is loaded.
    try {
      return AUTO_LOGIN.get();
    } catch (IllegalStateException e) {
      return true;
    }
  }

  static boolean rememberDefault() {
    try {
      return REMEMBER_DEFAULT.get();
    } catch (IllegalStateException e) {
      return true;
    }
  }
}
