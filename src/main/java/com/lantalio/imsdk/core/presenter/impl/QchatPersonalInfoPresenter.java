package com.lantalio.imsdk.core.presenter.impl;

import com.lantalio.imsdk.core.presenter.IPersonalInfoPresenter;
import com.lantalio.imsdk.core.presenter.view.MyPersonalView;
import com.lantalio.imsdk.core.util.ProfileUtils;
import com.lantalio.imsdk.core.util.QtalkStringUtils;

/**
 * Bare user names get the configured domain appended; isForce skips the cached nickname and always
 * asks the server again.
 */
public class QchatPersonalInfoPresenter implements IPersonalInfoPresenter {
    private MyPersonalView personalView;

    @Override
    public void setPersonalInfoView(MyPersonalView view) {
        personalView = view;
    }

    /** Loads the user's vCard into ProfileUtils' cache; there is no picture to show yet. */
    @Override
    public void getVCard(boolean isForce) {
        ProfileUtils.loadNickName(QtalkStringUtils.userId2Jid(personalView.getUserName()), isForce, null);
    }
}
