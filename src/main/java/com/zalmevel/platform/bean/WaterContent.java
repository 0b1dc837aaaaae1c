package com.zalmevel.platform.bean;

import java.io.Serializable;

/**
 * 一行水印：content_val为文字（可含${date}、${time}），font_size为字号（像素）
 */
public class WaterContent implements Serializable {
    private static final long serialVersionUID = 3311530951409276548L;
    public String content_val;
    public int font_size;
}
