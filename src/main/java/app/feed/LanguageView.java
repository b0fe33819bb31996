package app.feed;

import android.content.Context;

/**
 * Only passes the context to View.
 */
public class LanguageView extends android.view.View {
    public LanguageView(Context context) {
        super(context);
    }
}
