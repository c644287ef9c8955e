/*
 * Int bit flags; GROUP_NOTICE is ACCONT | 0x0080, which is 0x00A0.
 */
package com.altavik.im.ytx;

public class ECCircumscription {
	
	public static final int ACCONT = 0x0020;
	public static final int GROUP_NOTICE = ACCONT | 0x0080;
	public static final int GROUP_CARD = 0x0010;
}
