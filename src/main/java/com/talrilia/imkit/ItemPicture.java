package com.talrilia.imkit;

/**
 * 图片选择列表中的一张图片
 */
public class ItemPicture {
    public String imagePath;
    public boolean isSelected;

    public ItemPicture(String imagePath, boolean isSelected) {
        this.imagePath = imagePath;
        this.isSelected = isSelected;
    }
}
