package com.lantalio.imsdk.core.presenter.view;

import com.facebook.drawee.view.SimpleDraweeView;

public interface MyPersonalView {
    /** Where the avatar goes; null for none. */
    SimpleDraweeView getImagetView();

    /**
     * A user id or a full jid; a bare id gets the configured domain.
     */
    String getUserName();
}
