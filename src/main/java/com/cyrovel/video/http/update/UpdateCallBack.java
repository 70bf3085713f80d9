/*
 * Reports whether an update exists and its must value, 0 when none.
 */
package com.cyrovel.video.http.update;

public interface UpdateCallBack {
    void update(boolean update, int must);
}
