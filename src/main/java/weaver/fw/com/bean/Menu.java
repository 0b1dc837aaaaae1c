/*
 * Describes one navigation menu entry, its icons, colors, titles, URLs and several lists of child
 * entries, as public Serializable fields. Color defaults are computed with android.graphics.Color
 * when a Menu is constructed, so building one requires the Android runtime.
 */
package weaver.fw.com.bean;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Menu implements Serializable {

    private static final long serialVersionUID = 1L;

    public String agentid;

    public String icon_selected = "d";

    public String icon_default = "d";

    /**
     * Color.parseColor turns #RRGGBB text into an int with full alpha, so #9BA0A6 becomes
     * 0xFF9BA0A6.
     */
    public int nav_textcolor_default = Color.parseColor("#9BA0A6");

    public int nav_textcolor_selected = Color.parseColor("#2196F3");

    public String nav_id = "";

    public String nav_func;

    public String id;

    public String top_title;

    public int top_bgcolor = Color.parseColor("#497EFF");

    public String offlineAppData;

    public String defaultItem;

    public String url;

    public String nav_func_set1;

    // 多语言表达式
    public String other_tag;

    public int imageResId;
    public int selectedImageResId;
    public boolean shouldHideBottomText;

    /**
     * Each child list holds entries as string-to-string maps and stays null until assigned.
     */
    public ArrayList<HashMap<String, String>> childMenu;
    public ArrayList<HashMap<String, String>> childportalMenu;
    public ArrayList<HashMap<String, String>> childAppMenu;
    public ArrayList<HashMap<String, String>> childBenchMenu;
    public ArrayList<HashMap<String, String>> childCustomLinkMenu;
    public ArrayList<HashMap<String, String>> childContactsMenu;
    public ArrayList<HashMap<String, String>> childMineMenu;
    public String nav_func_set2;
    public String corpid;
    public String nav_btn_color;
    public String nav_bgcolor;
    public String top_txtcolor;
    public String count_url;
    public String home_url;

    // 角标标志图片地址
    public String icon_more;
}
