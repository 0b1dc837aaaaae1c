/*
 * Entry in a sheet of items, made of a display name, a text color string, an integer code and an
 * optional icon, all set only through constructors and read back through getters.
 */
package com.talrilia.imkit.model;

public class SheetItem {
    private String strItemName;
    private String txt_color;
    private int ITEM_CODE;
    /**
     * -1 means no icon; only the four-argument constructor replaces it, so the other constructors
     * keep -1.
     */
    private int itemIcon = -1;

    public SheetItem() {

    }

    public SheetItem(int itemIcon,String strItemName, String txt_color, int ITEM_CODE) {
        this.itemIcon = itemIcon;
        this.strItemName = strItemName;
        this.txt_color = txt_color;
        this.ITEM_CODE = ITEM_CODE;
    }
    public SheetItem( String strItemName, String txt_color, int ITEM_CODE) {
        this.strItemName = strItemName;
        this.txt_color = txt_color;
        this.ITEM_CODE = ITEM_CODE;
    }

    public int getItemIcon() {
        return itemIcon;
    }



    public String getTxt_color() {
        return txt_color;
    }

    @Override
    public String toString() {
        // The icon field is left out of this text.
        return "SheetItem [strItemName=" + strItemName +  ",txt_color=" + txt_color + ", ITEM_CODE=" + ITEM_CODE + "]";
    }

    public String getStrItemName() {
        return strItemName;
    }

    public int getITEM_CODE() {
        return ITEM_CODE;
    }
}
