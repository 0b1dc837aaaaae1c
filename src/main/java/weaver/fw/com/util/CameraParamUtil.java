/*
 * Picks a picture size for a legacy android.hardware.Camera. findCommonAspectRatios collects the
 * aspect ratios shared by the preview and picture sizes, preferring preview ratios that match the
 * screen. getCaptureResolution takes the last of those ratios in TreeSet order. It then returns
 * the first supported picture size, walking down from the greatest, that matches that ratio, or
 * simply the greatest size when no ratio is shared.
 */
package weaver.fw.com.util;

import android.content.res.Resources;
import android.hardware.Camera;

import com.wonderkiln.camerakit.AspectRatio;
import com.wonderkiln.camerakit.Size;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CameraParamUtil {

    /**
     * 获取分辨率
     *
     * @param camera 相机
     * @return 图片尺寸
     */

    public static Size getCaptureResolution(Camera camera) {

        Camera.Parameters mParameters = camera.getParameters();

        // The TreeSet keeps Size in natural order and drops equal entries; descendingIterator
        // later walks from the greatest.
        TreeSet<Size> outputSizes = new TreeSet<>();
        for (android.hardware.Camera.Size size : camera.getParameters().getSupportedPictureSizes
                ()) {
            outputSizes.add(new Size(size.width, size.height));
        }


        List<Camera.Size> previewSizes = mParameters.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = mParameters.getSupportedPictureSizes();


        TreeSet<AspectRatio> ratios = findCommonAspectRatios(previewSizes,pictureSizes);

        AspectRatio reference = null;

        // With no shared ratio, reference stays null and the loop accepts the first size it sees.
        if ( ratios.size() > 0 ) {
            reference = ratios.last();
        }
        Size chosenSize = null;
        Iterator<Size> descending = outputSizes.descendingIterator();
        Size size;
        while (descending.hasNext()) {
            size = descending.next();
            if (reference == null || reference.matches(size)) {
                chosenSize = size;
                break;
            }
        }
        // Null when outputSizes is empty or no size matches reference.
        return chosenSize;
    }

    private static TreeSet<AspectRatio> findCommonAspectRatios(List<Camera.Size> previewSizes,List<Camera.Size> pictureSizes) {
        Set<AspectRatio> previewRatios = new HashSet<>();
        for (Camera.Size size : previewSizes) {
            // heightPixels is passed as the width argument. A portrait screen of 1080x1920
            // therefore gives of(1920, 1080), which can equal a landscape camera size such as
            // 1920x1080.
            AspectRatio ratio_device = AspectRatio.of( Resources.getSystem().getDisplayMetrics().heightPixels, Resources.getSystem().getDisplayMetrics().widthPixels); //当前设备的宽高比
            AspectRatio ratio = AspectRatio.of(size.width, size.height);//预览图片的宽高比
            if (ratio_device.equals(ratio) ) {
                previewRatios.add(ratio);
            }
        }

        Set<AspectRatio> pictureRatios = new HashSet<>();
        for (Camera.Size size : pictureSizes) {
            AspectRatio ratio = AspectRatio.of(size.width, size.height);//图片的宽高比
            pictureRatios.add(ratio);
        }

        TreeSet<AspectRatio> ratios = new TreeSet<>();
        // Fallback when no preview size matches the screen: only the first preview size's ratio is
        // compared with the picture ratios. get(0) throws if previewSizes is empty.
        if (previewRatios.size() == 0) {

            Camera.Size size = previewSizes.get(0);
            AspectRatio previewRatio = AspectRatio.of(size.width, size.height);
            for (AspectRatio pictureRatio : pictureRatios) {
                if(previewRatio.equals(pictureRatio))
                {
                    ratios.add(pictureRatio);
                }
            }

        } else {
            // Keeps the screen-matching preview ratios that also occur among the picture ratios.
            for (AspectRatio ratio : previewRatios) {
                if (pictureRatios.contains(ratio)) {
                    ratios.add(ratio);
                }
            }
        }
        return ratios;
    }
}
