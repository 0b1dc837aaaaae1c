package com.zalmevel.platform.util;

import java.io.Serializable;

/**
 * 当前登录人（Config.contacts）
 */
public class Contacts implements Serializable {
	private static final long serialVersionUID = 5196470371922350618L;
}
