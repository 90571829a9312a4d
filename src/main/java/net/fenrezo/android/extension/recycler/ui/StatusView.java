/*
 * Contract for a view that switches among error, empty, loading and content states. Error and
 * empty take an icon and a nullable message, and a listener receives reload requests from the
 * error state.
 */
package net.fenrezo.android.extension.recycler.ui;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

public interface StatusView {
    void showError(Drawable icon, @Nullable CharSequence errorMessage);

    void showEmpty(Drawable icon, @Nullable CharSequence errorMessage);
    void showLoading();

    void showContent();

    public interface ReloadListener {
        void onReloadFromError();
    }
    void setErrorReLoadListener(ReloadListener listener);
}
