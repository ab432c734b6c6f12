package com.base.common.utils;

/** Tells the app's editions apart by package name. */
public final class PackageChecks {
    /** The store edition. */
    public static boolean isEditorPackage(String packageName) {
        return "beautycam.image.photo.editor".equals(packageName);
    }

    /** The Huawei store edition. */
    public static boolean isEditorHuaweiPackage(String packageName) {
        return "beautycam.image.photo.editor.huawei".equals(packageName);
    }
}
