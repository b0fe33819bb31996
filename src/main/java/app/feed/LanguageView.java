package app.feed;

import android.content.Context;

/**
 * Only passes the context to c_2.
 */
public class LanguageView extends c.d.a.a.g.c_2 {
    public LanguageView(Context context) {
        super(context);
    }
}
