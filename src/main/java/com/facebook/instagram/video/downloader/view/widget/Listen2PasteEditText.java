/*
 * An EditText that reports cut, copy and paste choices from its text context menu to the Context
 * it was created with, but only when that Context implements ClipboardListener. The menu action
 * itself still runs normally afterward.
 */
package com.facebook.instagram.video.downloader.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public final class Listen2PasteEditText extends AppCompatEditText {

    /**
     * Kept so onTextContextMenuItem can test whether the creating Context implements
     * ClipboardListener.
     */
    private Context context;

    public Listen2PasteEditText(Context context) {
        super(context);
        this.context = context;
    }

    public Listen2PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public interface ClipboardListener {

        void onCut(Object o);

        void onCopy(Object o);

        void onPaste(Object o);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Callbacks run before super handles the item, so on paste the field text is not yet
        // changed. They always receive null.
        switch (id) {
            case android.R.id.cut:
                if (context instanceof ClipboardListener) {
                    ((ClipboardListener) context).onCut(null);
                }
                break;
            case android.R.id.copy:
                if (context instanceof ClipboardListener) {
                    ((ClipboardListener) context).onCopy(null);
                }
                break;
            case android.R.id.paste:
                if (context instanceof ClipboardListener) {
                    ((ClipboardListener) context).onPaste(null);
                }
                break;
        }
        // Other menu items, and all items when the Context is not a listener, reach here
        // unchanged.
        return super.onTextContextMenuItem(id);
    }
}
