/*
 * A plain FrameLayout with the two standard view constructors, one for creation in code and one
 * for XML inflation; it adds no behavior of its own.
 */
package br.com.normerio.revboaformanoandroid3.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view of one element of a collection (the browse page of a collection, or an article), as
 * an entity view controller hands it to the collection view.
 */
public class EntityView extends FrameLayout {

    public EntityView(Context context) {
        super(context);
    }

    public EntityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
