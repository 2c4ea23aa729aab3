package com.tibco.spotfire.metrics.simplecontainerandroid;

/** Auto-generated resources. */
public final class R
{
	public static final class string
	{
		public static final int sc_app_name=0x7f0900ee;
	}

	public static final class drawable
	{
		/** Launcher icon. */
		public static final int ic_launcher=0x7f02002f;
	}
}
