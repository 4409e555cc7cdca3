package com.brisatia.library;

public final class R {
	private R() { }

	public static final class xml
	{
		private xml() { }

		public static int network_security_config = 2132148232;
		}
}
