// Stand-in for the photo filter type of the PhotoFilters library (its imageprocessors.Filter; no registry serves it under this package): FilterCallback names it, nothing calls a member.
package com.filter.photofilters.imageprocessors;

/** A photo filter, as FilterCallback's applyPhotoFilter carries it. */
public class Filter {
}
