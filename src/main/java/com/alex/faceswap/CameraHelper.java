/*
 * Lazily created singleton plus static camera helpers that choose a preview size, rotate the
 * preview to match the display, and switch the flash to torch. getOptimalPreviewSize tries an
 * exact width and height match before the nearest aspect ratio, while pickSizeByHeight sorts with
 * the inner height comparator and takes the first size at least 800 tall. Each torch method reads
 * the parameters, stops when torch is unsupported or the flash mode already equals one given mode,
 * and otherwise writes torch back.
 */
package com.alex.faceswap;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class CameraHelper
{
  private static CameraHelper instance;
  /**
   * Comparators held by the singleton: the descending one puts the widest size first, the
   * ascending one the narrowest.
   */
  private WidthDescComparator descWidthComparator = new WidthDescComparator();
  private WidthAscComparator ascWidthComparator = new WidthAscComparator();

  private CameraHelper()
  {
  }

  public static CameraHelper getInstance()
  {
    if (instance == null)
    {
      instance = new CameraHelper();
      return instance;
    }
    return instance;
  }

  /**
   * Height comes before width in the parameters. An empty list returns null; a target height of 0
   * makes the ratio infinite or NaN, no difference passes the below Float.MAX_VALUE test, and null
   * is returned unless an exact match exists.
   */
  public static Camera.Size getOptimalPreviewSize(int targetHeight, int targetWidth, List<Camera.Size> sizes)
  {
    // An exact match wins before the closest aspect ratio is searched
    for (Camera.Size candidate : sizes) {
      if (candidate.width == targetWidth && candidate.height == targetHeight) {
        return candidate;
      }
    }

    float width = targetWidth;
    float height = targetHeight;
    float aspectRatio = width / height;
    Iterator iterator = sizes.iterator();

    Camera.Size size = null;
    float min = Float.MAX_VALUE;
    while (iterator.hasNext()) {
      Camera.Size cz = (Camera.Size)iterator.next();
      float aspectRatio2 = (float) cz.width / cz.height;
      float diff = Math.abs(aspectRatio - aspectRatio2);
      // Strict less-than keeps the earliest of equal ratios. Example: target 1920 wide by 1080
      // high gives 1.78; of 640x480 (1.33) and 1280x720 (1.78), 1280x720 wins.
      if (diff < min) {
        min = diff;
        size = cz;
      }
    }
    return size;
  }

  public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera)
  {
    int rotation = 0;
    Camera.CameraInfo ci = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, ci);
    switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
    default:
      break;
    case Surface.ROTATION_0 /*0*/:
      rotation = 0;
      break;
    case Surface.ROTATION_90 /*1*/:
      rotation = 90;
      break;
    case Surface.ROTATION_180 /*2*/:
      rotation = 180;
      break;
    case Surface.ROTATION_270 /*3*/:
      rotation = 270;
    }
    int result;
    // Front cameras subtract the sum from 360 to offset the mirrored preview: sensor 270 at
    // display 90 gives (270+90)%360 = 0, then 0. A back sensor at 90 on an unrotated display gives
    // (90-0+360)%360 = 90.
    if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      result = (ci.orientation + rotation) % 360;
      result = (360 - result) % 360;
    } else {
      result = (ci.orientation - rotation + 360) % 360;
    }
    camera.setDisplayOrientation(result);
  }

  /**
   * Instance method because HeightAscComparator needs an enclosing instance. Sorts the caller's
   * list in place; heights 480, 720, 1080 return index 2. If none reaches 800 the smallest is
   * returned, and an empty list makes get(0) throw IndexOutOfBoundsException.
   */
  public final Camera.Size pickSizeByHeight(List<Camera.Size> sizes)
  {
    Collections.sort(sizes, new HeightAscComparator());
    int found = 0;
    for (Camera.Size s : sizes) {
      if (s.height >= 800) {
        break;
      }
      found++;
    }
    if (found == sizes.size()) {
      found = 0;
    }
    return sizes.get(found);
  }

  /**
   * A null camera, parameters object or supported-mode list ends the call unchanged; parameters
   * are written back only when the mode is switched.
   */
  public static void enableTorchUnlessOn(Camera camera)
  {
    if (camera == null) {
      return;
    }
    Camera.Parameters parameters = camera.getParameters();
    if (parameters == null) {
      return;
    }
    List flashModes = parameters.getSupportedFlashModes();
    if (flashModes == null) {
      return;
    }
    String flashMode = parameters.getFlashMode();
    if ((!"on".equals(flashMode)) && (flashModes.contains("torch"))) {
      parameters.setFlashMode("torch");
      camera.setParameters(parameters);
    }
  }

  /**
   * Same checks as enableTorchUnlessOn, but "auto" is the mode left in place.
   */
  public static void enableTorchUnlessAuto(Camera camera)
  {
    if (camera == null) {
      return;
    }
    Camera.Parameters parameters = camera.getParameters();
    if (parameters == null) {
      return;
    }
    List flashModes = parameters.getSupportedFlashModes();
    if (flashModes == null) {
      return;
    }
    String flashMode = parameters.getFlashMode();
    if ((!"auto".equals(flashMode)) && (flashModes.contains("torch"))) {
      parameters.setFlashMode("torch");
      camera.setParameters(parameters);
    }
  }

  /**
   * Same pattern keeping "off", and an exception from getParameters also ends the call quietly.
   */
  public static void enableTorchUnlessOff(Camera camera)
  {
    if (camera == null) {
      return;
    }
    Camera.Parameters parameters;
    try {
      parameters = camera.getParameters();
    } catch (Exception e) {
      return;
    }
     if (parameters == null) {
      return;
    }
    List flashModes = parameters.getSupportedFlashModes();
    String flashMode = parameters.getFlashMode();
    if (flashModes == null) {
      return;
    }
    if ((!"off".equals(flashMode)) && (flashModes.contains("torch"))) {
      parameters.setFlashMode("torch");
      camera.setParameters(parameters);
    }
  }

  /**
   * Relational comparisons instead of subtraction, so results are only -1, 0 or 1 and cannot
   * overflow.
   */
  public final class HeightAscComparator
    implements Comparator<Camera.Size>
  {
    public HeightAscComparator()
    {
    }

    @Override
    public final int compare(Camera.Size size1, Camera.Size size2)
    {
      if (size1.height == size2.height) {
        return 0;
      }
      if (size1.height > size2.height) {
        return 1;
      }
      return -1;
    }
  }

  public final class WidthAscComparator
    implements Comparator<Camera.Size>
  {
    public WidthAscComparator()
    {
    }

    @Override
    public final int compare(Camera.Size size1, Camera.Size size2)
    {
      if (size1.width == size2.width) {
        return 0;
      }
      if (size1.width > size2.width) {
        return 1;
      }
      return -1;
    }
  }

  /**
   * Signs reversed from WidthAscComparator, so wider sizes sort first.
   */
  public final class WidthDescComparator
    implements Comparator<Camera.Size>
  {
    public WidthDescComparator()
    {
    }

    @Override
    public final int compare(Camera.Size size1, Camera.Size size2)
    {
      if (size1.width == size2.width) {
        return 0;
      }
      if (size1.width < size2.width) {
        return 1;
      }
      return -1;
    }
  }
}
