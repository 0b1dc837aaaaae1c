package com.zalmevel.platform.bean;

/**
 * 版本更新信息
 */
public class UpdataInfo {
}
