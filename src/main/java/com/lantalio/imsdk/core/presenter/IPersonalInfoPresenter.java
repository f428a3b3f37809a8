package com.lantalio.imsdk.core.presenter;

import com.lantalio.imsdk.core.presenter.view.MyPersonalView;

public interface IPersonalInfoPresenter {
    /**
     * Must be set before getVCard, which takes the user from this view.
     */
    void setPersonalInfoView(MyPersonalView view);

    /** Loads the view's user's vCard from the server, or from the cache unless isForce. */
    void getVCard(boolean isForce);
}
