/*
 * Base for list controllers, giving subclasses the shared ApiManager instance and unqualified
 * access to Const.
 */
package com.teldetia.android.controllers;

import com.teldetia.android.api.ApiManager;
import com.teldetia.android.app.Const;

public abstract class BaseListController implements Const {

    protected ApiManager getApiManager() {
        return ApiManager.getInstance();
    }

}
