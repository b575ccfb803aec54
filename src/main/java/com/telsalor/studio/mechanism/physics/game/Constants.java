/*
 * Holds mutable account strings and a fixed list of permission names.
 */
package com.telsalor.studio.mechanism.physics.game;

public class Constants {
	public static String ID="";
	public static String USER_NAME="";
	public static final String[] FACEBOOK_PERMS = { "user_about_me", "user_photos",
    "photo_upload" };
}
