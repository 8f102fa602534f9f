package cn.melnotec.app.traindd;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	public static final class permission {
		/**
		 * Permission name declared under this app's package for JPush messages.
		 */
		public static final String JPUSH_MESSAGE = "cn.melnotec.app.traindd.permission.JPUSH_MESSAGE";
	}
}
