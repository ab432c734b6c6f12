// Stand-in for the photo filter type of the PhotoFilters library (obfuscated as com.filter.photofilters.imageprocessors.a_2; no registry serves it under this name): FilterCallback names it, nothing calls a member.
package com.filter.photofilters.imageprocessors;

/** A photo filter, as FilterCallback's applyPhotoFilter carries it. */
public class a_2 {
}
