// Small replacement for the Android support library's ContextCompat (android.support.v4, not served by the
// registries): only the member the code calls, handed on to the framework.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
