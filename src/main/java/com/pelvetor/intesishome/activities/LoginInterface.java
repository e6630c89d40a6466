package com.pelvetor.intesishome.activities;

import android.app.Activity;

/** A screen that logs in through Api.login: where failures show, and what follows success. */
public interface LoginInterface {
    Activity getActivity();

    void launchMainActivity();
}
