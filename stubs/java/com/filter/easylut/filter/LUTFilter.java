// Stand-in for the LUT filter type of the easyLUT library (obfuscated as com.filter.easylut.a.c; no registry serves it under this name): FilterCallback names it, nothing calls a member.
package com.filter.easylut.a;

/** A LUT filter, as FilterCallback's LUT events carry it. */
public class c {
}
