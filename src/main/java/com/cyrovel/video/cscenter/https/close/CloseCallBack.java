/*
 * One signal that a close request ended, with no result detail.
 */
package com.cyrovel.video.cscenter.https.close;

public interface CloseCallBack {
    void closeResult();
}
