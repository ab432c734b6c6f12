/*
 * Posted after the last page is deleted: moves owner.pageTracker to the page before the deleted
 * index, passes it to pageTracker.applyTo with owner.viewPager, and makes the pager opaque again.
 */
package com.image.singleselector;

final class ShowProductionImageActivity$8$2$1$1$1
        implements Runnable
{

    ShowProductionImageActivity$8$2$1$1$1( ShowProductionImageActivity$8$2$1$1 showproductionimageactivity$8$2$1$1 )
    {
        this$4 = showproductionimageactivity$8$2$1$1;
    }

    public final void run()
    {
        // With 4 paths and index 3 deleted, 3 paths remain and the position becomes 2, the new
        // last page.
        this$4.this$3.this$2.this$1.owner.pageTracker.currentPosition = this$4.this$3.this$2.index - 1;
        this$4.this$3.this$2.this$1.owner.pageTracker.applyTo( this$4.this$3.this$2.this$1.owner.viewPager );
        this$4.this$3.this$2.this$1.owner.viewPager.setAlpha( 1.0F );
    }

    final ShowProductionImageActivity$8$2$1$1 this$4;
}
