package com.lantalio.imsdk.core.presenter.view;

public interface ITopMeesageView {
    /**
     * The jid of the conversation to pin or unpin.
     */
    String getJid();

    /** True to pin, false to unpin. */
    boolean getTop();
}
