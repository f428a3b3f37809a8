package com.lantalio.imsdk.core.presenter;

import com.lantalio.imsdk.core.presenter.view.ITopMeesageView;

public interface IChatingPanelPresenter {
    /**
     * Must be set before topMessage, which reads the jid and pin state from it.
     */
    void setPanelView(ITopMeesageView view);

    /** Pins or unpins the view's conversation as its getTop() asks. */
    void topMessage();
}
