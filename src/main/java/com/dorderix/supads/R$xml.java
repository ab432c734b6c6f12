/*
 * Holds two fixed int constants; callers compile their values inline.
 */
package com.dorderix.supads;

public final class R$xml {
    public static final int gdt_file_path = 2131886093;
    public static final int tt_file_paths = 2131886094;
}
