// Stand-in for the LUT filter type of the easyLUT library (its filter.LUTFilter; no registry serves it under this package): FilterCallback names it, nothing calls a member.
package com.filter.easylut.filter;

/** A LUT filter, as FilterCallback's LUT events carry it. */
public class LUTFilter {
}
