/*
 * Parcelable record for one XianLu entry. It holds identity and connection fields (id, name, ip,
 * protocol, iptype, port, digest) and state and display values (canuse, delay, pingColor,
 * typeName, main, weight). It is rebuilt from a Parcel through CREATOR, and toString renders only
 * part of it as a JSON string. main and weight are held as strings, not numbers.
 */
package com.cyrovel.video.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路
 * */
public class XianLu implements Parcelable {
    private String id;
    private String name;
    private String ip;
    private String protocol;
    private int iptype;
    private int port;
    private String digest;
    private int canuse;
    private int delay;
    private String pingColor;
    private String typeName;
    private String main;
    private String weight;

    /**
     * A new instance starts with canuse 1 and pingColor "#333333". delay, port and iptype start at
     * 0, and the other strings start at null.
     */
    public XianLu(){
        canuse=1;
        pingColor = "#333333";
    }

    /**
     * Reads the thirteen fields in exactly the order writeToParcel writes them. A new field must
     * go at the same position in both methods, or every later field is read from the wrong slot.
     */
    public XianLu(Parcel in){
        this.id=in.readString();
        this.name=in.readString();
        this.ip=in.readString();
        this.protocol=in.readString();
        this.iptype=in.readInt();
        this.port=in.readInt();
        this.digest=in.readString();
        this.canuse=in.readInt();
        this.delay=in.readInt();
        this.pingColor=in.readString();
        this.typeName=in.readString();
        this.main=in.readString();
        this.weight=in.readString();
    }

    public static final Creator<XianLu> CREATOR = new Creator<XianLu>() {
        @Override
        public XianLu createFromParcel(Parcel in) {
            return new XianLu(in);
        }

        @Override
        public XianLu[] newArray(int size) {
            return new XianLu[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getIptype() {
        return iptype;
    }

    public void setIptype(int iptype) {
        this.iptype = iptype;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public int getCanuse() {
        return canuse;
    }

    public void setCanuse(int canuse) {
        this.canuse = canuse;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getPingColor() {
        return pingColor;
    }

    public void setPingColor(String pingColor) {
        this.pingColor = pingColor;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        return createToString();
    }

    /**
     * Only port, name, ip, canuse, typename (lower-case key) and id go into the JSON; protocol,
     * iptype, digest, delay, pingColor, main and weight are left out. With Android's org.json,
     * putting a null value removes the key, so unset strings are simply absent. A JSONException
     * yields an empty string.
     */
    private String createToString(){
        try{
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("port",port);
            jsonObject.put("name",name);
            jsonObject.put("ip",ip);
            jsonObject.put("canuse",canuse);
            jsonObject.put("typename",typeName);
            jsonObject.put("id",id);
            return jsonObject.toString();
        }catch (JSONException e){
            return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order here is the contract the Parcel constructor reads back, int fields included, so
     * the two methods must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(ip);
        dest.writeString(protocol);
        dest.writeInt(iptype);
        dest.writeInt(port);
        dest.writeString(digest);
        dest.writeInt(canuse);
        dest.writeInt(delay);
        dest.writeString(pingColor);
        dest.writeString(typeName);
        dest.writeString(main);
        dest.writeString(weight);
    }
}
