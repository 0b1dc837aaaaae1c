// Stand-in for PictureSelector's PictureSelectionModel (com.luck.picture.lib; the served builds are
// androidx-based and lack NoSrceenShot, isSingleVideoSelect and enableCrop): the settings of one gallery pick,
// handed to the picker screen by forResult.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final int chooseMode;
    private int selectionMode = PictureConfig.MULTIPLE;
    private int maxSelectNum = 9;
    private boolean singleVideo;
    private int statusBarColor;
    private boolean previewImage = true;
    private boolean previewVideo = true;
    private boolean noScreenShot;
    private boolean enableCrop;

    PictureSelectionModel(PictureSelector selector, int chooseMode) {
        this.selector = selector;
        this.chooseMode = chooseMode;
    }

    /** PictureConfig.SINGLE or PictureConfig.MULTIPLE. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    /** A video can only be picked on its own. */
    public PictureSelectionModel isSingleVideoSelect(boolean singleVideo) {
        this.singleVideo = singleVideo;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** Status bar colour of the picker screen; 0 keeps the theme's. */
    public PictureSelectionModel setStatusBarColorPrimaryDark(int color) {
        this.statusBarColor = color;
        return this;
    }

    /** Whether pictures may be previewed before picking; the system picker always offers its preview. */
    public PictureSelectionModel previewImage(boolean enable) {
        this.previewImage = enable;
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        this.previewVideo = enable;
        return this;
    }

    /** Forbids screenshots of the picker screen. */
    public PictureSelectionModel NoSrceenShot(boolean noScreenShot) {
        this.noScreenShot = noScreenShot;
        return this;
    }

    /** Crops each picked picture to a centred square; the crop is given as LocalMedia.getCutPath. */
    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    /** Opens the picker; the picked media come back to onActivityResult under requestCode. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(selector.activity, PictureSelectorActivity.class);
        intent.putExtra(PictureConfig.EXTRA_CHOOSE_MODE, chooseMode);
        intent.putExtra(PictureConfig.EXTRA_SELECTION_MODE, selectionMode);
        intent.putExtra(PictureConfig.EXTRA_MAX_SELECT_NUM, maxSelectNum);
        intent.putExtra(PictureConfig.EXTRA_SINGLE_VIDEO, singleVideo);
        intent.putExtra(PictureConfig.EXTRA_STATUS_BAR_COLOR, statusBarColor);
        intent.putExtra(PictureConfig.EXTRA_NO_SCREENSHOT, noScreenShot);
        intent.putExtra(PictureConfig.EXTRA_ENABLE_CROP, enableCrop);
        selector.activity.startActivityForResult(intent, requestCode);
    }
}
