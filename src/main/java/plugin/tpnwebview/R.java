package plugin.tpnwebview;

public final class R {
	private R() {
	}

	public static final class drawable {
		public static int btn_close = 0x7f08005b;

		private drawable() {
		}
	}
}
