/*
 * Serializable watermark settings: a list of WaterContent entries, integer density and spacing
 * values, and boolean switches for the screens it covers.
 */
package com.zalmevel.platform.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Watermark implements Serializable{
    /**
     * A fixed id keeps previously serialized instances readable while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = -6629727352184688921L;
    /**
     * Starts as an empty list, so it is never null after construction.
     */
    public List<WaterContent> waterContentList = new ArrayList<WaterContent>();
    public int density_val;
    public int spacing_val;
    public int spacing_v_val;
    public int spacing_h_val;
    public boolean enable_image_preview;
    public boolean enable_msg_list;
    public boolean enable_msg_window;
    public boolean enable_contact_view;
    public boolean enable_contact_list;
    public boolean enable_contact_home;
    public boolean enable_msg_prop;
    public boolean enable_webview_default;
}
