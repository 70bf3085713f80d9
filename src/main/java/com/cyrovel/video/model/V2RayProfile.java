/*
 * Parcelable holder of three strings, model, accelApp and config. It lets a profile be written to
 * an Android Parcel and rebuilt from one, either through CREATOR or by refilling an existing
 * instance.
 */
package com.cyrovel.video.model;

import android.os.Parcel;
import android.os.Parcelable;

public class V2RayProfile implements Parcelable {
    private String model;
    private String accelApp;
    private String config;

    /**
     * Defaults are model "all" and two empty strings, so a newly made profile has no null field.
     */
    public V2RayProfile(){
        model = "all";
        accelApp = "";
        config = "";
    }

    /**
     * Reads the strings in the order writeToParcel writes them; changing one order without the
     * other swaps fields.
     */
    protected V2RayProfile(Parcel in) {
        model = in.readString();
        accelApp = in.readString();
        config = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(model);
        dest.writeString(accelApp);
        dest.writeString(config);
    }

    /**
     * Refills this existing object from a Parcel in the same field order that CREATOR's path uses.
     */
    public void readFromParcel(Parcel source) {
        this.model = source.readString();
        this.accelApp = source.readString();
        this.config = source.readString();
    }

    public static final Creator<V2RayProfile> CREATOR = new Creator<V2RayProfile>() {
        @Override
        public V2RayProfile createFromParcel(Parcel in) {
            return new V2RayProfile(in);
        }

        @Override
        public V2RayProfile[] newArray(int size) {
            return new V2RayProfile[size];
        }
    };

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAccelApp() {
        return accelApp;
    }

    public void setAccelApp(String accelApp) {
        this.accelApp = accelApp;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
