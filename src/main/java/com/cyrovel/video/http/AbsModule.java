/*
 * Splits a status-and-body result: status 200 goes to doneSuccess(String) and every other status
 * to doneFailed.
 */
package com.cyrovel.video.http;

public abstract class AbsModule extends AbsModuleStatus implements CallBackInterface {

    @Override
    public void doneSuccess(int status, String result) {
        if (status == 200) {
            doneSuccess(result);
        } else {
            doneFailed(result);
        }
    }
}
