package com.zenbevio.secure;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class layout {
		public static final int main = 2130968692;
	};
	public static final class string {
		public static final int app_name = 0x7f07002d;
		public static final int hello = 0x7f070031;
	};
	public static final class drawable {
		public static final int icon = 0x7f020088;
	};
}
