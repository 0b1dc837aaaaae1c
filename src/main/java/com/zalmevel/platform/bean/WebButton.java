package com.zalmevel.platform.bean;

/**
 * 分享面板上的一个按钮：buttonType区分点击后的动作
 */
public class WebButton {
    public int buttonType;
    private int buttonImage;
    private String buttonName;

    public int getButtonImage() {
        return buttonImage;
    }

    public void setButtonImage(int buttonImage) {
        this.buttonImage = buttonImage;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }
}
