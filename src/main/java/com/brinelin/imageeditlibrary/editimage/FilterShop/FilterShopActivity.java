package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.support.v7.app.AppCompatActivity;

/**
 * The filter shop: downloadable filter packs.
 */
public class FilterShopActivity extends AppCompatActivity {
}
