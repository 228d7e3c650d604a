package calrivo.hungkimminhcorp.chat_function.utils;

import android.content.Context;

import calrivo.hungkimminhcorp.Widget.CircleTransform;

/**
 * The circle crop of Widget.CircleTransform, under the name the main screen uses.
 */
public class GlideCircleTransform extends CircleTransform {

    public GlideCircleTransform(Context context) {
        super(context);
    }
}
