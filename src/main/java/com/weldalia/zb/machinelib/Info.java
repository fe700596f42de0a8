/*
 * Republishes the library's version name and code from BuildConfig.
 */
package com.weldalia.zb.machinelib;

public class Info
{
	public final static String VERSION_NAME = BuildConfig.VERSION_NAME;
	public final static int VERSION_CODE = BuildConfig.VERSION_CODE;
}
