package de.ralrenor.sardine;

public final class R {
	private R() {
	}

	public static final class drawable {
		public static final int ic_launcher = 0x7f070105;

		private drawable() {
		}
	}

	public static final class layout {
		public static final int main = 0x7f0b009a;

		private layout() {
		}
	}

	public static final class string {
		public static final int app_name = 0x7f0e0022;
		public static final int hello = 0x7f0e0097;

		private string() {
		}
	}
}
