/*
 * Single-method callback that hands one Pack object to whatever implements it.
 */
package com.cyrovel.video.impl;

import com.cyrovel.video.model.Pack;

public interface ChoicePackInterface {
    void choicePack(Pack p);
}
