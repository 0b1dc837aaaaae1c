// Stand-in for PictureSelector's PictureConfig (com.luck.picture.lib; the served builds are androidx-based
// and lack members the code calls): the selection modes, the usual request code and the extras the picker
// screen uses.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** One item may be picked. */
    public static final int SINGLE = 1;
    /** Up to maxSelectNum items may be picked. */
    public static final int MULTIPLE = 2;

    /** The usual request code of a gallery pick. */
    public static final int CHOOSE_REQUEST = 188;

    /** Result extra: the ArrayList of picked LocalMedia. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    public static final String EXTRA_CHOOSE_MODE = "choose_mode";
    public static final String EXTRA_SELECTION_MODE = "selection_mode";
    public static final String EXTRA_MAX_SELECT_NUM = "max_select_num";
    public static final String EXTRA_SINGLE_VIDEO = "single_video";
    public static final String EXTRA_STATUS_BAR_COLOR = "status_bar_color";
    public static final String EXTRA_NO_SCREENSHOT = "no_screenshot";
    public static final String EXTRA_ENABLE_CROP = "enable_crop";

    private PictureConfig() {
    }
}
