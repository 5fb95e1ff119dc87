// Small replacement for androidx.viewbinding:viewbinding, which is not served here. It holds only
// what the hand-written binding classes in com.telbeza.lonestar.databinding use.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A class that binds the views of one layout.
 */
public interface ViewBinding {

    /**
     * Returns the outermost view of the bound layout.
     */
    @NonNull
    View getRoot();
}
